/*
 * Checks the now-playing side of PlaybackModule: its media session and its media notification.
 * Each test launches MainActivity, takes the module and a controller for its session, drives the
 * module as JS would, and reads back the session state, the session's stored metadata and the
 * notification posted under PlaybackNotification.NOTIFICATION_ID. Notification updates are built
 * on MainApplication's single background thread, so every read drains that thread first. Media
 * buttons are pushed through the receiver, the service and the session by hand.
 */
package com.dalneto.androidApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.Service;
import android.app.NotificationManager;
import android.content.Intent;
import android.media.session.MediaSessionManager;
import android.os.Looper;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.KeyEvent;

import androidx.media.session.MediaButtonReceiver;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class NowPlayingTest {
    private final Application application = RuntimeEnvironment.getApplication();
    private PlaybackModule playback;
    private MediaControllerCompat session;

    @Before
    public void launch() {
        Robolectric.buildActivity(MainActivity.class).setup();
        playback = JsSide.module("PlaybackModule");
        // The controller reads the playback state that the module's session last set.
        session = playback.playbackSession.mediaSession.getController();
    }

    private Notification notification() throws Exception {
        // Notification building runs on the shared single-thread executor, so waiting on it first
        // makes the read see every update queued before this call.
        JsSide.drainExecutor();
        return shadowOf(application.getSystemService(NotificationManager.class))
                .getNotification(PlaybackNotification.NOTIFICATION_ID);
    }

    private List<String> notificationActions() throws Exception {
        // Titles come back in posting order, so the assertions check both which buttons show and
        // their order.
        return Arrays.stream(notification().actions).map(action -> action.title.toString()).collect(Collectors.toList());
    }

    /**
     * What the session last published: Robolectric's platform session keeps no metadata for a
     * controller to read.
     */
    private MediaMetadataCompat sessionMetadata() {
        // Reads mMetadata of the session's mImpl by reflection; renaming either field in the
        // support library breaks this helper.
        return ReflectionHelpers.getField(ReflectionHelpers.getField(playback.playbackSession.mediaSession, "mImpl"),
                "mMetadata");
    }

    private long sessionActions() {
        return session.getPlaybackState().getActions();
    }

    @Test
    public void trackInfoReachesTheSessionAndTheNotificationWithItsArtwork() throws Exception {
        // Counts hits on the artwork URL, so the test can show that a second update with the same
        // info fetches nothing.
        AtomicInteger artworkRequests = new AtomicInteger();
        byte[] artwork;
        try (InputStream png = application.getResources().openRawResource(R.drawable.play)) {
            artwork = png.readAllBytes();
        }
        // Port 0 lets the system pick a free loopback port, which is read back for the URL below;
        // a backlog of 0 means the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/art.png", exchange -> {
            artworkRequests.incrementAndGet();
            exchange.sendResponseHeaders(200, artwork.length);
            try (OutputStream body = exchange.getResponseBody()) {
                body.write(artwork);
            }
        });
        server.start();
        try {
            WritableMap info = Arguments.createMap();
            info.putString("title", "Deep Focus");
            info.putString("artist", "Quartet");
            // Duration is given in seconds and stored by the session in milliseconds, so 245.5
            // becomes 245500.
            info.putDouble("duration", 245.5);
            info.putString("artworkUrl", "http://127.0.0.1:" + server.getAddress().getPort() + "/art.png");
            JsSide.Result result = new JsSide.Result();

            playback.updateTrackInfo(info, result);
            // Read before the second update, so the later check can show that the repeat left the
            // notification unchanged.
            Notification notification = notification();
            // Sends the same info again: the artwork counter must stay at 1, and the posted
            // notification must equal the first one.
            playback.updateTrackInfo(info, new JsSide.Result());

            assertTrue(result.resolved);
            MediaMetadataCompat metadata = sessionMetadata();
            assertEquals("Deep Focus", metadata.getString(MediaMetadataCompat.METADATA_KEY_TITLE));
            assertEquals("Quartet", metadata.getString(MediaMetadataCompat.METADATA_KEY_ARTIST));
            assertEquals(245500, metadata.getLong(MediaMetadataCompat.METADATA_KEY_DURATION));
            assertEquals("focus_at_will", notification.getChannelId());
            assertEquals("Deep Focus", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
            assertEquals("Quartet", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
            assertNotNull(notification.extras.get(Notification.EXTRA_MEDIA_SESSION));
            assertEquals(24, notification.getLargeIcon().loadDrawable(application).getIntrinsicWidth());
            assertEquals(NotificationManager.IMPORTANCE_LOW, application.getSystemService(NotificationManager.class)
                    .getNotificationChannel("focus_at_will").getImportance());
            assertEquals(notification, notification());
            assertEquals(1, artworkRequests.get());
        } finally {
            // Stops the server even when an assertion fails, so the port is freed.
            server.stop(0);
        }
    }

    @Test
    public void sessionAndNotificationFollowThePlaybackState() throws Exception {
        // Before any playback the session is stopped and offers only play and play-pause, and the
        // notification shows a single Play button.
        assertEquals(PlaybackStateCompat.STATE_STOPPED, session.getPlaybackState().getState());
        assertEquals(PlaybackStateCompat.ACTION_PLAY_PAUSE | PlaybackStateCompat.ACTION_PLAY, sessionActions());
        assertEquals(Arrays.asList("Play"), notificationActions());

        JsSide.startPlayback(playback);
        assertEquals(PlaybackStateCompat.STATE_PLAYING, session.getPlaybackState().getState());
        // While playing, play is dropped and pause and stop are offered.
        assertEquals(PlaybackStateCompat.ACTION_PLAY_PAUSE | PlaybackStateCompat.ACTION_STOP
                | PlaybackStateCompat.ACTION_PAUSE, sessionActions());

        playback.pausePlayback(true, new JsSide.Result());
        assertEquals(PlaybackStateCompat.STATE_PAUSED, session.getPlaybackState().getState());
        // Pausing adds play back to the set while keeping pause and stop; the notification now
        // shows Play and Stop.
        assertEquals(PlaybackStateCompat.ACTION_PLAY_PAUSE | PlaybackStateCompat.ACTION_STOP
                | PlaybackStateCompat.ACTION_PAUSE | PlaybackStateCompat.ACTION_PLAY, sessionActions());
        assertEquals(Arrays.asList("Play", "Stop"), notificationActions());
        playback.updateTrackPosition(95, 120, new JsSide.Result());
        // Positions go in as seconds and are stored as milliseconds: 95 becomes 95000, and 120
        // becomes a buffered position of 120000.
        assertEquals(95000, session.getPlaybackState().getPosition());
        assertEquals(120000, session.getPlaybackState().getBufferedPosition());

        playback.pausePlayback(false, new JsSide.Result());
        // Unpausing swaps Play for Pause in the notification.
        assertEquals(Arrays.asList("Pause", "Stop"), notificationActions());

        playback.updateCanSkip(true, new JsSide.Result());
        assertTrue((sessionActions() & PlaybackStateCompat.ACTION_SKIP_TO_NEXT) != 0);
        assertEquals(Arrays.asList("Pause", "Stop", "Skip"), notificationActions());
    }

    @Test
    public void stopPlaybackClearsTheTrackAndDeactivatesTheSession() {
        WritableMap info = Arguments.createMap();
        info.putString("title", "Deep Focus");
        playback.updateTrackInfo(info, new JsSide.Result());
        playback.updateTrackInfo(info, new JsSide.Result());
        JsSide.startPlayback(playback);

        playback.stopPlayback(new JsSide.Result());

        // After stop the title is an empty string rather than absent, and the session is no longer
        // active.
        assertEquals("", sessionMetadata().getString(MediaMetadataCompat.METADATA_KEY_TITLE));
        assertEquals(PlaybackStateCompat.STATE_STOPPED, session.getPlaybackState().getState());
        assertFalse(playback.playbackSession.mediaSession.isActive());
    }

    /**
     * The button goes through the receiver to the service, which hands it to the session; the
     * system's part, which Robolectric leaves out, then dispatches it to the session's callback.
     */
    private void press(int keyCode) {
        Intent button = new Intent(Intent.ACTION_MEDIA_BUTTON)
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        // Clearing first makes the next started service the one this press caused.
        shadowOf(application).clearStartedServices();
        new MediaButtonReceiver().onReceive(application, button);
        Intent toService = shadowOf(application).getNextStartedService();
        // Each press creates a fresh service instance with the forwarded intent.
        Robolectric.buildService(PlaybackService.class, toService).create().startCommand(0, 1);

        // Calls the platform session's dispatchMediaButton by reflection, naming this app's
        // package as the sender and passing the intent the service received.
        ReflectionHelpers.callInstanceMethod(playback.playbackSession.mediaSession.getMediaSession(),
                "dispatchMediaButton",
                ClassParameter.from(MediaSessionManager.RemoteUserInfo.class,
                        new MediaSessionManager.RemoteUserInfo(application.getPackageName(), 0, 0)),
                ClassParameter.from(Intent.class, toService));
        // Idling the main looper runs the work the dispatch queued, so each press's event is
        // emitted before the next press.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void mediaButtonsReachJs() {
        JsSide.startPlayback(playback);
        // Skip must be enabled before the next-track press is expected to emit OnSkip.
        playback.updateCanSkip(true, new JsSide.Result());
        press(KeyEvent.KEYCODE_MEDIA_PAUSE);
        press(KeyEvent.KEYCODE_MEDIA_NEXT);
        press(KeyEvent.KEYCODE_MEDIA_STOP);
        // Pauses through the module so that the play press maps to OnPlay; the expected list shows
        // that the module's own calls emit no events.
        playback.pausePlayback(true, new JsSide.Result());
        press(KeyEvent.KEYCODE_MEDIA_PLAY);

        assertEquals(Arrays.asList("OnPause", "OnSkip", "OnStop", "OnPlay"), JsSide.eventNames());
    }

    @Test
    public void serviceStaysInTheForegroundUntilItsTaskIsRemoved() {
        // Creating the service is enough to put it in the foreground, with the playback
        // notification on the focus_at_will channel.
        ServiceController<PlaybackService> controller = Robolectric.buildService(PlaybackService.class).create();
        PlaybackService service = controller.get();
        assertEquals(PlaybackNotification.NOTIFICATION_ID, shadowOf(service).getLastForegroundNotificationId());
        assertEquals("focus_at_will", shadowOf(service).getLastForegroundNotification().getChannelId());

        // Foreground is dropped by hand here; the start command must bring it back.
        service.stopForeground(Service.STOP_FOREGROUND_REMOVE);
        controller.startCommand(0, 1);
        assertFalse(shadowOf(service).isForegroundStopped());

        // Removing the task is expected to both leave the foreground and stop the service.
        service.onTaskRemoved(new Intent());
        assertTrue(shadowOf(service).isForegroundStopped());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }
}
