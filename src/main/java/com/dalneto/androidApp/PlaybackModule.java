/*
 * Bridges JavaScript calls to a native audio engine and sends engine and audio-focus events back
 * to JavaScript as device events. The engine is created lazily: create, start and startPlayback go
 * through startAudioEngine, which builds the engine once, starts it, takes the wifi and wake
 * locks, brings up PlaybackService, registers the becoming-noisy receiver and requests audio
 * focus. stopPlayback undoes those steps, and most other methods forward to the engine only when
 * it already exists. Track and transport state goes to PlaybackMetadata, which is wired in
 * initialize, so initialize must run before any React method that touches playbackMetadata.
 */
package com.dalneto.androidApp;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.Resources;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.LifecycleEventListener;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

@SuppressWarnings({"unused", "UnusedReturnValue", "RedundantSuppression"})
public class PlaybackModule extends ReactContextBaseJavaModule implements LifecycleEventListener, AudioManager.OnAudioFocusChangeListener {

    // Also returned by getName, so JavaScript sees this module under the same string that prefixes
    // every log line and promise rejection.
    private static final String TAG = "PlaybackModule";

    static { System.loadLibrary("native");}

    // Assigned in initialize, so it refers to the most recently initialized module and stays null
    // until then.
    static PlaybackModule INSTANCE;
    // Applied as the engine master gain on a can-duck focus loss; VOLUME_MAX puts it back when
    // focus is regained.
    private static final float VOLUME_DUCKED = 0.2F; // -14dB
    private static final float VOLUME_MAX = 1.0F;

    PlaybackSession playbackSession;
    // Kept so that abandonAudioFocus on API 26+ passes the same request object that was granted;
    // cleared after a successful abandon.
    private AudioFocusRequest audioFocusRequest;
    // Null until createAudioEngine runs. stopAudioEngine stops the engine but never clears this
    // field, so a later start reuses the same instance.
    private AudioEngine _audioEngine;
    private final Intent serviceIntent;
    // Bound to the main looper, so the service start posted from startAudioEngine runs on the main
    // thread whichever thread the React call arrived on.
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final WifiManager.WifiLock wifiLock;
    private final PowerManager.WakeLock wakeLock;

    private PlaybackMetadata playbackMetadata;

