/*
 * Backup agent that saves and restores one file, .backupAgent in the app's files directory,
 * through a FileBackupHelper; native code in the loaded library validates the file and handles
 * what follows. A static ReentrantLock is shared with EMBackup.lock and unlock. onBackup and
 * onRestore only try the lock, so while game code holds it, that backup or restore is skipped, not
 * waited for. A backup is sent only if the native check accepts the file. A restore that yields a
 * valid file leaves a ".done" marker for EMBackup.checkRestore and then passes the file's path to
 * native code.
 */
package com.daltaro.library;

import android.app.backup.BackupAgentHelper;
import android.app.backup.BackupDataInput;
import android.app.backup.BackupDataOutput;
import android.app.backup.FileBackupHelper;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class EMBackupAgent extends BackupAgentHelper
{
    private static final String TAG = "daltaro-library";
    
    static {
        // The native methods below need this library, and loading it in the static initializer
        // makes it available whenever the system creates the agent.
        System.loadLibrary("basketball2"); 
    }
    
    private static Lock sLock = new ReentrantLock();

// Constants
    private static final String FILE_HELPER_NAME = "fileHelper";
    private static final int AGENT_VERSION = 1;
    private static final String APP_DATA_KEY = "alldata";
    /**
     * EMBackup builds the same path and the ".done" marker name from this constant.
     */
    public static final String FILENAME_BACKUP_AGENT = ".backupAgent";

// Attributes
    private String mDataToSave = "";

// Implementation
    @Override 
    public void onCreate()
    {
        // FileBackupHelper names files relative to the files directory, which matches the absolute
        // path that checkFile builds.
        FileBackupHelper fileHelper = new FileBackupHelper(this,FILENAME_BACKUP_AGENT);
        addHelper(FILE_HELPER_NAME, fileHelper); 
     }

    @Override
    public void onBackup(ParcelFileDescriptor oldState, BackupDataOutput data, ParcelFileDescriptor newState) throws IOException
    {
        Log.i(TAG,"onBackup tid:" + Thread.currentThread().getId());
        // tryLock returns at once. If game code holds the lock, this call backs nothing up and
        // reports nothing to native code.
        if (sLock.tryLock())
        {
            try
            {
                if(checkFile())
                {
                    super.onBackup(oldState, data, newState);
                    // The native side learns whether the file passed the check. On false,
                    // super.onBackup is skipped and nothing is written to data.
                    backupDone(true);
                }    
                else    
                {   
                    backupDone(false);
                }
            }
            finally
            {   
                sLock.unlock();
            }
        }
        else
        {
            Log.i(TAG, "onBackup delayed because backupAgent is locked");
        }
    }

    @Override
    public void onRestore(BackupDataInput data, int appVersionCode, ParcelFileDescriptor newState) throws IOException
    {
        Log.i(TAG,"onRestore from:"+appVersionCode+" tid:" + Thread.currentThread().getId());
        if (sLock.tryLock())
        {
            try
            {
                // The helper writes the restored file first, and the check below then validates
                // it. An invalid file gets no marker and no restorationDone call.
                super.onRestore(data, appVersionCode, newState);
                if(checkFile() == true)
                {
                    Log.i(TAG,"Valid file");
                    // Create a marker to flag restoration
                    File folder = getFilesDir();
                    String filename = folder.getAbsolutePath() + "/"+FILENAME_BACKUP_AGENT;
                    File restoreFileMarker = new File(filename+".done");
                    // createNewFile returns false without error if the marker already exists, so
                    // several restores before checkRestore leave just one marker.
                    restoreFileMarker.createNewFile();
                    
                    restorationDone(filename);
                }
            }
            finally
            {
                sLock.unlock();
            }
        }
        else
        {
            Log.i(TAG, "onRestore delayed because backupAgent is locked");
        }
    }

    private boolean checkFile()
    {      
        File folder = getFilesDir();
        // Creates a missing files directory before the path is handed to the native check.
        if (!folder.exists())
            folder.mkdir();
        String filename = folder.getAbsolutePath() + "/"+FILENAME_BACKUP_AGENT;
        return checkBackAgentFile(filename);
    }
    
    public static void lock()
    {
        // Unlike the agent's tryLock, this waits until a running backup or restore releases the
        // lock.
        sLock.lock();
    }
    
    public static void unlock()
    {
        sLock.unlock();
    }
    
    
    // Implemented in the native library
    public static native boolean checkBackAgentFile(String filename);
    /**
     * Called after each backup attempt that got the lock, with true only when the file passed the
     * check and went to the helper.
     */
    public static native void backupDone(boolean valid);
    /**
     * Receives the absolute path of a restored file, but only after that file passed the native
     * check.
     */
    public static native  void restorationDone(String filename);
}
