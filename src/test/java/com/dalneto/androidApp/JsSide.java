package com.dalneto.androidApp;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableMap;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * What the tests need of the JS side and of Android's part that Robolectric leaves to the caller.
 */
final class JsSide {
    /**
     * A promise as JS sees it.
     */
    static final class Result implements Promise {
        boolean resolved;
        Object value;
        String rejection;

        @Override
        public void resolve(Object value) {
            resolved = true;
            this.value = value;
        }

        @Override
        public void reject(String code, String message) {
            rejection = message;
        }
    }

    static ReactApplicationContext context() {
        return ((MainApplication) RuntimeEnvironment.getApplication()).getReactNativeHost().getReactContext();
    }

    @SuppressWarnings("unchecked")
    static <T> T module(String name) {
        return (T) context().getNativeModule(name);
    }

    static List<String> eventNames() {
        return context().getEmittedEvents().stream().map(ReactApplicationContext.Event::name).collect(Collectors.toList());
    }

    static Map<String, Object> lastPayload(String eventName) {
        List<ReactApplicationContext.Event> events = context().getEmittedEvents();
        for (int i = events.size() - 1; i >= 0; i--) {
            if (events.get(i).name().equals(eventName)) {
                return ((ReadableMap) events.get(i).data()).toHashMap();
            }
        }
        return null;
    }

    static List<String> engineLog() {
        return ShadowLog.getLogsForTag("AudioEngine").stream().map(log -> log.msg).collect(Collectors.toList());
    }

    /**
     * startPlayback as JS calls it, with the service binding that it posts run; Android's part of
     * bindService, which Robolectric leaves to the caller, hands the connection the service's binder.
     */
    static Result startPlayback(PlaybackModule playback) {
        PlaybackService service = Robolectric.buildService(PlaybackService.class).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), PlaybackService.class),
                service.onBind(new Intent()));
        Result result = new Result();
        playback.startPlayback(result);
        shadowOf(Looper.getMainLooper()).idle();
        return result;
    }

    /**
     * Waits for the notification updates queued so far.
     */
    static void drainExecutor() throws Exception {
        MainApplication.executorService.submit(() -> { }).get();
    }

    private JsSide() {
    }
}
