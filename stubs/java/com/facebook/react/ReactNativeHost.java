// Stand-in for React Native's ReactNativeHost (see README): holds the one React context of the
// application, with the native modules of the host's packages.
package com.facebook.react;

import android.app.Application;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.ArrayList;
import java.util.List;

public abstract class ReactNativeHost {
    private final Application application;
    private ReactApplicationContext reactContext;

    protected ReactNativeHost(Application application) {
        this.application = application;
    }

    protected abstract List<ReactPackage> getPackages();

    /**
     * Built once: every package's modules are created, registered, then initialized.
     */
    public synchronized ReactApplicationContext getReactContext() {
        if (reactContext == null) {
            reactContext = new ReactApplicationContext(application);
            List<NativeModule> modules = new ArrayList<>();
            for (ReactPackage reactPackage : getPackages()) {
                modules.addAll(reactPackage.createNativeModules(reactContext));
            }
            reactContext.registerNativeModules(modules);
            for (NativeModule module : modules) {
                module.initialize();
            }
        }
        return reactContext;
    }
}
