package com.daltaro.library;

import android.app.Activity;

/**
 * Keeps the activity for the engine's Twitter calls.
 */
public class EMTwitter
{
	private static Activity sActivity;

	public static void init(Activity activity)
	{
		sActivity = activity;
	}
}
