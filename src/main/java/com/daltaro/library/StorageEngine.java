/*
 * Moves app data between Android storage locations. It resolves the internal files directory and
 * an app folder on external storage. Export and import copy one preferences file between internal
 * storage and a save folder at the external root. Both first check that external storage is
 * writable, name the backup with getApplicationName and copy bytes in 4096-byte chunks. unpackData
 * extracts bundled assets into an existing directory, and no state is kept between calls.
 */
package com.daltaro.library;

import android.app.Activity;
import android.content.res.AssetManager;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StorageEngine
{
	private static final String TAG = "daltaro-lib";
	/**
	 * Creates the internal files directory if it is missing and returns its absolute path, so
	 * callers can write into it right away.
	 */
	public static String getInternalStoragePath(Activity activity)
	{
		if (activity.getFilesDir() == null)
		{
			Log.e(TAG, "error, getFilesDir is null");
		}
		if (!activity.getFilesDir().exists())
			activity.getFilesDir().mkdir();
		return activity.getFilesDir().getAbsolutePath();
	}
	/**
	 * Checks if external storage is available for read and write.
	 * 
	 */
	public static boolean isExternalStorageAvailableAndWritable()
	{
		String state = Environment.getExternalStorageState();

		boolean mExternalStorageWriteable = false;
		boolean mExternalStorageAvailable = false;

		if (Environment.MEDIA_MOUNTED.equals(state))
		{
			// We can read and write the media
			mExternalStorageAvailable = mExternalStorageWriteable = true;
		}
		else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state))
		{
			// We can only read the media
			mExternalStorageAvailable = true;
			mExternalStorageWriteable = false;
		}
		else
		{
			// Something else is wrong. It may be one of many other states, but
			// all we need
			// to know is we can neither read nor write
			mExternalStorageAvailable = mExternalStorageWriteable = false;
		}

		// Only MEDIA_MOUNTED gives true; a read-only mount sets available but not writable, so it
		// also gives false.
		return mExternalStorageAvailable && mExternalStorageWriteable;
	}

	public static String getExternalStoragePath(Activity activity)
	{
        File rootFileExternal = Environment.getExternalStorageDirectory();
		// The result is external root + /Android/data/<package>/files/ with a trailing slash, so
		// callers can append a file name directly.
		String path = rootFileExternal.getAbsolutePath() + "/Android/data/" + activity.getPackageName() + "/files/"; 
		
		File dir = new File(path); 
		if (dir.exists())
		{
			// A regular file at this path cannot hold data files, so it is raised as a
			// RuntimeException.
			if (dir.isDirectory() == false)
			{
				throw new RuntimeException("Directory  " + dir.getAbsolutePath() + "exists but it is not a directory");
			}
		}
		else
		{
			// mkdirs also creates missing parent folders; its result is not acted on and the path
			// is returned either way.
			if (dir.mkdirs() == false)
			{
			}
		}
		
		
		return path;
		
	}

	public static boolean exportSavegameOnSdcard(Activity activity)
	{
		if (isExternalStorageAvailableAndWritable() == false)
		{
			Log.e(TAG, "Sdcard unavailable");
			return false;
		}
		String path;

		File rootFileExternal = Environment.getExternalStorageDirectory();
		// The save folder sits directly under the external root; mkdir below creates only this
		// last level.
		path = rootFileExternal.getAbsolutePath() + "/save/";
		
		File dir = new File(path);
		if (!dir.exists())
		{
			dir.mkdir();
		}
		
		if (dir.exists() == false || dir.isDirectory() == false)
		{
			Log.e(TAG, "save is not a directory");
			return false;
		}
		if (activity.getFilesDir() == null)
		{
			Log.e(TAG, "no intern filesDir");
			return false;
		}
		// The source is the hidden preferences file in the internal files directory; if it is
		// absent the export returns false.
		String srcStringPath = activity.getFilesDir().getAbsolutePath()
				+ "/.basketball2.pref";
		File src = new File(srcStringPath);

		if (src.exists() == false || src.isFile() == false)
		{
			Log.e(TAG, "no intern filesDir");
			return false;
		}
		InputStream in;
		try
		{
			in = new FileInputStream(src);
			// The target name comes from getApplicationName, e.g. package com.daltaro.game gives
			// game.save; an existing file is overwritten.
			OutputStream out = new FileOutputStream(path + "/"
					+ getApplicationName(activity) + ".save");
			int size;
			byte[] buf = new byte[4096];
			// read returns -1 at end of stream, which ends the loop; each pass writes only the
			// bytes actually read.
			while ((size = in.read(buf)) > 0)
			{
				out.write(buf, 0, size);
			}
			out.flush();
			out.close();
			in.close();

			return true;
		}
		catch (IOException e)
		{
			Log.e(TAG, "cannot copy savegame file");
		}

		return false;
	}

	public static boolean importSavegameOnSdcard(Activity activity)
	{
		if (isExternalStorageAvailableAndWritable() == false)
		{
			Log.e(TAG, "Sdcard unavailable");
			return false;
		}
		String path;

		File rootFileExternal = Environment.getExternalStorageDirectory();
		// Uses the same folder and name rule as the export, so a file written by
		// exportSavegameOnSdcard is found here.
		path = rootFileExternal.getAbsolutePath() + "/save/"
				+ getApplicationName(activity) + ".save";
		File srcFile = new File(path);
		
		// This only rejects a path that exists but is not a regular file; if nothing exists there,
		// the FileInputStream below throws FileNotFoundException, which the catch turns into
		// false.
		if (srcFile.exists() && srcFile.isFile() == false)
		{
			Log.e(TAG, "no file /sdcard/" + getApplicationName(activity)
					+ ".save");
			return false;
		}
		if (activity.getFilesDir() == null)
		{
			Log.e(TAG, "no intern filesDir");
			return false;
		}

		if (activity.getFilesDir().exists() == false)
		{
			activity.getFilesDir().mkdir();
		}
		String dstStringPath = activity.getFilesDir().getAbsolutePath()
				+ "/.basketball2.pref";

		InputStream in;
		try
		{
			in = new FileInputStream(srcFile);
			OutputStream out = new FileOutputStream(dstStringPath);
			int size;
			byte[] buf = new byte[4096];
			while ((size = in.read(buf)) > 0)
			{
				out.write(buf, 0, size);
			}
			out.flush();
			out.close();
			in.close();

			return true;
		}
		catch (IOException e)
		{
			Log.e(TAG, "cannot copy savegame file");
		}

		return false;
	}

	public static String getApplicationName(Activity activity)
	{
		// Removes every occurrence of com.daltaro., e.g. com.daltaro.game becomes game; a package
		// without it is returned unchanged.
		String name = activity.getPackageName().replace("com.daltaro.", "");

		Log.i(TAG, name);
		
		return name;
	}

	public static void unpackData(String dstDirectory, AssetManager assetManager)
	{
		File dir = new File(dstDirectory);
		// The target must already exist as a directory; this method does not create it.
		if (dir.exists() == false || dir.isDirectory() == false)
		{
			throw new RuntimeException("Invalid directory to unpack data");
		}
		
		try
		{
			// Only direct entries of the data asset folder are listed; each kept entry is copied
			// to dstDirectory under the same name, overwriting any existing file.
			String files[] = assetManager.list("data");
			for (String filename : files)
			{
				// Skip files with these extensions, unpack the others
				if (filename.endsWith(".mp3") || filename.endsWith(".png") || filename.endsWith(".jpg")
					|| filename.endsWith(".json") || filename.endsWith(".mat") || filename.endsWith(".pvr")
					|| filename.endsWith("pkm"))
					continue;
					
				InputStream in = assetManager.open("data/" + filename);
				
				String dataFileTarget = dstDirectory + "/" + filename;
				new File(dataFileTarget);
				OutputStream out = new FileOutputStream(dataFileTarget);
				int size;
				byte[] buf = new byte[4096];
				while ((size = in.read(buf)) > 0)
				{
					out.write(buf, 0, size);
				}
				out.flush();
				out.close();
				in.close();
			}
		}
		catch (IOException e)
		{
			// Any IO failure stops the loop, so entries after the failing one are not unpacked.
			throw new RuntimeException("Cannot unpack data. Is there space available on External Storage ?");
		}
	}
}
