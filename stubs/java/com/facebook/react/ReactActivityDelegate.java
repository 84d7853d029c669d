// Stand-in for React Native's ReactActivityDelegate (see README): loads the main component and
// tells the React context of the host activity's lifecycle.
package com.facebook.react;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.react.bridge.ReactApplicationContext;

public class ReactActivityDelegate {
    private final Activity activity;
    private final String mainComponentName;
    private ReactApplicationContext reactContext;

    public ReactActivityDelegate(Activity activity, String mainComponentName) {
        this.activity = activity;
        this.mainComponentName = mainComponentName;
    }

    public void onCreate(Bundle savedInstanceState) {
        reactContext = ((ReactApplication) activity.getApplication()).getReactNativeHost().getReactContext();
        ReactRootView rootView = new ReactRootView(activity);
        rootView.startReactApplication(mainComponentName);
        activity.setContentView(rootView);
    }

    public void onResume() {
        reactContext.onHostResume(activity);
    }

    public void onPause() {
        reactContext.onHostPause();
    }

    public void onDestroy() {
        reactContext.onHostDestroy();
    }

    /**
     * Returns whether JS took the intent; no JS runs here, so the activity handles it.
     */
    public boolean onNewIntent(Intent intent) {
        return false;
    }

    /**
     * No module of this app listens for activity results.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Returns whether JS took the back press; no JS runs here, so the default runs.
     */
    public boolean onBackPressed() {
        return false;
    }
}
