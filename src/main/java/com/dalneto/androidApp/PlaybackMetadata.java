/*
 * Mutable holder of the current playback state and track info, which a PlaybackSession and a
 * PlaybackNotification publish. init must run before any mutator, because every mutator calls
 * update on the session, and all but updateTrackPosition also update the notification; both
 * references are null until then. Track info, position and skip updates publish only when a value
 * actually changes. stopPlayback restores every field to its default and also deactivates the
 * session.
 */
package com.dalneto.androidApp;

import java.util.Objects;

/**
 * Holds the playback metadata to be published to notification and session
 */
class PlaybackMetadata {

    public enum PlaybackState {
        STOPPED,
        PAUSED,
        PLAYING,
    }

    // basic information
    PlaybackState playbackState = PlaybackState.STOPPED;
    /**
     * These defaults are the same values that stopPlayback restores, so a new instance and a
     * stopped one publish identical state.
     */
    boolean canSkip = false;
    String title = "";
    String artist = "";
    String artworkUrl = null;
    long duration = 0L;

    // changing information
    long elapsedTimeMs = 0L;
    long bufferedTimeMs = 0L;

    // Java internal states
    private PlaybackSession playbackSession;
    private PlaybackNotification playbackNotification;

    void init(
            final PlaybackSession playbackSession,
            final PlaybackNotification playbackNotification
    ) {
        this.playbackSession = playbackSession;
        this.playbackNotification = playbackNotification;
        // force an initial update
        playbackNotification.update();
        playbackSession.update();
    }

    void startPlayback() {
        this.playbackState = PlaybackState.PLAYING;
        playbackNotification.update();
        playbackSession.update();
    }

    void pausePlayback(boolean isPaused) {
        // false means resume, so pausePlayback(false) also moves a STOPPED state straight to
        // PLAYING.
        this.playbackState = isPaused ? PlaybackState.PAUSED : PlaybackState.PLAYING;
        playbackNotification.update();
        playbackSession.update();
    }

    void stopPlayback() {
        this.playbackState = PlaybackState.STOPPED;
        this.canSkip = false;
        this.title = "";
        this.artist = "";
        this.artworkUrl = null;
        this.duration = 0L;
        this.elapsedTimeMs = 0L;
        this.bufferedTimeMs = 0L;
        // The cleared fields are published before the session is deactivated, so the last state
        // sent out is the empty stopped one.
        playbackNotification.update();
        playbackSession.update();
        playbackSession.deactivate();
    }

    void updateTrackInfo(
            final String title,
            final String artist,
            final long duration,
            final String artworkUrl
    ) {
        // Nothing is published again when title, artist, duration and artworkUrl are unchanged.
        // A key missing in JS arrives as null, so the strings are compared null-safely.
        if (!(Objects.equals(this.title, title) && Objects.equals(this.artist, artist) && this.duration == duration
                && Objects.equals(this.artworkUrl, artworkUrl))) {
            this.title = title;
            this.artist = artist;
            this.duration = duration;
            this.artworkUrl = artworkUrl;
            playbackNotification.update();
            playbackSession.update();
        }
    }

    void updateTrackPosition(
            final int elapsedTimeSec,
            final int bufferedTimeSec
    ) {
        // Seconds become milliseconds, for example 90 s gives 90000 ms, so stored values are
        // always whole seconds.
        final long newElapsedTimeMs = elapsedTimeSec * 1000;
        final long newBufferedTimeMs = bufferedTimeSec * 1000;
        // Because inputs have whole-second resolution, repeated calls within the same second
        // publish nothing; only the session is refreshed, never the notification.
        if (this.elapsedTimeMs != newElapsedTimeMs || this.bufferedTimeMs != newBufferedTimeMs) {

            this.elapsedTimeMs = newElapsedTimeMs;
            this.bufferedTimeMs = newBufferedTimeMs;

            playbackSession.update();
        }
    }

    void updateCanSkip(final boolean active) {
        // Setting the value it already has publishes nothing.
        if (this.canSkip != active) {
            this.canSkip = active;

            playbackNotification.update();
            playbackSession.update();
        }
    }

}
