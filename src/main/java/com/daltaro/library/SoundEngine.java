/*
 * Static sound facade for native code. init picks a SoundPoolInterface implementation, falling
 * back to MediaPlayerSoundManager when the first pool class cannot be loaded, and creates one
 * MediaPlayer for music. loadSound caches ids by asset name, and play forwards them to the chosen
 * pool. Asset paths are reduced to their file name and looked up under data/ in the APK assets, so
 * "sounds/jump.ogg" opens "data/jump.ogg".
 */
package com.daltaro.library;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Vibrator;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Random;

public class SoundEngine {

    /**
     * Not final because init rewrites it on each call, choosing 2 or 6 streams before the pool is
     * built.
     */
    private static int MAX_STREAMS = 6;
    private static final String TAG = "daltaro-lib";

    /**
     * play only forwards to the pool while this is true; init sets it.
     */
    private static boolean sActive;
    public static SoundPoolInterface sSoundPool;
    private static MediaPlayer sMediaPlayer;
    /**
     * Maps asset names to pool ids; recreated empty on each init so no ids from a released pool
     * are reused.
     */
    private static HashMap<String, Integer> sSounds;
    private static Random sRandom;
    private static RootActivity sActivity;

    public static native void nativeLoadCompleted(int soundID, int status);

    /**
     * Each call clears the sound cache, and releases and recreates the pools and music player.
     */
    public static void init(RootActivity activity) {
        sRandom = new Random();
        sActivity = activity;

        sActive = true;
        sSounds = new HashMap<String, Integer>();

        // Fewer simultaneous streams on SGS2
        if(DeviceId.isSGS2()) {
            MAX_STREAMS = 2;
        } else {
            MAX_STREAMS = 6;
        }

        // Released and cleared first so that if the fallback constructor throws, no earlier pool
        // is left in place.
        if (sSoundPool != null) sSoundPool.release();
        sSoundPool = null;
        
        try {
            // The complete listener is installed before the pool is published in sSoundPool.
            JavaSoundPool soundPool = new JavaSoundPool(MAX_STREAMS, AudioManager.STREAM_MUSIC, 0);
            soundPool.setCompleteListener();
            sSoundPool = soundPool;
            Log.i(TAG, "Using Standard Java SoundPool");
        } catch(NoClassDefFoundError e) {
            sSoundPool = new MediaPlayerSoundManager(sActivity, MAX_STREAMS, AudioManager.STREAM_MUSIC, 0);
            Log.i(TAG, "Using Old Java 2.1 SoundPool");
        }

        if (sMediaPlayer != null) sMediaPlayer.release();
        // Any earlier music player is released before being replaced, so repeated init calls do
        // not keep several players alive.
        sMediaPlayer = new MediaPlayer();
    }

    public static AssetFileDescriptor getAFDFromPath(String path) {

        String assetName = new File(path).getName();
        String dataPath = "data/" + assetName;

        // Load the sound
        AssetManager assetManager = sActivity.getAssets();
        AssetFileDescriptor afd;
        try {
            afd = assetManager.openFd(dataPath);
        } catch (IOException e) {
            // A missing asset yields null, which loadSound turns into id -1.
            return null;
        }
        return afd;
    }

    public static int loadSoundJavaSoundPool(AssetFileDescriptor afd) {
        // Goes straight to the pool, so it neither checks the cache nor records the id.
        return sSoundPool.load(afd,1);
    }

    public static int loadSound(String assetName) {
        // Stays -1 when init has not run or the asset cannot be opened; failures are not cached,
        // so a later call tries again.
        int result = -1;
        if(sSoundPool == null) {
            Log.e(TAG, "Please call init before loadSound");
        } else if(sSounds.containsKey(assetName)) {
            // We already loaded this sound, just return its id
            result = sSounds.get(assetName);
        } else {
            AssetFileDescriptor afd = getAFDFromPath(assetName);
            if(afd == null) {
                Log.e(TAG, "Error loading sound: " + assetName);
            } else {
                result = sSoundPool.load(afd,1);
                // The cached id is whatever the pool returned, so later calls with the same name
                // skip reopening the asset.
                sSounds.put(assetName, result);
            }
        }

        return result;
    }

    public static int play(int sound, float leftVolume, float rightVolume, int loop, float rate) {

        // Lets ids from failed loads (-1) pass through without touching the pool.
        if(sound == -1) {
            return -1;
        }

        int streamId = -1;
        
        if(sSoundPool == null) {
            Log.e(TAG, "Please call init before loadSound");
        } else if(sActive) {
            // Priority is always 1; the result is the pool's stream id, or -1 when the pool
            // refuses.
            streamId = sSoundPool.play(sound, leftVolume, rightVolume, 1, loop, rate);
        }

        return streamId;
    }

    public static int playMusic(String assetName) {

        if(sMediaPlayer == null) {
            Log.e(TAG, "Please call init before playMusic");
            // Returns 0 without playing anything when init has not run.
            return 0;
        }

        // Load the sound
        String dataPath = "data/" + new File(assetName).getName();
        AssetManager assetManager = sActivity.getAssets();
        AssetFileDescriptor afd;
        try {
            afd = assetManager.openFd(dataPath);
        } catch (IOException e) {
            Log.e(TAG, "Exception during loading music: " + dataPath);
            return -1;
        }
        try {
            sMediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            // The descriptor is closed right after the data source is set and before prepare.
            afd.close();
            sMediaPlayer.prepare();
        } catch (IllegalStateException e1) {
            Log.e(TAG, "Exception during loading music: " + dataPath);
            // Closing here can throw IOException, which is ignored so the method still returns -1.
            try { afd.close(); } catch (IOException e2) { }
            return -1;
        } catch (IOException e) {
            Log.e(TAG, "Exception during loading music: " + dataPath);
            return -1;
        }

        Log.d(TAG, "Play music: " + dataPath);

        // Play it
        sMediaPlayer.start();
        // Looping is switched on after start, so the track repeats until pauseMusic or stopMusic.
        sMediaPlayer.setLooping(true);
        return 0;
    }

    
    public static boolean isMusicPlaying() {
        return sMediaPlayer.isPlaying();
    }

    public static void pauseMusic() {
        sMediaPlayer.pause();
    }

    public static void resumeMusic() {
        sMediaPlayer.start();
    }

    public static void stopMusic() {
        // stop followed by reset returns the player to its idle state, where playMusic can set a
        // new data source.
        sMediaPlayer.stop();
        sMediaPlayer.reset();
    }

    public static void deviceVibrate(int milliseconds) {
        Vibrator v = (Vibrator) sActivity.getSystemService(Context.VIBRATOR_SERVICE);
        Log.d(TAG, "Vibrate: " + milliseconds + "ms");
        // The duration is passed to the vibrator as milliseconds.
        v.vibrate(milliseconds);
    }

}
