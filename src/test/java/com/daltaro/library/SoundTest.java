/*
 * Exercises SoundEngine's static API over two back ends. The default JavaSoundPool serves effects,
 * with music played through separate calls. MediaPlayerSoundManager hands out media players for
 * samples and gets them back when playback ends or fails. Load completion reaches the engine as a
 * recorded call, and vibration shows up as shadow state. Playback timing comes from
 * ShadowMediaPlayer, which setup gives one-second media.
 */
package com.daltaro.library;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.Vibrator;

import com.daltaro.Game;
import com.daltaro.basketball2.Basketball2Activity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Sound effects, load completion, music, vibrate; the MediaPlayer back end. */
@RunWith(RobolectricTestRunner.class)
public class SoundTest {
    private RootActivity a;

    @Before
    public void start() {
        a = Game.start(Basketball2Activity.class).get();
        // Every source reports a 1000 ms duration, which lets idleFor(2 s) finish playback in the
        // second test.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    @Test
    public void effectsMusicAndVibrate() {
        int id = SoundEngine.loadSound("fx/hit.ogg");
        assertNotEquals(-1, id);
        // Loading the same path again gives the same id; a missing asset gives -1.
        assertEquals(id, SoundEngine.loadSound("fx/hit.ogg"));
        assertEquals(-1, SoundEngine.loadSound("fx/none.ogg"));
        // Playing id -1 returns -1 rather than throwing.
        assertEquals(-1, SoundEngine.play(-1, 1, 1, 0, 1));
        assertNotEquals(-1, SoundEngine.play(id, 1, 1, 0, 1));
        JavaSoundPool pool = (JavaSoundPool) SoundEngine.sSoundPool;
        // The pool is loaded directly and its shadow told the path finished. That must produce
        // exactly one nativeLoadCompleted with the sample id and status 0.
        int sample = pool.load("data/hit.ogg", 1);
        shadowOf(pool).notifyPathLoaded("data/hit.ogg", true);
        assertEquals(Arrays.asList("SoundEngine.nativeLoadCompleted(" + sample + ", 0)"), Game.calls("SoundEngine."));

        assertEquals(0, SoundEngine.playMusic("music/music.mp3"));
        assertTrue(SoundEngine.isMusicPlaying());
        SoundEngine.pauseMusic();
        assertFalse(SoundEngine.isMusicPlaying());
        SoundEngine.resumeMusic();
        assertTrue(SoundEngine.isMusicPlaying());
        SoundEngine.stopMusic();
        assertFalse(SoundEngine.isMusicPlaying());
        // A missing music file returns -1.
        assertEquals(-1, SoundEngine.playMusic("music/none.mp3"));

        SoundEngine.deviceVibrate(40);
        assertEquals(40, shadowOf((Vibrator) a.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
    }

    @Test
    public void mediaPlayerBackEnd() {
        List<MediaPlayer> players = new ArrayList<MediaPlayer>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        SoundEngine.sSoundPool = new MediaPlayerSoundManager(a, 2, 3, 0);
        // Ids follow load order, 0 then 1, and reloading a path returns its existing id.
        assertEquals(0, SoundEngine.loadSound("hit.ogg"));
        assertEquals(1, SoundEngine.loadSound("music.mp3"));
        assertEquals(0, SoundEngine.loadSound("hit.ogg"));
        assertEquals(0, SoundEngine.play(0, 1, 1, 0, 1));
        assertEquals(0, SoundEngine.play(1, 1, 1, 0, 1));
        // No player for sample 0 is free while the first play is still running, so this returns
        // -1.
        assertEquals(-1, SoundEngine.play(0, 1, 1, 0, 1));
        // Two seconds outlast the one-second media, so finished playback frees the players.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(0, SoundEngine.play(1, 1, 1, 0, 1));
        // A playback error hands the player back once, so it is not given out twice.
        for (MediaPlayer p : players) {
            // Only players still playing get an error. Afterwards each sample plays once more, and
            // a second play of sample 0 fails again.
            if (p.isPlaying()) shadowOf(p).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
        assertEquals(0, SoundEngine.play(0, 1, 1, 0, 1));
        assertEquals(0, SoundEngine.play(1, 1, 1, 0, 1));
        assertEquals(-1, SoundEngine.play(0, 1, 1, 0, 1));
    }
}
