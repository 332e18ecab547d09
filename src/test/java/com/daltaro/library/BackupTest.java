/*
 * Checks EMBackup's requests to the platform BackupManager and its one-shot restore marker. It
 * then runs EMBackupAgent.onBackup against a save file in the activity's files directory. The
 * engine's backupDone callback, recorded by Game, shows what the backup passes reported, including
 * one run on another thread while EMBackup.lock is held.
 */
package com.daltaro.library;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.backup.BackupDataOutput;
import android.app.backup.BackupManager;
import android.os.ParcelFileDescriptor;

import com.daltaro.Game;
import com.daltaro.basketball2.Basketball2Activity;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.BackupDataOutputFactory;
import org.robolectric.shadows.ShadowBackupManager;
import org.robolectric.shadows.ShadowLog;

/** Backup and restore requests, the restore marker, the backup agent and its lock. */
@RunWith(RobolectricTestRunner.class)
public class BackupTest {
    @Test
    public void requestsAndRestoreMarker() throws Exception {
        RootActivity a = Game.start(Basketball2Activity.class).get();
        ShadowBackupManager manager = shadowOf(new BackupManager(a));
        // Reads the count first because start-up may already have signalled a change; the check is
        // for exactly one more.
        int changes = manager.getDataChangedCount();
        EMBackup.requestBackup();
        assertEquals(changes + 1, manager.getDataChangedCount());
        EMBackup.requestRestore();
        // The restore request is observed only through the first BackupManager log entry.
        assertTrue(ShadowLog.getLogsForTag("BackupManager").get(0).msg.startsWith("requestRestore"));
        // With the .backupAgent.done marker present, checkRestore reports true once and false on
        // the next call, so the check consumes the marker.
        assertTrue(new File(a.getFilesDir(), ".backupAgent.done").createNewFile());
        assertTrue(EMBackup.checkRestore());
        assertFalse(EMBackup.checkRestore());
    }

    @Test
    public void agentBacksUpWhatTheEngineAcceptsUnlessLocked() throws Exception {
        RootActivity a = Game.start(Basketball2Activity.class).get();
        EMBackupAgent agent = Robolectric.setupBackupAgent(EMBackupAgent.class);
        File file = new File(a.getFilesDir(), ".backupAgent");
        // A real descriptor in the cache directory for the agent's new state; the old state passed
        // below is null.
        ParcelFileDescriptor state = ParcelFileDescriptor.open(new File(a.getCacheDir(), "state"),
                ParcelFileDescriptor.MODE_CREATE | ParcelFileDescriptor.MODE_READ_WRITE);
        BackupDataOutput data = BackupDataOutputFactory.newInstance();
        // An empty save and then a non-empty save are backed up in turn, before a third pass on
        // another thread with the lock held.
        Files.write(file.toPath(), new byte[0]);
        agent.onBackup(null, data, state);
        Files.write(file.toPath(), "save".getBytes());
        agent.onBackup(null, data, state);
        EMBackup.lock();
        try {
            Thread backup = new Thread(() -> {
                try {
                    // Wrapped because onBackup throws checked exceptions, which a Runnable lambda
                    // cannot declare.
                    agent.onBackup(null, data, state);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            });
            backup.start();
            backup.join();
        } finally {
            // Unlocked in finally so a failure cannot leave the static lock held for later tests.
            EMBackup.unlock();
        }
        // The three passes leave exactly two backupDone records, false then true.
        assertEquals(Arrays.asList("EMBackupAgent.backupDone(false)", "EMBackupAgent.backupDone(true)"),
                Game.calls("EMBackupAgent.backupDone"));
    }
}
