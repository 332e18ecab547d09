/*
 * Common load, play and release contract for SoundEngine, implemented by JavaSoundPool and
 * MediaPlayerSoundManager.
 */
package com.daltaro.library;

import android.content.res.AssetFileDescriptor;

public interface SoundPoolInterface  {

    public int load(AssetFileDescriptor afd, int priority);

    public int play(int soundID, float leftVolume, float rightVolume, int priority, int loop, float rate);

    public void release();

}
