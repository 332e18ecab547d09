package com.daltaro.library;

import android.app.Activity;

import com.facebook.android.Facebook;

/**
 * Holds the Facebook instance made for the app id; RootActivity.onActivityResult hands it the
 * authorize result.
 */
public class EMFacebook
{
	private static Activity sActivity;
	private static Facebook sFacebook = null;

	public static void init(Activity activity, String appId)
	{
		sActivity = activity;
		sFacebook = new Facebook(appId);
	}

	public static Facebook getFacebook()
	{
		return sFacebook;
	}
}
