/*
 * Declares the callbacks that an app object passed to AudioEngine.create must implement; most of
 * them identify a track by id and index, while pause, play, stop, skip and engine-faded-out take
 * no arguments.
 */
package com.dalneto.androidApp;

public abstract class AudioEngineEvents {
    public abstract void onStarted(String trackId, int index);

    public abstract void onPause();

    public abstract void onPlay();

    public abstract void onStop();

    public abstract void onSkip();

    public abstract void onUpdatePosition(String trackId, int index, float position, float duration);

    public abstract void onEnded(String trackId, int index);

    public abstract void onEngineFadedOut();

    public abstract void onError(String trackId, int index, String message);

    public abstract void onChangeDuration(String trackId, int index, float duration);

    public abstract void onFadeIn(String trackId, int index);
}
