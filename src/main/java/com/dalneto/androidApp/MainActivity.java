/*
 * Main React Native activity, hosting the component "faw-mobile" through a delegate wrapped by
 * Expo's ReactActivityDelegateWrapper. On create it starts the boot splash and fetches the shared
 * Cast context, logging a warning instead of failing if that throws. On each start, non-tablet
 * devices are asked for user portrait orientation. New intents replace the stored one, and a back
 * press that reaches this default handler moves the task to the background instead of finishing
 * the activity.
 */
package com.dalneto.androidApp;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;

import com.facebook.react.ReactActivity;
import com.facebook.react.ReactActivityDelegate;
import com.google.android.gms.cast.framework.CastContext;
import com.zoontek.rnbootsplash.RNBootSplash;

import expo.modules.ReactActivityDelegateWrapper;

public class MainActivity extends ReactActivity {
    private static final String TAG = "MainActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The base class receives null instead of savedInstanceState, so no saved instance state
        // is restored through it.
        super.onCreate(null);
        RNBootSplash.init(R.drawable.bootsplash, this);
        try{
            // The result is discarded; the call is made only for its side effect, and any
            // exception is logged instead of stopping creation.
            CastContext.getSharedInstance(this);
        }catch(Exception exception){
            Log.w(TAG, "Could not get shared cast instance", exception);
        }
    }

    /**
     * Returns the name of the main component registered from JavaScript.
     * This is used to schedule rendering of the component.
     */
    @Override
    protected String getMainComponentName() {
        return "faw-mobile";
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The flag comes from a boolean resource, so its value depends on the resource qualifiers
        // that match the device; on tablets no orientation is requested here.
        if (!isTablet()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT);
        }
        Log.i(TAG, String.format("onStart intent data=%s", getIntent().getData()));
    }

    @Override
    public void onNewIntent(Intent intent) {
        Log.i(TAG,"onNewIntent");
        super.onNewIntent(intent);
        // Without this, getIntent would keep returning the launch intent, and the log in onStart
        // would show stale data.
        setIntent(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        Log.i(TAG,"onActivityResult");
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void invokeDefaultOnBackPressed() {
        Log.i(TAG, "invokeDefaultOnBackPressed");
        // Passing true moves the whole task to the background even when this is not the root
        // activity; the activity stays alive instead of being destroyed.
        moveTaskToBack(true);
    }

    private boolean isTablet() {
        return getResources().getBoolean(R.bool.isTablet);
    }

    @Override
    protected ReactActivityDelegate createReactActivityDelegate() {
        return new ReactActivityDelegateWrapper(
                this,
                new ReactActivityDelegate(this, getMainComponentName())
        );
    }
}
