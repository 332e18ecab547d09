package com.daltaro.library;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Unique id of the device, made once from the ANDROID_ID (or at random without one) and kept in
 * the preferences, so every call returns the same id.
 */
public class DeviceUuidFactory
{
	private static final String PREFS_FILE = "device_id";
	private static final String PREFS_DEVICE_ID = "device_id";

	private String mUuid;

	public DeviceUuidFactory(Context context)
	{
		SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
		mUuid = prefs.getString(PREFS_DEVICE_ID, null);
		if (mUuid == null)
		{
			String androidId = Utils.getAndroidID(context);
			mUuid = (androidId != null ? UUID.nameUUIDFromBytes(androidId.getBytes()) : UUID.randomUUID()).toString();
			prefs.edit().putString(PREFS_DEVICE_ID, mUuid).commit();
		}
	}

	public String getDeviceUuid()
	{
		return mUuid;
	}
}
