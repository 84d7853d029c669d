/*
 * React Native module, registered as "I18n", that resolves a promise with the device locale's
 * language and country joined by a hyphen.
 */
package com.dalneto.androidApp;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

import java.util.Locale;

public class I18nModule extends ReactContextBaseJavaModule {

    I18nModule(ReactApplicationContext context) {
        super(context);
    }

    @ReactMethod
    public void getCurrentLanguage(Promise promise) {
        Locale locale = getReactApplicationContext().getResources().getConfiguration().locale;
        // For example, English in the United States gives "en-US"; a locale that has no country
        // gives a trailing hyphen, as in "en-".
        String language = locale.getLanguage() + "-" + locale.getCountry();
        promise.resolve(language);
    }

    @Override
    public String getName() {
        return "I18n";
    }
}
