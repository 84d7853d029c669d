// Stand-in for React Native's Arguments (see README). Only what this app calls.
package com.facebook.react.bridge;

public class Arguments {
    public static WritableMap createMap() {
        return new JavaOnlyMap();
    }
}
