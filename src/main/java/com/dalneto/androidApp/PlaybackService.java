/*
 * Keeps playback alive as a foreground service and routes media-button intents into the playback
 * session. Each creation or start calls startForeground with the default notification, and
 * PlaybackNotification.update later replaces that notification under the same id. Clients bind
 * through LocalBinder to reach the instance. Swiping the task away or destroying the service
 * removes the notification and stops the service.
 */
package com.dalneto.androidApp;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.media.session.MediaButtonReceiver;

import java.lang.ref.WeakReference;

public class PlaybackService extends Service {
    /**
     * Holds the service only weakly, so a client keeping the binder does not keep a destroyed
     * service reachable. getService returns null before onBind or after the service is collected.
     */
    public static class LocalBinder extends Binder {
        private WeakReference<PlaybackService> weakService;

        public void onBind(PlaybackService playbackService) {
            this.weakService = new WeakReference<>(playbackService);
        }

        PlaybackService getService() {
            return this.weakService == null ? null : this.weakService.get();
        }
    }

    private static final String TAG = "PlaybackService";
    private final LocalBinder binder = new LocalBinder();

    public PlaybackService() {
    }

    /**
     * Any exception is printed and swallowed, so onCreate and onStartCommand carry on even if
     * going foreground fails.
     */
    public void startForegroundWithNotification() {
        try {
            final NotificationCompat.Builder builder = PlaybackNotification.getDefaultNotificationBuilder(getApplicationContext());
            startForeground(PlaybackNotification.NOTIFICATION_ID, builder.build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.i(TAG, "onBind " + intent.toString());
        binder.onBind(this);
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        startForegroundWithNotification();
    }

    @Override
    public void onTaskRemoved(final Intent rootIntent) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            // stopForeground(true) also removes the notification, so no stale controls stay after
            // the task is swiped away.
            stopForeground(true);
        }
        stopSelf();
    }

    @Override
    public void onDestroy() {
        Log.i(TAG, "onDestroy");
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            stopForeground(true);
        }

        stopSelf();
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        if (intent != null) {
            Log.i(TAG, "onStartCommand " + intent);
        } else {
            Log.i(TAG, "onStartCommand");
        }

        // Calling startForeground on every start meets the rule that a service launched with
        // startForegroundService must promptly go foreground.
        startForegroundWithNotification();
        if (PlaybackModule.INSTANCE == null) {
            Log.e(TAG, "PlaybackModule is null");
        } else if (PlaybackModule.INSTANCE.playbackSession == null) {
            Log.e(TAG, "PlaybackModule playbackSession is null");
        } else {
            // MediaButtonReceiver.handleIntent ignores intents that are null or are not
            // media-button intents. Media-button intents end up in the session callbacks of
            // PlaybackSession.
            MediaButtonReceiver.handleIntent(PlaybackModule.INSTANCE.playbackSession.mediaSession, intent);
        }

        // START_NOT_STICKY keeps the system from recreating the service after it kills it.
        return START_NOT_STICKY;
    }

    /**
     * Only acts on O and later. It starts the service as a foreground service and immediately
     * calls startForeground to satisfy that contract. Below O it does nothing.
     */
    public void forceForeground() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            final Intent intent = new Intent(this, PlaybackService.class);
            ContextCompat.startForegroundService(this, intent);
            startForegroundWithNotification();
        }
    }
}
