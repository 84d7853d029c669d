/*
 * React Native bridge module for Login with Amazon. login creates a single RequestContext bound to
 * the current activity, on first use, registers an authorize listener on it and starts an
 * authorization request for the profile scope. Login results do not come back as a return value;
 * they reach JS as OnLoginSuccess or OnLoginError device events, and a cancelled login sends no
 * event at all. logout instead settles a promise. The module listens to host lifecycle so that,
 * once a request context exists, each host resume is forwarded to it.
 */
package com.dalneto.androidApp;

import android.app.Activity;
import android.util.Log;

import com.amazon.identity.auth.device.AuthError;
import com.amazon.identity.auth.device.api.Listener;
import com.amazon.identity.auth.device.api.authorization.AuthCancellation;
import com.amazon.identity.auth.device.api.authorization.AuthorizationManager;
import com.amazon.identity.auth.device.api.authorization.AuthorizeListener;
import com.amazon.identity.auth.device.api.authorization.AuthorizeRequest;
import com.amazon.identity.auth.device.api.authorization.AuthorizeResult;
import com.amazon.identity.auth.device.api.authorization.ProfileScope;
import com.amazon.identity.auth.device.api.workflow.RequestContext;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.LifecycleEventListener;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import javax.annotation.Nullable;

public class LoginWithAmazonModule extends ReactContextBaseJavaModule implements LifecycleEventListener {
    /**
     * Each event name is also exported through getConstants as both key and value, so JS can
     * subscribe using the constant instead of a literal.
     */
    private static final String OnLoginSuccess = "OnLoginSuccess";
    private static final String OnLoginError = "OnLoginError";
    private static final String TAG = "LoginWithAmazonModule";

    /**
     * Stays null until the first login and is then kept for the life of the module, bound to the
     * activity that was current at that first call; this is why onHostResume checks it for null.
     */
    private RequestContext requestContext;

    LoginWithAmazonModule(ReactApplicationContext context) {
        super(context);
    }

    @Override
    public void initialize() {
        // Resume forwarding starts only after the bridge has initialized this module.
        getReactApplicationContext().addLifecycleEventListener(this);
    }

    @Override
    public void onHostResume() {
        if(requestContext != null) {
            requestContext.onResume();
        }
    }

    @Override
    public void onHostDestroy() {
    }

    @Override
    public void onHostPause() {
    }

    /**
     * This method and removeListeners are empty targets for calls that JS event-emitter code makes
     * on the module; events are emitted whether or not they are called.
     */
    @ReactMethod
    public void addListener(String eventName) { /* no-op */ }

    @ReactMethod
    public void removeListeners(Integer count) { /* no-op */ }

    @ReactMethod
    public void login() {
        try {
            // Throws if there is no current activity; the catch below turns that into an
            // OnLoginError event carrying the exception message.
            initializeLWA();
            // Returns without waiting; success or error arrives later through the listener
            // registered in initializeLWA.
            AuthorizationManager.authorize(
                    new AuthorizeRequest
                            .Builder(requestContext)
                            .addScope(ProfileScope.profile())
                            .build()
            );

        } catch (Exception error) {
            // Failures thrown synchronously are sent with the same "message" key that the
            // listener's onError uses, so JS handles both kinds of failure in one way.
            Log.e(TAG, "login error: " + error.getMessage());
            WritableMap params = Arguments.createMap();
            params.putString("message", error.getMessage());
            sendEvent(OnLoginError, params);
        }
    }

    @ReactMethod
    public void logout(Promise promise) {
        // Outcomes are logged and settle the promise; no event is sent to JS.
        try {
            // Uses the application context rather than the request context, so logout works even
            // if login was never called.
            AuthorizationManager.signOut(
                    getReactApplicationContext(),
                    new Listener<Void, AuthError>() {
                        public void onSuccess(Void response) {
                            Log.i(TAG, "logout success");
                            promise.resolve(null);
                        }

                        public void onError(AuthError authError) {
                            Log.e(TAG, "logout error: " + authError.getMessage());
                            promise.reject(TAG, authError.getMessage());
                        }
                    }
            );
        } catch (Exception error) {
            Log.e(TAG, "logout error: " + error.getMessage());
            promise.reject(TAG, error.getMessage());
        }
    }

    /**
     * Override getConstants to export directly the event name strings
     */
    @Override
    public Map<String, Object> getConstants() {
        // Produces {"OnLoginSuccess": "OnLoginSuccess", "OnLoginError": "OnLoginError"}.
        Map<String, Object> constants = new HashMap<>();
        constants.put(OnLoginSuccess, OnLoginSuccess);
        constants.put(OnLoginError, OnLoginError);
        return constants;
    }

    /**
     * Sends an event to the JS side
     * @param eventName Event name string
     * @param params    Event params to send
     */
    private void sendEvent(String eventName, @Nullable WritableMap params) {
        // Emits through the global device event emitter, so every JS subscriber to this event name
        // receives it; params may be null.
        getReactApplicationContext().getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(eventName, params);
    }

    /**
     * Creates the request context and registers its listener only on the first successful call;
     * later calls return at once, so repeated logins never register a second listener.
     */
    private void initializeLWA() {
        if (requestContext != null) {
            return;
        }

        Activity activity = getCurrentActivity();
        // Throws NullPointerException with the message "activity is null" before requestContext is
        // assigned, so a later login can try again.
        Objects.requireNonNull(activity, "activity is null");
        requestContext = RequestContext.create(activity);

        requestContext.registerListener(new AuthorizeListener() {
            /* Authorization was completed successfully. */
            @Override
            public void onSuccess(final AuthorizeResult authorizeResult) {
                // The success event carries only the access token, under the key "accessToken".
                final String accessToken = authorizeResult.getAccessToken();

                Log.i(TAG, "login success");
                WritableMap params = Arguments.createMap();
                params.putString("accessToken", accessToken);
                sendEvent(OnLoginSuccess, params);
            }

            /* There was an error during the attempt to authorize the application. */
            @Override
            public void onError(final AuthError authError) {
                final String msg = authError.getMessage();
                Log.e(TAG, "login error: " + msg);

                WritableMap errorParams = Arguments.createMap();
                errorParams.putString("message", msg);
                sendEvent(OnLoginError, errorParams);
            }

            /* Authorization was cancelled before it completed. */
            @Override
            public void onCancel(final AuthCancellation cancellation) {
            }
        });
    }

    @Override
    public String getName() {
        return "LoginWithAmazon";
    }
}
