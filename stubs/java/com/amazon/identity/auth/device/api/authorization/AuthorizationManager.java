// Stand-in for Login with Amazon's AuthorizationManager (see README): a sign-in service, not
// rebuilt. It holds no account and checks no password.
package com.amazon.identity.auth.device.api.authorization;

import android.content.Context;

import com.amazon.identity.auth.device.AuthError;
import com.amazon.identity.auth.device.api.Listener;

public class AuthorizationManager {
    /**
     * The sign-in page would open here; its result reaches the listener at the context's next
     * onResume.
     */
    public static void authorize(AuthorizeRequest request) {
        request.requestContext.setPendingRequest(request);
    }

    public static void signOut(Context context, Listener<Void, AuthError> listener) {
        listener.onSuccess(null);
    }
}
