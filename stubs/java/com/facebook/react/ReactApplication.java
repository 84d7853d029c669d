// Stand-in for React Native's ReactApplication (see README: React Native's bridge and JS engine are
// native code that cannot load on the JVM). Only what this app calls.
package com.facebook.react;

public interface ReactApplication {
    ReactNativeHost getReactNativeHost();
}
