/*
 * Wraps a MediaSessionCompat that exposes playback to system controls. The constructor enables
 * media-button and transport handling and forwards play, pause, skip and stop callbacks to
 * AudioEngineEvents. update copies the current PlaybackMetadata into the session's allowed
 * actions, state, position and track metadata, then marks the session active. deactivate turns it
 * off again.
 */
package com.dalneto.androidApp;

import android.content.Context;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

class PlaybackSession {
    private final PlaybackMetadata playbackMetadata;
    /**
     * Both builders are reused across update calls, so any value not set again keeps its earlier
     * contents.
     */
    private final PlaybackStateCompat.Builder playbackStateBuilder = new PlaybackStateCompat.Builder();
    private final MediaMetadataCompat.Builder mediaMetadataBuilder = new MediaMetadataCompat.Builder();

    private AudioEngineEvents events;
    MediaSessionCompat mediaSession;

    PlaybackSession(final Context context, final AudioEngineEvents events, final PlaybackMetadata playbackMetadata) {
        this.events = events;
        this.playbackMetadata = playbackMetadata;

        mediaSession = new MediaSessionCompat(context, getClass().getName());
        mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS |
                MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);

        // The callbacks capture the constructor's events parameter, not the field, so reassigning
        // the field later would not change where they forward.
        mediaSession.setCallback(new MediaSessionCompat.Callback() {
            @Override
            public void onPlay() {
                events.onPlay();
            }

            @Override
            public void onPause() {
                events.onPause();
            }

            @Override
            public void onSkipToNext() {
                events.onSkip();
            }

            @Override
            public void onStop() {
                events.onStop();
            }
        });
    }

    void update() {
        long playbackActions = PlaybackStateCompat.ACTION_PLAY_PAUSE |
                PlaybackStateCompat.ACTION_STOP |
                PlaybackStateCompat.ACTION_PAUSE |
                PlaybackStateCompat.ACTION_PLAY;

        // These starting values are the PAUSED result (all four actions, STATE_PAUSED), which is
        // why the PAUSED case only breaks.
        int state = PlaybackStateCompat.STATE_PAUSED;

        switch (playbackMetadata.playbackState) {
            case STOPPED:
                playbackActions = PlaybackStateCompat.ACTION_PLAY_PAUSE |
                        PlaybackStateCompat.ACTION_PLAY;
                state = PlaybackStateCompat.STATE_STOPPED;
                break;
            case PLAYING:
                playbackActions = PlaybackStateCompat.ACTION_PLAY_PAUSE |
                        PlaybackStateCompat.ACTION_STOP |
                        PlaybackStateCompat.ACTION_PAUSE;
                state = PlaybackStateCompat.STATE_PLAYING;
                break;
            case PAUSED:
                break;
            default:
                playbackActions = PlaybackStateCompat.ACTION_PLAY_PAUSE;
                state = PlaybackStateCompat.STATE_NONE;
                break;
        }
        // Example: PLAYING with canSkip gives PLAY_PAUSE|STOP|PAUSE|SKIP_TO_NEXT and
        // STATE_PLAYING. STOPPED without skip gives only PLAY_PAUSE|PLAY.
        if (playbackMetadata.canSkip) {
            playbackActions |= PlaybackStateCompat.ACTION_SKIP_TO_NEXT;
        }
        playbackStateBuilder.setActions(playbackActions);
        // A speed of 1.0 lets controllers advance the shown position from elapsedTimeMs on their
        // own between updates.
        playbackStateBuilder.setState(state, playbackMetadata.elapsedTimeMs, 1.0f);
        playbackStateBuilder.setBufferedPosition(playbackMetadata.bufferedTimeMs);
        mediaSession.setPlaybackState(playbackStateBuilder.build());

        mediaMetadataBuilder.putText(MediaMetadataCompat.METADATA_KEY_TITLE, playbackMetadata.title);
        mediaMetadataBuilder.putText(MediaMetadataCompat.METADATA_KEY_ARTIST, playbackMetadata.artist);
        mediaMetadataBuilder.putLong(MediaMetadataCompat.METADATA_KEY_DURATION, playbackMetadata.duration);
        mediaSession.setMetadata(mediaMetadataBuilder.build());

        // Each update re-activates the session, so it undoes an earlier deactivate.
        mediaSession.setActive(true);
    }

    void deactivate() {
        mediaSession.setActive(false);
    }
}
