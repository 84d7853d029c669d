// Stand-in for React Native's NativeModule (see README). Only what this app calls.
package com.facebook.react.bridge;

public interface NativeModule {
    String getName();

    void initialize();
}
