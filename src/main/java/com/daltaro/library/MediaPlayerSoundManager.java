/*
 * Provides SoundPoolInterface on top of MediaPlayerPool: a sound id is the index of its descriptor
 * in mAFDs, and play hands that descriptor and the volumes to the pool.
 */
package com.daltaro.library;

import android.content.res.AssetFileDescriptor;
import android.media.SoundPool;

import java.util.ArrayList;

public class MediaPlayerSoundManager implements SoundPoolInterface  {

    private static final String TAG = "daltaro-lib";

    private MediaPlayerPool pool;
    private RootActivity mActivity;
    private ArrayList<AssetFileDescriptor> mAFDs;
    private ArrayList<String> mFilePaths;
    SoundPool.OnLoadCompleteListener mListener;

    public MediaPlayerSoundManager(RootActivity activity, int maxStreams, int streamType, int srcQuality) {
        mActivity = activity;
        pool = new MediaPlayerPool(activity, streamType, maxStreams);
        mAFDs = new ArrayList<AssetFileDescriptor>();
        mFilePaths = new ArrayList<String>();
    }

    public void init() {
        release();
    }

    public void release() {
        pool.releaseAll();
        mAFDs.clear();
    }
    
    @Override
    public int load(AssetFileDescriptor afd, int priority) {
        mAFDs.add(afd);
        // Ids count up from 0 in load order; the first descriptor gets 0 and the second gets 1.
        return mAFDs.size() - 1;
    }

    public int load(String filepath, int priority) {
        mFilePaths.add(filepath);
        int sampleId = mFilePaths.size() - 1;
        // Completion is reported at once with status 0 and a null pool, so
        // setOnLoadCompleteListener must be called before this overload is used.
        mListener.onLoadComplete(null, sampleId, 0);
        return sampleId;
    }

    @Override
    public int play(int soundID, float leftVolume, float rightVolume, int priority, int loop, float rate) {
        // Returns the pool's 0 on start or -1 when no player is free or preparation fails;
        // priority, loop and rate are not passed on.
        return pool.playSound(mAFDs.get(soundID), leftVolume, rightVolume);
    }

    public void setOnLoadCompleteListener(SoundPool.OnLoadCompleteListener listener) {
        mListener = listener;
    }
}
