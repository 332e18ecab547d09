package com.daltaro.library.inapp;

/**
 * A game product id and the Samsung item id it is sold under.
 */
public class SamsungId {
	public String mId;
	public String mSamsungId;

	public SamsungId(String id, String samsungId) {
		mId = id;
		mSamsungId = samsungId;
	}
}
