package com.dalneto.androidApp;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.Arrays;
import java.util.List;

/**
 * The app's own native modules; it lives beside them because their constructors are
 * package-private.
 */
public class MainPackage implements ReactPackage {
    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        return Arrays.asList(
                new I18nModule(reactContext),
                new LoginWithAmazonModule(reactContext),
                new PlaybackModule(reactContext)
        );
    }
}
