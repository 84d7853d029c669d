/*
 * Sets up the process-wide application. It stores the application context in a static field once
 * onCreate runs, gives React Native a host whose single package is MainPackage, and shares one
 * single-thread executor for background work.
 */
package com.dalneto.androidApp;

import android.app.Application;
import android.content.Context;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MainApplication extends Application implements ReactApplication {
    /**
     * One background thread for blocking work such as the notification's artwork download, so
     * updates run in the order they were made.
     */
    static final ExecutorService executorService = Executors.newSingleThreadExecutor();

    /**
     * Stays null until onCreate runs, so getAppContext returns null if called before that.
     */
    private static Context appContext;

    private final ReactNativeHost reactNativeHost = new ReactNativeHost(this) {
        @Override
        protected List<ReactPackage> getPackages() {
            return Collections.singletonList(new MainPackage());
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
    }

    public static Context getAppContext() {
        return appContext;
    }

    @Override
    public ReactNativeHost getReactNativeHost() {
        return reactNativeHost;
    }
}
