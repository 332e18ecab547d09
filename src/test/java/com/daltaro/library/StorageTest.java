/*
 * Checks RootActivity's save export and import on external storage, and StorageEngine's paths and
 * asset unpacking. Export and import report through an alert dialog posted to the main looper.
 * dialogAfter drains the looper and returns the latest dialog's title as the outcome, and file
 * contents are then compared on disk.
 */
package com.daltaro.library;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Environment;
import android.os.Looper;

import com.daltaro.Game;
import com.daltaro.basketball2.Basketball2Activity;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** Save game export and import on the SD card, storage paths, unpackData. */
@RunWith(RobolectricTestRunner.class)
public class StorageTest {
    /**
     * Runs the call, drains the looper so the posted dialog exists, and returns that dialog's
     * title.
     */
    private static String dialogAfter(Runnable engineCall) {
        engineCall.run();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        return shadowOf(d).getTitle().toString();
    }

    private static void write(File f, String s) throws Exception {
        Files.write(f.toPath(), s.getBytes());
    }

    private static String read(File f) throws Exception {
        return new String(Files.readAllBytes(f.toPath()));
    }

    @Test
    public void exportAndImportSaveGame() throws Exception {
        RootActivity a = Game.start(Basketball2Activity.class).get();
        File save = new File(a.getFilesDir(), ".basketball2.pref");
        File card = new File(Environment.getExternalStorageDirectory(), "save/basketball2.save");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // With no save file yet, both directions fail even though the card is mounted.
        assertEquals("Export Failed", dialogAfter(RootActivity::exportSaveGame));
        assertEquals("Import Failed", dialogAfter(RootActivity::importSaveGame));
        write(save, "level 3");
        // A save now exists but the card is removed, so export still fails.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        assertEquals("Export Failed", dialogAfter(RootActivity::exportSaveGame));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Export copies the internal pref file to save/basketball2.save on the card; the trailing
        // space is part of the title.
        assertEquals("Save exported on sdcard: /save/basketball2.save ", dialogAfter(RootActivity::exportSaveGame));
        assertEquals("level 3", read(card));
        // The internal save is changed, and import puts the card's copy back over it.
        write(save, "level 1");
        assertEquals("Import completed", dialogAfter(RootActivity::importSaveGame));
        assertEquals("level 3", read(save));
    }

    @Test
    public void pathsAndUnpackData() throws Exception {
        RootActivity a = Game.start(Basketball2Activity.class).get();
        // The internal path is the files directory as returned, while the external path ends with
        // a slash and exists after the call.
        assertEquals(a.getFilesDir().getAbsolutePath(), StorageEngine.getInternalStoragePath(a));
        String ext = StorageEngine.getExternalStoragePath(a);
        assertTrue(ext.endsWith("/Android/data/com.daltaro.basketball2/files/"));
        assertTrue(new File(ext).isDirectory());
        // Only some assets are unpacked: level.txt and hit.ogg appear, but music.mp3 and menu.json
        // do not.
        StorageEngine.unpackData(ext, a.getAssets());
        assertEquals("lvl", read(new File(ext, "level.txt")));
        assertEquals("ogg", read(new File(ext, "hit.ogg")));
        assertFalse(new File(ext, "music.mp3").exists());
        assertFalse(new File(ext, "menu.json").exists());
        // A target directory that does not exist makes unpackData throw a RuntimeException.
        try {
            StorageEngine.unpackData(ext + "none", a.getAssets());
            fail();
        } catch (RuntimeException expected) {
        }
    }
}
