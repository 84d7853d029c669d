/*
 * Builds and posts the ongoing media notification for playback. The constructor registers the
 * low-importance notification channel on Android O and later. getDefaultNotificationBuilder gives
 * the base notification (launch intent, icons, ongoing flag), and PlaybackService also uses it to
 * start in the foreground. update works on a background executor: it layers the media session
 * token, title, artist, downloaded artwork and state-dependent transport buttons on top of that
 * base. It then posts the result under NOTIFICATION_ID, the same id the service's foreground
 * notification uses, so the two replace each other.
 */
package com.dalneto.androidApp;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.media.app.NotificationCompat.MediaStyle;
import androidx.media.session.MediaButtonReceiver;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

class PlaybackNotification {
    private static final String TAG = "PlaybackNotification";
    /**
     * PlaybackService passes this same id to startForeground, so each update call replaces the
     * foreground notification instead of adding a second one.
     */
    static final int NOTIFICATION_ID = 1;
    /**
     * Every builder names this channel id, and the constructor creates the channel under it.
     */
    private static final String NOTIFICATION_CHANNEL_ID = "focus_at_will";
    private static final String NOTIFICATION_NAME = "Focus@Will";
    private final Context context;
    private final MediaSessionCompat mediaSession;
    private final PlaybackMetadata playbackMetadata;

    PlaybackNotification(final Context context,
                         final MediaSessionCompat mediaSession,
                         final PlaybackMetadata playbackMetadata) {
        this.context = context;
        this.mediaSession = mediaSession;
        this.playbackMetadata = playbackMetadata;

        // Notification channels only exist from O on. Creating a channel whose id already exists
        // only updates its name, so building several instances does not fail.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(
                    NOTIFICATION_CHANNEL_ID,
                    NOTIFICATION_NAME,
                    NotificationManager.IMPORTANCE_LOW
            );
            // Public visibility lets the full title and controls show on the lock screen.
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            final NotificationManager notificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            notificationManager.createNotificationChannel(channel);
        }
    }

    /**
     * Blocking network download, so it must stay off the main thread; update only calls it from
     * its executor task. It returns null on any IOException, and BitmapFactory also returns null
     * when the bytes are not a decodable image.
     */
    static Bitmap getBitmapFromURL(final String src) {
        try {
            Log.i(TAG, "getBitmapFromURL " + src);
            final URL url = new URL(src);
            final HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            // try-with-resources closes the stream first, then the finally block disconnects the
            // connection.
            try (InputStream input = connection.getInputStream()) {
                return BitmapFactory.decodeStream(input);
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The base notification has no title or text, so the service can show it before any metadata
     * exists. update adds style, text and actions on top of it.
     */
    static NotificationCompat.Builder getDefaultNotificationBuilder(final Context context) {
        final String pkgName = context.getPackageName();
        // Tapping the notification opens the app's launcher activity.
        final Intent intent = context.getPackageManager().getLaunchIntentForPackage(pkgName);
        final PendingIntent pendingIntent;
        // From Android 12 a PendingIntent must state its mutability, otherwise creating it throws.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_MUTABLE);
        } else {
            pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
        }
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(
                context, NOTIFICATION_CHANNEL_ID
        );
        builder.setColorized(false)
                .setSmallIcon(R.drawable.logo_f_white)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.faw_logo_192))
                .setOngoing(true)
                .setCategory(NotificationCompat.CATEGORY_SERVICE)
                .setContentIntent(pendingIntent);
        // Before O, prominence is set per notification. From O on, the channel's importance
        // decides it and this priority is ignored.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            builder.setPriority(NotificationCompat.PRIORITY_HIGH);
        }
        return builder;
    }

    /**
     * The runnable reads playbackMetadata when it executes, not when update is called, so it shows
     * the latest values. Running on the executor keeps the artwork download off the caller's
     * thread.
     */
    void update() {
        MainApplication.executorService.execute(new Runnable() {
            @Override
            public void run() {
                final MediaStyle mediaStyle = new MediaStyle()
                        .setMediaSession(mediaSession.getSessionToken());

                final NotificationCompat.Builder builder = getDefaultNotificationBuilder(context)
                        .setStyle(mediaStyle)
                        .setContentTitle(playbackMetadata.title)
                        .setContentText(playbackMetadata.artist);
                // The artwork becomes the large icon, so the MediaStyle and its session token stay.
                // A failed download keeps the default large icon.
                if (playbackMetadata.artworkUrl != null) {
                    final Bitmap artworkBitmap = getBitmapFromURL(playbackMetadata.artworkUrl);
                    if (artworkBitmap != null) {
                        builder.setLargeIcon(artworkBitmap);
                    }
                }

                // Buttons appear in the order they are added. For example, PLAYING gives Pause,
                // Stop, then Skip if allowed. A state without a case here adds no transport button
                // at all.
                switch (playbackMetadata.playbackState) {
                    case STOPPED:
                        builder.addAction(
                                new NotificationCompat.Action(
                                        R.drawable.play, "Play",
                                        MediaButtonReceiver.buildMediaButtonPendingIntent(context, PlaybackStateCompat.ACTION_PLAY)));
                        break;
                    case PLAYING:
                        builder.addAction(
                                new NotificationCompat.Action(
                                        R.drawable.pause, "Pause",
                                        MediaButtonReceiver.buildMediaButtonPendingIntent(context, PlaybackStateCompat.ACTION_PAUSE)));
                        builder.addAction(
                                new NotificationCompat.Action(
                                        R.drawable.stop, "Stop",
                                        MediaButtonReceiver.buildMediaButtonPendingIntent(context, PlaybackStateCompat.ACTION_STOP)));
                        break;
                    case PAUSED:
                        builder.addAction(
                                new NotificationCompat.Action(
                                        R.drawable.play, "Play",
                                        MediaButtonReceiver.buildMediaButtonPendingIntent(context, PlaybackStateCompat.ACTION_PLAY)));
                        builder.addAction(
                                new NotificationCompat.Action(
                                        R.drawable.stop, "Stop",
                                        MediaButtonReceiver.buildMediaButtonPendingIntent(context, PlaybackStateCompat.ACTION_STOP)));
                        break;
                }
                // Skip is appended after the state buttons, whatever the state.
                if (playbackMetadata.canSkip) {
                    builder.addAction(
                            new NotificationCompat.Action(
                                    R.drawable.next,
                                    "Skip",
                                    MediaButtonReceiver.buildMediaButtonPendingIntent(context, PlaybackStateCompat.ACTION_SKIP_TO_NEXT)));
                }
                // Posting under NOTIFICATION_ID overwrites the service's foreground notification.
                NotificationManagerCompat.from(context).notify(NOTIFICATION_ID, builder.build());
            }
        });
    }
}
