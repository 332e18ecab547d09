/*
 * Bridges the Plasma purchase library to the same native callbacks used by the other billing
 * bridge. initPlasma builds the singleton, sets it as the library's listener and starts the
 * transaction counter at 1. It then asks for the item list at once, and the successful reply is
 * what reports billing as supported. addSamsungId fills a list that maps game item ids to store
 * ids in both directions. Requests translate outgoing ids, while callbacks translate incoming ones
 * and drop unknown items with a log line.
 */
package com.daltaro.library.inapp;

import android.util.Log;

import com.daltaro.library.RootActivity;
import com.samsungapps.plasma.ItemInformation;
import com.samsungapps.plasma.Plasma;
import com.samsungapps.plasma.PlasmaListener;
import com.samsungapps.plasma.PurchasedItemInformation;

import java.util.ArrayList;

public class EMInAppSamsung implements PlasmaListener {

	public static native void nativeOnBillingSupported(boolean supported);
	public static native void nativeOnPurchaseResponse(String productId, int responseCode);
	public static native void nativeRestoreTransactionsResponse();
	public static native void nativeRestoreTransactionsError();
	public static native void nativeOnPurchaseStateChange(String itemId, int quantity, int state);
	
	private Plasma _Plasma;
	private static EMInAppSamsung sInstance;
	
	private static RootActivity sActivity = null;
	
	private static final String TAG = "daltaro-lib";
	
	private int _TransactionId;
	
	private ArrayList<SamsungId> _SamsungIds;
	
	public static void initPlasma(RootActivity activity, String groupId) {
		sActivity = activity;
		sInstance = new EMInAppSamsung();
		sInstance._Plasma = new Plasma(groupId, activity);
		sInstance._Plasma.setDeveloperFlag(0);
		sInstance._Plasma.setPlasmaListener(sInstance);
		
		sInstance._TransactionId = 1;
		
		sInstance._SamsungIds = new ArrayList<SamsungId>();
		
		requestIsBillingSupported();
	}

	/**
	 * Only valid after initPlasma, since it adds to the instance's list; pairs are appended
	 * without a duplicate check, and lookups return the first match.
	 */
	public static void addSamsungId(String id, String sid) {
		SamsungId samsungId = new SamsungId(id, sid);
		sInstance._SamsungIds.add(samsungId);
	}	
	
	public static void requestIsBillingSupported()
	{
		if (sInstance != null && sInstance._Plasma != null) {
			Log.i(TAG, "requestIsBillingSupported Called");
			sActivity.runOnUiThread(new Runnable() {
		     public void run() {
		    	 // Requests run on the UI thread, so each one uses the current transaction id and
		    	 // then increments it in order.
		    	 sInstance._Plasma.requestItemInformationList(sInstance._TransactionId,
		    			 1,
		    			 100);
		    	 sInstance._TransactionId++;
		 		 	}	
			});
		}
	}
	
	public static void requestPurchase(final String itemId)
	{
		if (sInstance != null && sInstance._Plasma != null) {
			Log.i(TAG, "requestPurchase Called: " + itemId);
			sActivity.runOnUiThread(new Runnable() {
				public void run() {
					String samsungId = sInstance.findSamsungIdById(itemId);
					if (samsungId != null) {
						sInstance._Plasma.requestPurchaseItem(sInstance._TransactionId, samsungId);
					}
					// The id is consumed even when itemId has no mapping and no purchase is
					// requested.
					sInstance._TransactionId++;
				}
			});
		}
	}
	
	public static void requestRestoreTransactions()
	{
		if (sInstance != null && sInstance._Plasma != null) {
			Log.i(TAG, "restoreTransactions Called");
			sActivity.runOnUiThread(new Runnable() {
		     public void run() {
		    	 sInstance._Plasma.requestPurchasedItemInformationList(
		    			 sInstance._TransactionId,
		    			 1,
		    			 100);
				sInstance._TransactionId++;
		 		 	}	
			});
		}
	}
	
	public String findIdBySamsungId(String samsungId) {
		for (SamsungId samId : _SamsungIds) {
			// compareTo equal to 0 means the strings match exactly; null is returned when no pair
			// matches.
			if (samId.mSamsungId.compareTo(samsungId) == 0) {
				return samId.mId;
			}
		}
		return null;
	}
	
	public String findSamsungIdById(String id) {
		for (SamsungId samId : _SamsungIds) {
			if (samId.mId.compareTo(id) == 0) {
				return samId.mSamsungId;
			}
		}
		return null;
	}
	
	public void onPurchaseItemFinished(int transactionId, int statusCode,
			PurchasedItemInformation purchasedItemInformation) {
		if (statusCode != 0) {
			if (purchasedItemInformation != null) {
				Log.e(TAG, "Error in onPurchaseItemFinished :" + purchasedItemInformation.getItemId() + " " + statusCode);
			} else {
				Log.e(TAG, "Error in onPurchaseItemFinished :" + statusCode);
			}
		} else {
			// On success the purchase reaches native code twice: a state change with quantity 1
			// and state 0, then response code 0. A non-zero status is only logged.
			String itemId = findIdBySamsungId(purchasedItemInformation.getItemId());
			if (itemId != null) {
				nativeOnPurchaseStateChange(itemId, 1, 0);
				nativeOnPurchaseResponse(itemId, 0);
			} else {
				Log.e(TAG, "Unkown item purchased" + purchasedItemInformation.getItemId());
			}
		}
	}

	public void onPurchasedItemInformationListReceived(int transactionId,
			int statusCode,
			ArrayList<PurchasedItemInformation> purchasedItemInformationList) {
		if (statusCode != 0) {
			Log.e(TAG, "Error in onPurchasedItemInformationListReceived :" + statusCode);
			nativeRestoreTransactionsError();
		} else {
			// The restore-success callback comes before the per-item state changes, and each known
			// item is sent with quantity 1 and state 0.
			nativeRestoreTransactionsResponse();
			for (PurchasedItemInformation piInformation : purchasedItemInformationList) {
				String itemId = findIdBySamsungId(piInformation.getItemId());
				if (itemId != null) {
					nativeOnPurchaseStateChange(itemId, 1, 0);
				} else {
					Log.e(TAG, "Unkown item purchased " + piInformation.getItemId());
				}
			}
		}
	}

	public void onItemInformationListReceived(int transactionId,
			int statusCode,
			ArrayList<ItemInformation> itemInformationList) {
		if (statusCode != 0) {
			Log.e(TAG, "Error in onItemInformationListReceived :" + statusCode);
		} else {
			// The received items are not read, and only a success status reaches native code. An
			// error status is only logged, so nothing here passes false.
			for (ItemInformation itemInformation : itemInformationList) {
			}
			nativeOnBillingSupported(true);
		}
	}
}