    // One-shot binding: the connection exists only to reach the service and call forceForeground,
    // and it unbinds itself as soon as it connects.
    private final ServiceConnection connection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.i(TAG, "onServiceConnected");
            // The cast only succeeds when the binder comes from PlaybackService in this process.
            PlaybackService playbackService = ((PlaybackService.LocalBinder) service).getService();
            if (playbackService != null) {
                playbackService.forceForeground();
            }
            // Unbinding here ends the binding straight away, so each startAudioEngine call posts a
            // fresh bind to repeat the foreground request.
            getReactApplicationContext().unbindService(this);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.w(TAG, "onServiceDisconnected");
        }

        @Override
        public void onBindingDied(ComponentName name) {
            Log.w(TAG, "onBindingDied");
        }

        @Override
        public void onNullBinding(ComponentName name) {
            Log.w(TAG, "onNullBinding");
        }
    };

    private final IntentFilter intentFilter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
    // A becoming-noisy broadcast, such as headphones being unplugged, becomes an OnStop event for
    // JavaScript; the native engine itself is not stopped here.
    private final BroadcastReceiver becomingNoisyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction())) {
                events.onStop();
            }
        }
    };

    private final AudioManager audioManager;
    // Guards against asking for focus twice and against abandoning focus that was never granted.
    private boolean audioFocusGranted = false;

    // Event names sent through sendEvent; getConstants exports each one under its own name, so
    // JavaScript can subscribe without hard-coding the strings.
    private final static String OnPlay = "OnPlay";
    private final static String OnPause = "OnPause";
    private final static String OnStop = "OnStop";
    private final static String OnSkip = "OnSkip";
    private final static String OnStarted = "OnStarted";
    private final static String OnFadeIn = "OnFadeIn";
    private final static String OnEnded = "OnEnded";
    private final static String OnChangeDuration = "OnChangeDuration";
    private final static String OnUpdatePosition = "OnUpdatePosition";
    private final static String OnError = "OnError";

    // Sent from onAudioFocusChange rather than from engine callbacks.
    private final static String OnInterruptionBegan = "OnInterruptionBegan";
    private final static String OnInterruptionEnded = "OnInterruptionEnded";

    PlaybackModule(ReactApplicationContext reactContext) {
        super(reactContext);
        Context context = getReactApplicationContext().getApplicationContext();
        audioManager = (AudioManager) getReactApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // Full wifi mode keeps the radio active for network streams while the screen is off.
        wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL, "wifiLock");
        // Not reference counted: each player start acquires again, and one stopPlayback releases.
        wifiLock.setReferenceCounted(false);
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        wakeLock = powerManager.newWakeLock((PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE), "faw:wakeLock");
        // Like the wifi lock, this is acquired again by every start and by every position update,
        // and a single release in stopPlayback frees it.
        wakeLock.setReferenceCounted(false);
        serviceIntent = new Intent(context, PlaybackService.class);
    }

    // Order matters: metadata is created first, the session takes the event sink and the metadata,
    // the notification needs the session's mediaSession, and only then does init link the metadata
    // back to both.
    @Override
    public void initialize() {
        this.getReactApplicationContext().addLifecycleEventListener(this);
        PlaybackModule.INSTANCE = this;
        Context context = this.getReactApplicationContext().getApplicationContext();
        playbackMetadata = new PlaybackMetadata();
        playbackSession = new PlaybackSession(context, events, playbackMetadata);
        PlaybackNotification playbackNotification = new PlaybackNotification(context, playbackSession.mediaSession, playbackMetadata);
        playbackMetadata.init(playbackSession, playbackNotification);
    }

    // Foreground and background transitions reach the engine only once it has been created; before
    // that they are ignored.
    @Override
    public void onHostResume() {
        if (_audioEngine != null) {
            Log.d(TAG, "onHostResume - audioEngine onForeground");
            this._audioEngine.onForeground();
        }
    }

    @Override
    public void onHostPause() {
        if (_audioEngine != null) {
            Log.d(TAG, "onHostPause - audioEngine onBackground");
            this._audioEngine.onBackground();
        }
    }

    // Stops the engine, finishes the activity if there is one, then kills the whole process, so
    // nothing after killProcess runs.
    @Override
    public void onHostDestroy() {
        Log.d(TAG, "onHostDestroy");
        // Called when the application is killed
        stopAudioEngine();
        try {
            Activity currentActivity = getCurrentActivity();
            if (currentActivity != null) {
                currentActivity.finish();
            }
        } catch (Exception ignored) {
            // Do nothing if we can't finish the activity
        }
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    // Present only so the React Native NativeEventEmitter finds the method; subscriptions are
    // handled on the JavaScript side.
    @ReactMethod
    public void addListener(String eventName) {
        //no-op, required for NativeEventEmitter
    }

    @ReactMethod
    public void removeListeners(Integer count) {
        //no-op, required for NativeEventEmitter
    }

    // The promise reflects only the audio focus result. The engine, locks, service and receiver
    // are started either way, and playbackMetadata.startPlayback runs after the promise has
    // already settled.
    @ReactMethod
    public void startPlayback(Promise promise) {
        if (startAudioEngine()) {
            promise.resolve(null);
        }
        else {
            promise.reject(TAG, "Failed to gain audio focus");
        }
        playbackMetadata.startPlayback();
    }

    @ReactMethod
    public void pausePlayback(Boolean pause, Promise promise) {
        Log.i(TAG, "pausePlayback");
        // Metadata is updated even when no engine exists yet; the engine gets the same flag only
        // when it has been created.
        playbackMetadata.pausePlayback(pause);
        if (this._audioEngine != null) {
            _audioEngine.pausePlayback(pause);
        }
        promise.resolve(null);
    }

    @ReactMethod
    public void stopPlayback(Promise promise) {
        Log.i(TAG, "stopPlayback");
        playbackMetadata.stopPlayback();
        // Without an engine there is nothing to tear down, so only the metadata state changes.
        if (this._audioEngine == null) {
            promise.resolve(null);
            return;
        }
        // Resolved before the teardown steps so the JavaScript caller is not held up by them.
        promise.resolve(null); // Don't wait for the audio engine to stop
        stopAudioEngine();
        // unregisterReceiver throws IllegalArgumentException when the receiver is not registered,
        // for instance on a second stop, so that case is swallowed.
        try {
            this.getReactApplicationContext().unregisterReceiver(becomingNoisyReceiver);
        } catch (IllegalArgumentException ignored) {
        }
        abandonAudioFocus();
        try {
            // Releasing is guarded by isHeld, and any RuntimeException is logged so the remaining
            // teardown still runs.
            if (wifiLock.isHeld()) {
                wifiLock.release();
            }
        } catch (RuntimeException e) {
            Log.e(TAG, e.toString());
        }
        try {
            if (wakeLock.isHeld()) {
                wakeLock.release();
            }
        } catch (RuntimeException e) {
            Log.e(TAG, e.toString());
        }
        // The service is stopped through the current activity; when no activity is attached, the
        // service is left running.
        final Activity currentActivity = getCurrentActivity();
        if (currentActivity != null) {
            Log.i(TAG, "stopAudioEngine stopService");
            currentActivity.stopService(serviceIntent);
        }
        abandonAudioFocus();
        promise.resolve(null);
    }

    @ReactMethod
    public void updateTrackInfo(ReadableMap metadata, Promise promise) {
        String title = metadata.hasKey("title") ? metadata.getString("title") : null;
        String artist = metadata.hasKey("artist") ? metadata.getString("artist") : null;
        // Missing keys become null, or 0 for duration. Duration arrives in seconds and is
        // truncated to milliseconds: 3.5 gives 3500, and 1.2345 gives 1234.
        long duration = metadata.hasKey("duration") ? (long)(metadata.getDouble("duration") * 1000) : 0;
        String artworkUrl = metadata.hasKey("artworkUrl") ? metadata.getString("artworkUrl") : null;
        playbackMetadata.updateTrackInfo(title, artist, duration, artworkUrl);
        promise.resolve(null);
    }

    @ReactMethod
    public void updateCanSkip(Boolean canSkip, Promise promise) {
        playbackMetadata.updateCanSkip(canSkip);
        promise.resolve(null);
    }

    @ReactMethod
    public void updateTrackPosition(Integer elapsedTimeSecs, Integer bufferedTimeSecs, Promise promise) {
        // Both values are passed on in whole seconds, without conversion.
        playbackMetadata.updateTrackPosition(elapsedTimeSecs, bufferedTimeSecs);
        promise.resolve(null);
    }

    @ReactMethod
    public void updatePlayerPoolFader(String pool, Integer durationMs, Integer direction, Promise promise) {
        Log.i(TAG, String.format("updatePlayerPoolFader pool=%s durationMs=%d direction=%d", pool, durationMs, direction));
        if (this._audioEngine != null) {
            // The engine takes direction before durationMs, which is the reverse of the JavaScript
            // argument order.
            _audioEngine.updatePlayerPoolFader(pool, direction, durationMs);
        }
        promise.resolve(null);
    }

    @ReactMethod
    public void create(String pool, Integer key, String url, Float maxVolume, Promise promise) {
        Log.i(TAG, String.format("create pool=%s key=%d url=%s", pool, key, url));
        // Every create starts the engine again, which re-acquires the locks, re-posts the service
        // start and asks for focus; the focus result is ignored here.
        startAudioEngine();
        // The url goes through resolveUrl first, so the engine receives a network url, a cached
        // file path or the name unchanged.
        _audioEngine.addPlayer(pool, key, resolveUrl(url), maxVolume);
        promise.resolve(null);
    }

    @ReactMethod
    public void start(String pool, Integer key, Integer fadeMs, Promise promise) {
        Log.i(TAG, String.format("start pool=%s key=%d fadeMs=%d", pool, key, fadeMs));
        // Starting a player also starts the engine path, so a start with no earlier create still
        // has a running engine.
        startAudioEngine();
        _audioEngine.startPlayer(pool, key, fadeMs);
        promise.resolve(null);
    }

    @ReactMethod
    public void stop(String pool, Integer key, Integer fadeMs, Promise promise) {
        Log.i(TAG, String.format("stop pool=%s key=%d fadeMs=%d", pool, key, fadeMs));
        // With no engine there is no player to stop, and the promise still resolves.
        if (this._audioEngine != null) {
            _audioEngine.stopPlayer(pool, key, fadeMs);
        }
        promise.resolve(null);
    }

    @ReactMethod
    public void setSpatializerOn(Boolean value, Promise promise) {
        Log.i(TAG, String.format("setSpatializerOn value=%s", value ? "true" : "false"));
        if (this._audioEngine != null) {
            _audioEngine.setSpatializerOn(value);
        }
        promise.resolve(null);
    }

    @ReactMethod
    public void changeSpatializerParam(String channel, String key, Float value, Promise promise) {
        Log.i(TAG, String.format("changeSpatializerParam channel=%s key=%s value=%f", channel, key, value));
        if (this._audioEngine != null) {
            _audioEngine.changeSpatializerParam(channel, key, value);
        }
        promise.resolve(null);
    }


    @Nonnull
    @Override
    public Map<String, Object> getConstants() {
        // Each name maps to itself, so JavaScript reads these constants as the event names it
        // subscribes to.
        final Map<String, Object> constants = new HashMap<>();
        constants.put(OnPlay, OnPlay);
        constants.put(OnPause, OnPause);
        constants.put(OnStop, OnStop);
        constants.put(OnSkip, OnSkip);
        constants.put(OnStarted, OnStarted);
        constants.put(OnFadeIn, OnFadeIn);
        constants.put(OnEnded, OnEnded);
        constants.put(OnChangeDuration, OnChangeDuration);
        constants.put(OnUpdatePosition, OnUpdatePosition);
        constants.put(OnError, OnError);
        constants.put(OnInterruptionBegan, OnInterruptionBegan);
        constants.put(OnInterruptionEnded, OnInterruptionEnded);
        return constants;
    }

    private String resolveUrl(String url) {
        // If the file starts with http, it's a network resource
        if (url.startsWith("http")) {
            Log.d(TAG, "resolveUrl network url, returning " + url);
            return url;
        }
        // Otherwise, it's a local asset
        ReactApplicationContext context = this.getReactApplicationContext();
        File cacheDir = context.getCacheDir();
        // Local names are cached as the name plus ".mp3" in the cache directory; for example
        // "chime" becomes cacheDir/chime.mp3.
        File cacheFile = new File(cacheDir, url + ".mp3");
        String cachePath = cacheFile.getAbsolutePath();
        // Check if the file is already in the cache
        if (cacheFile.exists()) {
            Log.d(TAG, "resolveUrl in cache, returning " + cachePath);
            return cachePath;
        }
        // Otherwise, try to get the raw resource
        Resources res = context.getResources();
        // The name is looked up as a raw resource of this package; a result of 0 means no such
        // resource, and the name is returned unchanged.
        int identifier = res.getIdentifier(url, "raw", context.getPackageName());
        if (identifier == 0) {
            Log.d(TAG, "resolveUrl resource not found, returning " + url);
            return url;
        }
        // If the file is in res/raw, copy it to the cache (only one time)
        try (InputStream inputStream = res.openRawResource(identifier);
             OutputStream outputStream = new FileOutputStream(cacheFile)) {
            byte[] buffer = new byte[8192];
            int length;
            // Copies in 8 KB chunks until read returns -1 at end of stream; once the copy
            // completes, later calls find the cached file and skip this step.
            while ((length = inputStream.read(buffer)) > 0) {
                outputStream.write(buffer, 0, length);
            }
        } catch (Exception e) {
            // On a copy failure the partial copy is deleted and the original name is returned
            // instead of the cache path.
            cacheFile.delete();
            Log.w(TAG, "resolveUrl caught " + e.getMessage() + ", returning " + url);
            return url;
        }
        Log.d(TAG, "resolveUrl copied, returning " + cachePath);
        return cachePath;
    }


    private void createAudioEngine() {
        // Idempotent: once an engine exists, later calls leave it in place.
        if (this._audioEngine != null) {
            return;
        }

        Log.i(TAG, "startAudioEngine");

        // sets audioEngine properties
        AudioEngine.setTempFolder(getReactApplicationContext().getCacheDir().getAbsolutePath());
        // Either property may come back null, in which case the defaults below are used.
        String nativeSampleRate = audioManager.getProperty(AudioManager.PROPERTY_OUTPUT_SAMPLE_RATE);
        String nativeSampleBufSize = audioManager.getProperty(AudioManager.PROPERTY_OUTPUT_FRAMES_PER_BUFFER);
        // init values with defaults
        final int DefaultFramesPerBuffer = 512;
        final int DefaultSampleRate = 44100;
        if (nativeSampleBufSize == null) {
            nativeSampleBufSize = String.valueOf(DefaultFramesPerBuffer);
        }
        if (nativeSampleRate == null) {
            nativeSampleRate = String.valueOf(DefaultSampleRate);
        }
        int previousTunedFramesPerBuffer = 4096;
        int framesPerBuffer = Integer.parseInt(nativeSampleBufSize);
        // The buffer size never falls below 4096 frames: a native value of 256 becomes 4096, while
        // 8192 stays 8192.
        framesPerBuffer = Math.max(framesPerBuffer, previousTunedFramesPerBuffer);

        // parseInt throws NumberFormatException if the reported rate is not a plain integer, which
        // would end engine creation here.
        int sampleRate = Integer.parseInt(nativeSampleRate);
        this._audioEngine = AudioEngine.create(framesPerBuffer, sampleRate, this.events);
    }

    // Each call repeats every step: it starts the engine, re-acquires both locks, posts another
    // service start and registers the noisy receiver again.
    private boolean startAudioEngine() {
        createAudioEngine();
        _audioEngine.start();

        try {
            wifiLock.acquire();
        } catch (Exception e) {
            Log.w(TAG, "wifiLock " + e.getMessage());
        }
        try {
            // The timeout is 600000 ms; onUpdatePosition re-acquires with the same timeout, so the
            // lock lasts as long as position updates keep arriving.
            wakeLock.acquire(10 * 60 * 1000L); // 10 minutes
        } catch (Exception e) {
            Log.w(TAG, wakeLock + e.getMessage());
        }
        final Context reactContext = getReactApplicationContext();
        handler.post(() -> {
            // On API 26+ the service is bound so that forceForeground can be called; if binding
            // throws, the service is started as a foreground service instead. Older versions use a
            // plain startService.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                try {
                    reactContext.bindService(serviceIntent, connection, Context.BIND_AUTO_CREATE);
                } catch (Exception e) {
                    ContextCompat.startForegroundService(reactContext, serviceIntent);
                }
            } else {
                reactContext.startService(serviceIntent);
            }
        });

        reactContext.registerReceiver(becomingNoisyReceiver, intentFilter);
        // Focus is requested last, and its result becomes the return value that startPlayback
        // turns into resolve or reject.
        return requestAudioFocus();
    }

    private void stopAudioEngine() {
        // Does nothing when no engine was ever created; otherwise it stops the engine but keeps
        // the instance.
        if (this._audioEngine == null) {
            return;
        }
        Log.i(TAG, "stopAudioEngine");
        _audioEngine.stop();
    }

    // Receives engine callbacks and sends each one to JavaScript as a device event named by the
    // matching constant; per-player events carry pool and key in the payload.
    private final AudioEngineEvents events = new AudioEngineEvents() {
        @Override
        public void onPlay() {
            Log.i(TAG, "onPlay");
            sendEvent(OnPlay, null);
        }
        @Override
        public void onPause() {
            Log.i(TAG, "onPause");
            sendEvent(OnPause, null);
        }
        @Override
        public void onStop() {
            Log.i(TAG, "onStop");
            sendEvent(OnStop, null);
        }
        @Override
        public void onSkip() {
            Log.i(TAG, "onSkip");
            sendEvent(OnSkip, null);
        }
        @Override
        public void onStarted(String pool, int key) {
            Log.i(TAG, String.format("onStarted pool=%s key=%s", pool, key));
            WritableMap payload = Arguments.createMap();
            payload.putString("pool", pool);
            payload.putInt("key", key);
            sendEvent(OnStarted, payload);
        }
        @Override
        public void onFadeIn(String pool, int key) {
            Log.i(TAG, String.format("onFadeIn pool=%s key=%s", pool, key));
            WritableMap payload = Arguments.createMap();
            payload.putString("pool", pool);
            payload.putInt("key", key);
            sendEvent(OnFadeIn, payload);
        }
        @Override
        public void onEnded(String pool, int key) {
            Log.i(TAG, String.format("onEnded pool=%s key=%s", pool, key));
            WritableMap payload = Arguments.createMap();
            payload.putString("pool", pool);
            payload.putInt("key", key);
            sendEvent(OnEnded, payload);
        }
        @Override
        public void onChangeDuration(String pool, int key, float durationSeconds) {
            WritableMap payload = Arguments.createMap();
            payload.putString("pool", pool);
            payload.putInt("key", key);
            // The float seconds value is widened to a double for the JavaScript map.
            payload.putDouble("durationSeconds", durationSeconds);
            sendEvent(OnChangeDuration, payload);
        }
        @Override
        public void onUpdatePosition(String pool, int key, float positionPercent, float bufferedPercent) {
            // Each position update restarts the 10-minute wake-lock timeout, so the device stays
            // awake while a player keeps reporting progress.
            wakeLock.acquire(10 * 60 * 1000L);
            WritableMap payload = Arguments.createMap();
            payload.putString("pool", pool);
            payload.putInt("key", key);
            payload.putDouble("positionPercent", positionPercent);
            payload.putDouble("bufferedPercent", bufferedPercent);
            sendEvent(OnUpdatePosition, payload);
        }
        @Override
        public void onError(String pool, int key, String message) {
            Log.i(TAG, String.format("onError pool=%s key=%s message=%s", pool, key, message));
            WritableMap payload = Arguments.createMap();
            payload.putString("pool", pool);
            payload.putInt("key", key);
            payload.putString("message", message);
            sendEvent(OnError, payload);
        }
        @Override
        public void onEngineFadedOut() {
            // Only logged; JavaScript receives no event for the engine fade-out.
            Log.i(TAG, "onEngineFadedOut");
        }
    };

    private void onInterruptionBegan() {
        sendEvent(OnInterruptionBegan, null);
    }

    private void onInterruptionEnded() {
        sendEvent(OnInterruptionEnded, null);
    }

    private void sendEvent(String eventName, @Nullable WritableMap params) {
        // Goes through RCTDeviceEventEmitter, which is what NativeEventEmitter subscribers on the
        // JavaScript side receive; params may be null for events without a payload.
        this.getReactApplicationContext().getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(eventName, params);
    }

    @Nonnull
    @Override
    public String getName() {
        return TAG;
    }

    /**
     * Audio focus
     */

    private boolean requestAudioFocus() {
        // Once focus is held, later calls skip the request and return true straight away.
        if (!audioFocusGranted) {
            Log.i(TAG, "requestAudioFocus requesting audio focus");
            int result;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // On API 26+ a request object is built and stored so that the same object can be
                // abandoned later.
                audioFocusRequest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                        .setOnAudioFocusChangeListener(this)
                        .build();
                result = audioManager.requestAudioFocus(audioFocusRequest);
            } else {
                result = audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
            }
            // Only an immediate grant sets the flag; any other result leaves it false, and the
            // next start tries again.
            if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                audioFocusGranted = true;
            } else {
                Log.e(TAG, "requestAudioFocus failed to get audio focus");
            }
        }
        return audioFocusGranted;
    }

    private void abandonAudioFocus() {
        Log.i(TAG, "abandonAudioFocus abandoning audio focus");
        // When focus is not held, this only logs.
        if (audioFocusGranted) {
            final int result;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                result = audioManager.abandonAudioFocusRequest(audioFocusRequest);
            } else {
                result = audioManager.abandonAudioFocus(this);
            }
            // The flag is cleared only on a granted result; otherwise it stays true, and
            // requestAudioFocus will skip its next request.
            if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                audioFocusRequest = null;
                audioFocusGranted = false;
                // Success
            } else {
                Log.e(TAG, "abandonAudioFocus failed to abandon audio focus");
            }
        }
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        // Long and short losses both tell JavaScript that an interruption began. A can-duck loss
        // only lowers the master gain, and a full gain restores it and ends the interruption.
        // Transient gains are only logged.
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_REQUEST_FAILED:
                Log.e(TAG, "AUDIOFOCUS_REQUEST_FAILED");
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
                Log.i(TAG, "AUDIOFOCUS_LOSS"); // long period, e.g. dialer/video player/etc
                this.onInterruptionBegan();
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                Log.d(TAG, "AUDIOFOCUS_LOSS_TRANSIENT"); // short period
                this.onInterruptionBegan();
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                Log.d(TAG, "AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK"); // incoming text/app notification etc: will allow quieter sound play over
                // The engine is non-null here: focus is requested only from startAudioEngine after
                // createAudioEngine, and the field is never reset to null.
                _audioEngine.setMasterGain(VOLUME_DUCKED);
                break;
            case AudioManager.AUDIOFOCUS_GAIN:
                Log.d(TAG, "AUDIOFOCUS_GAIN");
                // Resume our playback when gained
                _audioEngine.setMasterGain(VOLUME_MAX);
                this.onInterruptionEnded();
                break;
            case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT:
                Log.d(TAG, "AUDIOFOCUS_GAIN_TRANSIENT");
                break;
            case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK:
                Log.d(TAG, "AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK");
                break;
            default:
        }
    }
}
