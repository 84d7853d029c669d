// Stand-in for Login with Amazon's RequestContext (see README): the user is taken to be back from
// the sign-in page at the next onResume, which completes the pending request with a fresh token.
package com.amazon.identity.auth.device.api.workflow;

import android.app.Activity;

import com.amazon.identity.auth.device.api.authorization.AuthorizeListener;
import com.amazon.identity.auth.device.api.authorization.AuthorizeRequest;
import com.amazon.identity.auth.device.api.authorization.AuthorizeResult;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class RequestContext {
    private final List<AuthorizeListener> listeners = new ArrayList<>();
    private AuthorizeRequest pendingRequest;

    private RequestContext() {
    }

    public static RequestContext create(Activity activity) {
        return new RequestContext();
    }

    public void registerListener(AuthorizeListener listener) {
        listeners.add(listener);
    }

    public void setPendingRequest(AuthorizeRequest request) {
        pendingRequest = request;
    }

    public void onResume() {
        if (pendingRequest == null) {
            return;
        }
        pendingRequest = null;
        for (AuthorizeListener listener : listeners) {
            listener.onSuccess(new AuthorizeResult(UUID.randomUUID().toString()));
        }
    }
}
