/*
 * Reports device details as strings, from Build constants, the display metrics of the activity
 * given to attach, and text read from /proc and /sys files. The file readers return "unknown" or
 * "Unavailable" when the file cannot be read or no line matches, and the display and unique-ID
 * methods need attach to have run first.
 */
package com.daltaro.library;

import android.app.Activity;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EMSystemInformation 
{

	private static final String TAG = "daltaro-lib";
	private static Activity sActivity;
	
	public static void attach(Activity activity)
	{
		sActivity = activity;
	}
	
	
	public static String getSysInfoSDK()
	{
		String res;
		// Covers only API levels 3 to 9; e.g. level 9 gives "Android 2.3" and any level outside
		// that range gives "Android unknown".
		switch(Build.VERSION.SDK_INT)
		{
		case 9: res = "Android 2.3"; break;
		case 8: res = "Android 2.2"; break;
		case 7: res = "Android 2.1"; break;
		case 6: res = "Android 2.0.1";break;
		case 5: res = "Android 2.0"; break;
		case 4: res = "Android 1.6"; break;
		case 3: res = "Android 1.5"; break;
		default: res = "Android unknown";
		}
		return res;
	}
	
	public static String getUniqueID()
	{
		String id;
		// Any exception from the UUID factory is printed and turns into an empty string.
		try {id = new DeviceUuidFactory(sActivity).getDeviceUuid();}
		catch (Exception ex) {ex.printStackTrace(); id = "";}
		return id;
	}
	
	public static String getSysInfoID()
	{
		return Build.ID;
	}
	public static String getSysInfoOsName()
	{
		// Fixed string; the kernel release comes from getSysInfoOsVersion instead.
		return "Linux";
	}
	public static String getSysInfoOsVersion()
	{
		return getFormattedKernelVersion();
	}
	public static String getSysInfoModel()
	{
		return Build.MODEL;
	}
	public static String getSysInfoProduct()
	{
		return Build.PRODUCT;
	}
	public static String getSysInfoBoard()
	{
		return Build.BOARD;
	}
	public static String getSysInfoBrand()
	{
		return Build.BRAND;
	}
	public static String getSysInfoCpuName()
	{
		// Reports the primary ABI string rather than a processor name.
		return Build.CPU_ABI;
	}
	public static String getSysInfoMaxFreq()
	{
		String result = "";
        try{
    		// The file holds the frequency in kHz; dividing by 1000 gives MHz, e.g. 1200000
    		// becomes "1200Mhz". If the read fails or the file is empty, the result is "unknown".
    		BufferedReader br = new BufferedReader(new FileReader("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq"), 256);
    		try{ result = br.readLine(); }
    		finally{br.close();}
        }
        catch (IOException e) {e.printStackTrace();}
        if (result == null || result.length() == 0) return "unknown";
        long freq = Long.parseLong(result)/1000;
		return freq + "Mhz";
	}
	public static String getSysInfoMinFreq()
	{
		String result = "";
        try{
    		BufferedReader br = new BufferedReader(new FileReader("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_min_freq"), 256);
    		try{ result = br.readLine(); }
    		finally{br.close();}
        }
        catch (IOException e) {e.printStackTrace();}
        if (result == null || result.length() == 0) return "unknown";
        // Same kHz to MHz conversion as the maximum, with integer division dropping any remainder,
        // e.g. 245760 gives "245Mhz".
        long freq = Long.parseLong(result)/1000;
		return freq + "Mhz";
	}
	/**
	 * Tests cpu3, cpu2, cpu1 in that order and returns one more than the index of the first
	 * existing directory, so the answer never exceeds 4; if none exist it returns "1".
	 */
	public static String getSysInfoNbCore()
	{	
		File f = new File("/sys/devices/system/cpu/cpu3");
		if (f.exists() && f.isDirectory()) return "4";
		
		f = new File("/sys/devices/system/cpu/cpu2");
		if (f.exists() && f.isDirectory()) return "3";
		
		f = new File("/sys/devices/system/cpu/cpu1");
		if (f.exists() && f.isDirectory()) return "2";
		
		return "1";
	}
	public static String getSysInfoArch()
	{
		try
		{
			BufferedReader br = new BufferedReader(new FileReader("/proc/cpuinfo"), 512);
			try
			{
				String strLine = null;
				while ((strLine = br.readLine()) != null)
				{
					// Returns the rest of the first matching line, e.g. "CPU architecture: 7"
					// gives "7".
					if( strLine.contains("CPU architecture: ")) return strLine.replace("CPU architecture: ", "");
				}		
			} 
			finally {br.close();}
		} 
		catch (IOException e) {e.printStackTrace();}
		return "unknown";
	}
	
	public static String getSysInfoBogoMips()
	{
		try
		{
			BufferedReader br = new BufferedReader(new FileReader("/proc/cpuinfo"), 512);
			try
			{
				String strLine = null;
				while ((strLine = br.readLine()) != null)
				{
					// The greedy first group makes the split fall on the last colon, so a line
					// such as BogoMIPS, a tab, then ": 996.14" returns " 996.14" with its leading
					// space kept.
					String BMips = "BogoMIPS(.*):(.*)";
					Pattern p = Pattern.compile(BMips);
					Matcher m = p.matcher(strLine);
					if (m.find()) return m.group(2);
				}
			} 
			finally {br.close();}
		} 
		catch (IOException e) {e.printStackTrace();}
		return "unknown";
	}
	public static String getSysInfoMem()
	{
		try
		{
			BufferedReader br = new BufferedReader(new FileReader("/proc/meminfo"), 1024);
			try
			{
				String strLine = null;
				while ((strLine = br.readLine()) != null)
				{
					String MTotal = "MemTotal(.*):(.*)";
					Pattern p = Pattern.compile(MTotal);
					Matcher m = p.matcher(strLine);
					if (m.find())
					{
						// Spaces and the unit are stripped before parsing, e.g. "MemTotal:
						// 1024000 kB" gives 1024000 / 1024 = 1000, returned as "1000 Mo".
						String result = m.group(2).replace(" ", "").replace("kB", "");
						long mem = (Long.parseLong(result))/1024;
						return mem + " Mo";
					}
				}
			} 
			finally {br.close();}
		} 
		catch (IOException e) {e.printStackTrace();}
		return "unknown";
	}
	public static String getSysInfoFreeMem()
	{
		try
		{
			BufferedReader br = new BufferedReader(new FileReader("/proc/meminfo"), 1024);
			try
			{
				String strLine = null;
				while ((strLine = br.readLine()) != null)
				{
					String MFree = "MemFree(.*):(.*)";
					Pattern p = Pattern.compile(MFree);
					Matcher m = p.matcher(strLine);
					if (m.find())
					{
						// Same parsing as getSysInfoMem, applied to the first MemFree line;
						// integer division drops the remainder, so 1500 kB gives "1 Mo".
						String result = m.group(2).replace(" ", "").replace("kB", "");
						long mem = (Long.parseLong(result))/1024;
						return mem + " Mo";
					}
				}
			} 
			finally {br.close();}
		} 
		catch (IOException e) {e.printStackTrace();}
		return "unknown";
	}	
	public static String getSysInfoWidth()
	{
		DisplayMetrics dM = new DisplayMetrics();
		// Needs attach to have stored an activity; the metrics are those of the default display.
		sActivity.getWindowManager().getDefaultDisplay().getMetrics(dM);
		return dM.widthPixels + "px";
	}
	public static String getSysInfoHeight()
	{
		DisplayMetrics dM = new DisplayMetrics();
		sActivity.getWindowManager().getDefaultDisplay().getMetrics(dM);
		return dM.heightPixels + "px";
	}	
	
	public static String getSysInfoDisplaySize()
	{
		DisplayMetrics dM = new DisplayMetrics();
		sActivity.getWindowManager().getDefaultDisplay().getMetrics(dM);
		DecimalFormat dF =(DecimalFormat) DecimalFormat.getInstance();
		// Formats density and both dpi values to two decimals in the default locale, e.g. density
		// 1.5 and 240 dpi give "1.50(240.00|240.00)"; grouping and decimal separators follow that
		// locale.
		dF.applyPattern("#,##0.00");
		return dF.format(dM.density)+"("+dF.format(dM.xdpi)+"|"+dF.format(dM.ydpi)+")";
	}
	
	private static String getFormattedKernelVersion()
	{
		String procVersionStr;

		try {
			BufferedReader reader = new BufferedReader(new FileReader("/proc/version"), 256);
			try {
				procVersionStr = reader.readLine();
			} 
			finally {reader.close();}

			final String PROC_VERSION_REGEX =
					"\\w+\\s+" + /* ignore: Linux */
							"\\w+\\s+" + /* ignore: version */
							"([^\\s]+)\\s+" + /* group 1: 2.6.22-omap1 */
							"\\(([^\\s@]+(?:@[^\\s.]+)?)[^)]*\\)\\s+" + /* group 2: (xxxxxx@xxxxx.constant) */
							"\\((?:[^(]*\\([^)]*\\))?[^)]*\\)\\s+" + /* ignore: (gcc ..) */
							"([^\\s]+)\\s+" + /* group 3: #26 */
							"(?:PREEMPT\\s+)?" + /* ignore: PREEMPT (optional) */
							"(.+)"; /* group 4: date */

			Pattern p = Pattern.compile(PROC_VERSION_REGEX);
			// The pattern must match the whole first line of /proc/version, since matches() is
			// used rather than find().
			Matcher m = p.matcher(procVersionStr);

			if (!m.matches()) 
			{
				Log.e(TAG, "Regex did not match on /proc/version: " + procVersionStr);
				return "Unavailable";
			} 
			else if (m.groupCount() < 4) 
			{
				Log.e(TAG, "Regex match on /proc/version only returned " + m.groupCount()
						+ " groups");
				return "Unavailable";
			} 
			else 
			{
				// Only the kernel release in group 1 is returned; the other groups are matched but
				// ignored.
				return (new StringBuilder(m.group(1)).toString());
			}
		} catch (IOException e) 
		{
			Log.e(TAG,
					"IO Exception when getting kernel version for Device Info screen",
					e);

			return "Unavailable";
		}
	}

}
