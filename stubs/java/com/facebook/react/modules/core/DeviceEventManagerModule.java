// Stand-in for React Native's DeviceEventManagerModule (see README): only its JS-side emitter.
package com.facebook.react.modules.core;

import javax.annotation.Nullable;

public final class DeviceEventManagerModule {
    public interface RCTDeviceEventEmitter {
        void emit(String eventName, @Nullable Object data);
    }

    private DeviceEventManagerModule() {
    }
}
