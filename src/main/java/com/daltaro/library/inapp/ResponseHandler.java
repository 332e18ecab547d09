package com.daltaro.library.inapp;

import android.util.Log;

/**
 * Hands the billing results to the registered PurchaseObserver, which runs them on its Handler.
 */
public class ResponseHandler {
	private static final String TAG = "daltaro-lib";

	private static PurchaseObserver sObserver;

	public static void register(PurchaseObserver observer) {
		sObserver = observer;
	}

	public static void unregister(PurchaseObserver observer) {
		if (sObserver == observer) {
			sObserver = null;
		}
	}

	static void checkBillingSupportedResponse(boolean supported) {
		if (sObserver != null) {
			sObserver.postBillingSupported(supported);
		}
	}

	static void responseCodeReceived(BillingService.RequestPurchase request, Consts.ResponseCode responseCode) {
		if (sObserver != null) {
			sObserver.postRequestPurchaseResponse(request, responseCode);
		}
	}

	static void responseCodeReceived(BillingService.RestoreTransactions request, Consts.ResponseCode responseCode) {
		if (sObserver != null) {
			sObserver.postRestoreTransactionsResponse(request, responseCode);
		}
	}

	/** Returns false when no observer took the order, so that it is not confirmed to the market. */
	static boolean purchaseResponse(Consts.PurchaseState purchaseState, String productId, int quantity,
			long purchaseTime, String developerPayload, boolean hasRestored) {
		if (sObserver == null) {
			Log.w(TAG, "No purchase observer for " + productId + " " + purchaseState);
			return false;
		}
		sObserver.postPurchaseStateChange(purchaseState, productId, quantity, purchaseTime, developerPayload, hasRestored);
		return true;
	}
}
