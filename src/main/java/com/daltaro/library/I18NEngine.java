package com.daltaro.library;

import android.app.Activity;

/**
 * Locale of the device for the engine; attach must be called first.
 */
public class I18NEngine
{
	private static Activity sActivity;

	public static void attach(Activity activity)
	{
		sActivity = activity;
	}

	/**
	 * The locale of the activity's configuration, e.g. "en_US".
	 */
	public static String getLocale()
	{
		return sActivity.getResources().getConfiguration().locale.toString();
	}
}
