/*
 * Exposes a native audio engine to Java through an abstract API whose static factory returns a
 * private proxy that holds a handle to a native object. Every instance method of the proxy passes
 * that handle, followed by its own arguments, to a matching native method, with no checks or state
 * kept on the Java side. The native object is released at most once, guarded by an atomic flag,
 * either by an explicit call to _djinni_private_destroy or from finalize. setTempFolder is static
 * and goes straight to native code without needing an instance.
 */
package com.dalneto.androidApp;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class AudioEngine {

    /**
     * Static and independent of any engine instance; the folder string is handed to native code
     * unchanged.
     */
    public static void setTempFolder(String tempFolder) {
        CppProxy.setTempFolder(tempFolder);
    }

    /**
     * The returned object is built by native code; the only concrete subclass shown is CppProxy,
     * whose constructor rejects a zero handle. The events object is passed to the native side
     * together with the buffer size and sample rate, and no Java code here calls it.
     */
    public static AudioEngine create(int framesPerBuffer, int sampleRate, AudioEngineEvents audioEngineEvents) {
        return CppProxy.create(framesPerBuffer, sampleRate, audioEngineEvents);
    }

    public abstract void onForeground();

    public abstract void onBackground();

    public abstract void start();

    public abstract void stop();

    public abstract void setMasterGain(float gain);

    public abstract void updatePlayerPoolFader(String poolId, int targetVolume, int duration);

    public abstract void pausePlayback(boolean isPaused);

    public abstract void addPlayer(String poolId, int index, String url, float volume);

    public abstract void startPlayer(String poolId, int index, int sampleOffset);

    public abstract void stopPlayer(String poolId, int index, int duration);

    public abstract void setSpatializerOn(boolean isOn);

    public abstract void changeSpatializerParam(String name, String poolId, float value);

    private static final class CppProxy extends AudioEngine {
        /**
         * Opaque handle to the native object, fixed at construction and passed as the first
         * argument of every native_ call.
         */
        private final long nativeRef;
        /**
         * Lets nativeDestroy run only once, even when destroy is called explicitly and again from
         * finalize, or from two threads at the same time.
         */
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef) {
            // A zero handle is refused, so every proxy that exists holds a nonzero handle.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        public static native void setTempFolder(String tempFolder);

        public static native AudioEngine create(int framesPerBuffer, int sampleRate, AudioEngineEvents audioEngineEvents);

        public void _djinni_private_destroy() {
            // getAndSet returns the old value atomically: the first caller sees false and releases
            // the native object, and every later caller sees true and does nothing.
            boolean destroyed = this.destroyed.getAndSet(true);
            if (!destroyed) nativeDestroy(this.nativeRef);
        }

        /**
         * Release path driven by garbage collection; if the object was already destroyed
         * explicitly, the flag turns this into a no-op, and super.finalize still runs afterwards.
         */
        protected void finalize() throws java.lang.Throwable {
            _djinni_private_destroy();
            super.finalize();
        }

        private native void nativeDestroy(long nativeRef);

        /**
         * This override and each one below follow the same pattern: nativeRef plus the method's
         * arguments go unchanged to the private native method with the native_ prefix, so any
         * behaviour or validation is up to the native side.
         */
        @Override
        public void onForeground() {
            native_onForeground(this.nativeRef);
        }

        private native void native_onForeground(long _nativeRef);

        @Override
        public void onBackground() {
            native_onBackground(this.nativeRef);
        }

        private native void native_onBackground(long _nativeRef);

        @Override
        public void start() {
            native_start(this.nativeRef);
        }

        private native void native_start(long _nativeRef);

        @Override
        public void stop() {
            native_stop(this.nativeRef);
        }

        private native void native_stop(long _nativeRef);

        @Override
        public void setMasterGain(float gain) {
            native_setMasterGain(this.nativeRef, gain);
        }

        private native void native_setMasterGain(long _nativeRef, float gain);

        @Override
        public void updatePlayerPoolFader(String poolId, int targetVolume, int duration) {
            native_updatePlayerPoolFader(this.nativeRef, poolId, targetVolume, duration);
        }

        private native void native_updatePlayerPoolFader(long _nativeRef, String poolId, int targetVolume, int duration);

        @Override
        public void pausePlayback(boolean isPaused) {
            native_pausePlayback(this.nativeRef, isPaused);
        }

        private native void native_pausePlayback(long _nativeRef, boolean isPaused);

        @Override
        public void addPlayer(String poolId, int index, String url, float volume) {
            native_addPlayer(this.nativeRef, poolId, index, url, volume);
        }

        private native void native_addPlayer(long _nativeRef, String poolId, int index, String url, float volume);

        @Override
        public void startPlayer(String poolId, int index, int sampleOffset) {
            native_startPlayer(this.nativeRef, poolId, index, sampleOffset);
        }

        private native void native_startPlayer(long _nativeRef, String poolId, int index, int sampleOffset);

        @Override
        public void stopPlayer(String poolId, int index, int duration) {
            native_stopPlayer(this.nativeRef, poolId, index, duration);
        }

        private native void native_stopPlayer(long _nativeRef, String poolId, int index, int duration);

        @Override
        public void setSpatializerOn(boolean isOn) {
            native_setSpatializerOn(this.nativeRef, isOn);
        }

        private native void native_setSpatializerOn(long _nativeRef, boolean isOn);

        @Override
        public void changeSpatializerParam(String name, String poolId, float value) {
            native_changeSpatializerParam(this.nativeRef, name, poolId, value);
        }

        private native void native_changeSpatializerParam(long _nativeRef, String name, String poolId, float value);
    }
}
