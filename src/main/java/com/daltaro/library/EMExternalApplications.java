package com.daltaro.library;

import android.app.Activity;

/**
 * Keeps the activity for the engine's calls to other applications.
 */
public class EMExternalApplications
{
	private static Activity sActivity;

	public static void attach(Activity activity)
	{
		sActivity = activity;
	}
}
