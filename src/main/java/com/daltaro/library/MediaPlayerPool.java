package com.daltaro.library;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Fixed set of MediaPlayers, at most poolSize sounds at once. A player moves to inUsePool while
 * playing and returns on completion or error.
 */
public class MediaPlayerPool {

    private static final String TAG = "daltaro-lib";
    
    private Context context;
    private ArrayList<MediaPlayer> freePool;
    private ArrayList<MediaPlayer> inUsePool;
    private int streamType;

    public MediaPlayerPool(Context context, int streamType, int poolSize) {
        this.context = context;
        this.streamType = streamType;
        this.freePool = new ArrayList<MediaPlayer>();
        this.inUsePool = new ArrayList<MediaPlayer>();
        for(int i=0; i<poolSize; i++)
        {
            this.freePool.add(this.createMediaPlayer());
        }
    }

    /**
     * Returns 0 once playback starts. Returns -1 when no player is free or the source cannot be
     * set or prepared.
     */
    public int playSound(AssetFileDescriptor afd, float leftVolume, float rightVolume) {

        if(freePool.size() == 0) {
            Log.w(TAG, "There is no more free MediaPlayer in the pool");
            return -1;
        }

        // Get the first free MediaPlayer
        MediaPlayer mp = freePool.get(0);

        // Reset it before setting a new data source
        mp.reset();

        mp.setVolume(leftVolume, rightVolume);
        // Failures below return before the move to inUsePool, so the player stays free for the
        // next call.
        try {
            mp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            // prepare() is synchronous, so the caller's thread waits until the sound is ready.
            mp.prepare();
        } catch (IllegalStateException e1) {
            Log.e(TAG, "Exception during playing sound: " + e1.toString());
            return -1;
        } catch (IOException e) {
            Log.e(TAG, "Exception during playing sound: " + e.toString());
            return -1;
        }

        // Declare the MediaPLayer as busy!
        freePool.remove(mp);
        inUsePool.add(mp);

        // Play the sound
        mp.start();
        return 0;
    }

    /**
     * Releases every player, busy or free.
     */
    public void releaseAll() {
        for(int i=0; i<inUsePool.size(); i++) {
            inUsePool.get(i).release();
        }
        for(int i=0; i<freePool.size(); i++) {
            freePool.get(i).release();
        }
    }

    /**
     * Both listeners reset the player and hand it back, so a finished or failed sound frees its
     * slot.
     */
    private MediaPlayer createMediaPlayer() {
        
        MediaPlayer mp = new MediaPlayer();

        // Install a listener to return the MediaPlayer to the pool when it has finished
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    mediaPlayer.reset();
                    returnToPool(mediaPlayer);
                }
            });

        // Install a listener to return the MediaPlayer to the pool on error
        mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                    mediaPlayer.reset();
                    returnToPool(mediaPlayer);
                    // Handled, so the completion listener does not hand the player back a second time.
                    return true;
                }
            });

        mp.setAudioStreamType(this.streamType);
        return mp;
    }

    /**
     * Called from player callbacks, not from playSound().
     */
    private void returnToPool(MediaPlayer player) {
        inUsePool.remove(player);
        freePool.add(player);
    }
}
