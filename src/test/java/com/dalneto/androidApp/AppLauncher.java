/*
 * Boots MainActivity through Robolectric's full setup and prints what the launch produced. It
 * prints the application class, the splash drawable's class, the JS component name of the first
 * content child, the registered native module names, and whether the requested orientation is user
 * portrait.
 */
package com.dalneto.androidApp;

import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.NativeModule;

import android.content.pm.ActivityInfo;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.stream.Collectors;

/**
 * The start command (README): launches the app as Android does and prints what it shows. Not a
 * test; the plain test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {
    @Test
    public void launch() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewGroup content = activity.findViewById(android.R.id.content);

        System.out.println("application: " + activity.getApplication().getClass().getName());
        // StartTest.splash reads the background of the last content child, which is the view laid
        // over the React root.
        System.out.println("splash: " + StartTest.splash(activity).getClass().getName());
        System.out.println("component: " + ((ReactRootView) content.getChildAt(0)).getJSModuleName());
        System.out.println("native modules: " + JsSide.context().getNativeModules().stream()
                .map(NativeModule::getName).collect(Collectors.joining(", ")));
        System.out.println("requested orientation: " + (activity.getRequestedOrientation()
                == ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT ? "user portrait" : "unspecified"));
    }
}
