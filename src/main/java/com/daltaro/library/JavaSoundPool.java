package com.daltaro.library;

import android.media.SoundPool;

/**
 * The platform SoundPool as a SoundPoolInterface; each finished load is reported to the engine.
 */
public class JavaSoundPool extends SoundPool implements SoundPoolInterface {

    public JavaSoundPool(int maxStreams, int streamType, int srcQuality) {
        super(maxStreams, streamType, srcQuality);
    }

    public void setCompleteListener() {
        setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                @Override
                public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                    SoundEngine.nativeLoadCompleted(sampleId, status);
                }
            });
    }
}
