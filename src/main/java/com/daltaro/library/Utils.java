package com.daltaro.library;

import android.content.Context;
import android.provider.Settings;

public class Utils
{
	/**
	 * The device's ANDROID_ID, or null when the system has none.
	 */
	public static String getAndroidID(Context context)
	{
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}
}
