/*
 * Checks PlaybackModule's audio-engine side. Player creation and control reach an engine whose
 * calls are logged under the AudioEngine tag. startPlayback takes audio focus, a wake lock, a
 * Wi-Fi lock and the playback service, while pause, stop, focus changes, noisy-audio broadcasts
 * and activity lifecycle reach the engine or JS. Each test launches MainActivity and takes the
 * module registered with React, then reads results from promises, emitted events and the engine
 * log.
 */
package com.dalneto.androidApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.support.v4.media.session.PlaybackStateCompat;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PlaybackModuleTest {
    private final Application application = RuntimeEnvironment.getApplication();
    private final AudioManager audioManager = application.getSystemService(AudioManager.class);
    private ActivityController<MainActivity> controller;
    private PlaybackModule playback;

    @Before
    public void launch() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        playback = JsSide.module("PlaybackModule");
    }

    /**
     * Android sends the becoming-noisy broadcast when audio output is about to switch to the
     * speaker. Idling the main looper delivers it to any registered receiver before the test reads
     * events.
     */
    private void sendBecomingNoisy() {
        application.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void playersStartAndEndThroughTheEngine() {
        // Creates player 3 in pool music at volume 0.8; the start below names the same pool and
        // key, so OnStarted should carry both.
        playback.create("music", 3, "https://example.test/a.mp3", 0.8f, new JsSide.Result());
        playback.start("music", 3, 0, new JsSide.Result());
        assertEquals(Map.of("pool", "music", "key", 3), JsSide.lastPayload("OnStarted"));

        // Stopping the same player is expected to emit OnEnded with its pool and key.
        playback.stop("music", 3, 500, new JsSide.Result());
        assertEquals(Map.of("pool", "music", "key", 3), JsSide.lastPayload("OnEnded"));

        // Key 4 was never created, so start is expected to report OnError naming key 4 with a
        // message.
        playback.start("music", 4, 0, new JsSide.Result());
        Map<String, Object> error = JsSide.lastPayload("OnError");
        assertEquals(4, error.get("key"));
        assertNotNull(error.get("message"));
    }

    @Test
    public void createResolvesTheUrlBeforeTheEngineGetsIt() throws Exception {
        // The cache file that the raw resource named chime is expected to be copied to.
        File cached = new File(application.getCacheDir(), "chime.mp3");

        // An http URL is expected to reach the engine unchanged.
        playback.create("music", 1, "http://example.test/b.mp3", 1f, new JsSide.Result());
        // A bare name matching a raw resource is copied to the cache, and the engine gets the file
        // path instead.
        playback.create("music", 2, "chime", 1f, new JsSide.Result());
        byte[] copied = Files.readAllBytes(cached.toPath());
        // Overwrites the cached copy, then creates again, to check that an existing file is reused
        // rather than copied over: the bytes are still 1, 2, 3 afterwards.
        Files.write(cached.toPath(), new byte[]{1, 2, 3});
        playback.create("music", 3, "chime", 1f, new JsSide.Result());
        // A name with no matching resource is expected to pass through as given.
        playback.create("music", 4, "unknown_sound", 1f, new JsSide.Result());

        try (java.io.InputStream raw = application.getResources().openRawResource(R.raw.chime)) {
            assertTrue(Arrays.equals(raw.readAllBytes(), copied));
        }
        assertTrue(Arrays.equals(new byte[]{1, 2, 3}, Files.readAllBytes(cached.toPath())));
        List<String> log = JsSide.engineLog();
        assertTrue(log.contains("addPlayer pool=music index=1 url=http://example.test/b.mp3 volume=1"));
        assertTrue(log.contains("addPlayer pool=music index=2 url=" + cached.getAbsolutePath() + " volume=1"));
        assertTrue(log.contains("addPlayer pool=music index=3 url=" + cached.getAbsolutePath() + " volume=1"));
        assertTrue(log.contains("addPlayer pool=music index=4 url=unknown_sound volume=1"));
    }

    @Test
    public void engineControlsReachTheEngine() {
        playback.create("music", 1, "http://example.test/b.mp3", 1f, new JsSide.Result());
        // Arguments go in as pool, duration, target volume, while the engine log lists the target
        // volume before the duration.
        playback.updatePlayerPoolFader("music", 3000, 1, new JsSide.Result());
        playback.setSpatializerOn(true, new JsSide.Result());
        playback.changeSpatializerParam("width", "music", 0.5f, new JsSide.Result());

        List<String> log = JsSide.engineLog();
        assertTrue(log.contains("updatePlayerPoolFader pool=music targetVolume=1 duration=3000"));
        assertTrue(log.contains("setSpatializerOn isOn=true"));
        assertTrue(log.contains("changeSpatializerParam name=width pool=music value=0.5"));
    }

    @Test
    public void startPlaybackStartsTheEngineOnceAndHoldsFocusLocksAndService() {
        JsSide.Result result = JsSide.startPlayback(playback);

        assertTrue(result.resolved);
        assertEquals(PlaybackStateCompat.STATE_PLAYING,
                playback.playbackSession.mediaSession.getController().getPlaybackState().getState());
        // The engine is expected to be created with 4096 frames per buffer at a 44100 sample rate,
        // then started.
        assertTrue(JsSide.engineLog().containsAll(Arrays.asList("create framesPerBuffer=4096 sampleRate=44100", "start")));
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        // The Wi-Fi lock is a private field of the module, so it is read by reflection.
        assertTrue(((WifiManager.WifiLock) ReflectionHelpers.getField(playback, "wifiLock")).isHeld());
        Intent started = shadowOf(application).getNextStartedService();
        assertEquals(PlaybackService.class.getName(), started.getComponent().getClassName());
        assertEquals(1, shadowOf(application).getUnboundServiceConnections().size());
        sendBecomingNoisy();
        // While playing, a noisy broadcast is expected to emit OnStop and nothing else.
        assertEquals(Collections.singletonList("OnStop"), JsSide.eventNames());

        // A second start must not create the engine again, so the log holds only one create line.
        playback.startPlayback(new JsSide.Result());
        assertEquals(1, JsSide.engineLog().stream().filter(line -> line.startsWith("create ")).count());
    }

    @Test
    public void startPlaybackRejectsWhenFocusIsRefused() {
        // Robolectric's audio manager refuses the next focus request, so startPlayback should
        // reject with the focus message and never resolve.
        shadowOf(audioManager).setNextFocusRequestResponse(AudioManager.AUDIOFOCUS_REQUEST_FAILED);

        JsSide.Result result = JsSide.startPlayback(playback);

        assertFalse(result.resolved);
        assertEquals("Failed to gain audio focus", result.rejection);
    }

    @Test
    public void pauseAndStopPlaybackReleaseWhatStartTook() {
        JsSide.startPlayback(playback);
        playback.create("music", 1, "http://example.test/b.mp3", 1f, new JsSide.Result());
        playback.pausePlayback(true, new JsSide.Result());
        assertTrue(JsSide.engineLog().contains("pausePlayback isPaused=true"));

        JsSide.Result stopped = new JsSide.Result();
        playback.stopPlayback(stopped);

        assertTrue(stopped.resolved);
        assertTrue(JsSide.engineLog().contains("stop"));
        // Stop is expected to undo everything start took: release the wake lock and Wi-Fi lock,
        // abandon audio focus and stop the service.
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        assertFalse(((WifiManager.WifiLock) ReflectionHelpers.getField(playback, "wifiLock")).isHeld());
        assertNotNull(shadowOf(audioManager).getLastAbandonedAudioFocusRequest());
        assertEquals(PlaybackService.class.getName(),
                shadowOf(application).getNextStoppedService().getComponent().getClassName());
        // After stop the noisy receiver is expected to be gone, so the broadcast emits no event.
        sendBecomingNoisy();
        assertTrue(JsSide.eventNames().isEmpty());
    }

    @Test
    public void stopPlaybackBeforeAnyEngineOnlyResolves() {
        JsSide.Result stopped = new JsSide.Result();
        // With no earlier startPlayback there is no engine, so stop only resolves: nothing is
        // logged and no service is stopped.
        playback.stopPlayback(stopped);

        assertTrue(stopped.resolved);
        assertTrue(JsSide.engineLog().isEmpty());
        assertNull(shadowOf(application).getNextStoppedService());
    }

    @Test
    public void audioFocusChangesReachJsAndTheEngineGain() {
        JsSide.startPlayback(playback);
        // The focus listener that startPlayback registered, called directly below.
        ShadowAudioManager.AudioFocusRequest request = shadowOf(audioManager).getLastAudioFocusRequest();

        // Permanent and transient loss each emit OnInterruptionBegan; ducking emits nothing and
        // lowers the master gain to 0.2.
        request.listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        request.listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        request.listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
        assertTrue(JsSide.engineLog().contains("setMasterGain gain=0.2"));
        // Regaining focus restores the gain to 1 and emits OnInterruptionEnded.
        request.listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);

        assertTrue(JsSide.engineLog().contains("setMasterGain gain=1"));
        assertEquals(Arrays.asList("OnInterruptionBegan", "OnInterruptionBegan", "OnInterruptionEnded"),
                JsSide.eventNames());
    }

    @Test
    public void hostLifecycleReachesTheEngineAndDestroyEndsTheProcess() {
        JsSide.startPlayback(playback);

        // Activity pause and resume are expected to reach the engine as onBackground and
        // onForeground.
        controller.pause();
        assertTrue(JsSide.engineLog().contains("onBackground"));
        controller.resume();
        assertTrue(JsSide.engineLog().contains("onForeground"));
        // Destroying the activity is expected to stop the engine, finish the activity and kill the
        // process.
        controller.pause().stop().destroy();

        assertTrue(JsSide.engineLog().contains("stop"));
        assertTrue(controller.get().isFinishing());
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void constantsExportTheTwelveEventNames() {
        Map<String, Object> constants = playback.getConstants();

        // Expects twelve entries, each an event name mapped to itself.
        assertEquals(12, constants.size());
        for (String name : Arrays.asList("OnPlay", "OnPause", "OnStop", "OnSkip", "OnStarted", "OnFadeIn", "OnEnded",
                "OnChangeDuration", "OnUpdatePosition", "OnError", "OnInterruptionBegan", "OnInterruptionEnded")) {
            assertEquals(name, constants.get(name));
        }
    }
}
