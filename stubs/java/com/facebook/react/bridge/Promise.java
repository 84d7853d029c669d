// Stand-in for React Native's Promise (see README): how a native method answers JS. Only what
// this app calls.
package com.facebook.react.bridge;

import javax.annotation.Nullable;

public interface Promise {
    void resolve(@Nullable Object value);

    void reject(String code, String message);
}
