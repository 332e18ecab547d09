/*
 * Connects the game to Android's backup service through a single static instance that
 * createInstance sets up. Requests for a backup only tell BackupManager that data changed; the
 * save and restore themselves run in EMBackupAgent on a file in the activity's files directory.
 * After a valid restore, the agent leaves a ".done" marker next to that file, and checkRestore
 * consumes it. lock and unlock forward to the agent's lock so game code can keep the agent away
 * while it writes the file.
 */
package com.daltaro.library;

import android.app.Activity;
import android.app.backup.BackupManager;
import android.app.backup.RestoreObserver;
import android.util.Log;

import java.io.File;

public class EMBackup extends RestoreObserver
{
    private static final String TAG = "daltaro-library";
    private Activity mActivity;
    private BackupManager mBackupManager;
    
    /**
     * Null until createInstance runs. Until then, every static helper here does nothing or returns
     * an empty string or false.
     */
    private static EMBackup sInstance;
    public static void createInstance(Activity activity)
    {
        Log.i(TAG,"EMBackup::createInstance()");
        sInstance = new EMBackup(activity);
        // Marks data as changed right away, so a backup is scheduled each time an instance is
        // created.
        sInstance.mBackupManager.dataChanged();
    }
    
    public static EMBackup getInstance()
    {
        return sInstance;
    }
    
    EMBackup(Activity activity)
    {
        mActivity = activity;
        mBackupManager = new BackupManager(activity);
    }
    
    void internRequestRestore()
    {
        // Passes this object as the restore observer; the restored file itself arrives through
        // EMBackupAgent.onRestore.
        mBackupManager.requestRestore(this);
    }
    
    void internRequestBackup()
    {
        mBackupManager.dataChanged();
    }
    
    public static String getBackupFilePath()
    {
        // Stays empty when there is no instance or activity, so callers must treat "" as an
        // unknown path.
        String result = "";
        EMBackup instance = EMBackup.getInstance();
        if ((instance != null) && (instance.mActivity != null))
        {
            File folder = instance.mActivity.getFilesDir();
            // For example, if the files directory is /x/files, the result is
            // /x/files/.backupAgent.
            result = folder.getAbsolutePath() + "/" + EMBackupAgent.FILENAME_BACKUP_AGENT;
        }
        else
        {
            Log.e(TAG,"BackupFile path unknown");
        }
        return result;
    }
    
    public static void requestRestore()
    {
        EMBackup instance = EMBackup.getInstance();
        if (instance != null)
        {
            instance.internRequestRestore();
        }
    }
    
    public static void requestBackup()
    {
        EMBackup instance = EMBackup.getInstance();
        if (instance != null)
        {
            Log.i(TAG,"EMBackup::requestBackup()");
            instance.internRequestBackup();
        }
    }
    
    public static boolean checkRestore()
    {
        EMBackup instance = EMBackup.getInstance();
        if ((instance != null) && (instance.mActivity != null))
        {
            File folder = instance.mActivity.getFilesDir();
            String filename = folder.getAbsolutePath() + "/"+EMBackupAgent.FILENAME_BACKUP_AGENT+".done";
            File restoreFileMarker = new File(filename);
            if (restoreFileMarker.exists())
            {
                // Deleting the marker makes a true result one-shot: a second call returns false
                // until another restore writes a new marker.
                restoreFileMarker.delete();
                return true;
            }
        }
        return false;
    }
    
    public static void lock()
    {
        // Blocks until the agent is out of onBackup and onRestore. Each call needs a matching
        // unlock on the same thread, because the lock is a ReentrantLock.
        EMBackupAgent.lock();
    }

    public static void unlock()
    {
        EMBackupAgent.unlock();
    }
}
