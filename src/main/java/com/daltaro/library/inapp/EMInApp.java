/*
 * Bridges an in-app billing service to native code. initInApp stores the activity and builds the
 * singleton, whose constructor creates the purchase observer and billing service and registers the
 * observer with ResponseHandler. Static request methods post their billing calls to the activity's
 * handler and do nothing before initInApp. Results come back through EMPurchaseObserver, which
 * turns them into native callbacks with plain integer codes. onStart and onStop register and
 * unregister the observer, and onDestroy unbinds the service.
 */
package com.daltaro.library.inapp;

import android.os.Handler;
import android.util.Log;

import com.daltaro.library.RootActivity;

public class EMInApp {
	public class EMPurchaseObserver extends PurchaseObserver {

		public EMPurchaseObserver(Handler handler) {
			// Uses the static sActivity, so the instance must be built after initInApp has set it.
			super(sActivity, handler);
 		}

		@Override
		public void onBillingSupported(boolean supported) {
            nativeOnBillingSupported(supported);
		}

		@Override
		public void onPurchaseStateChange(Consts.PurchaseState purchaseState, String itemId,
				int quantity, long purchaseTime, String developerPayload, boolean hasRestored) {
			switch (purchaseState)
			{
			case PURCHASED:
				// A new purchase passes state 0 and one reported by a restore passes 4; canceled
				// and refunded both pass 2, and other states are not forwarded.
				if (!hasRestored)
				{
					nativeOnPurchaseStateChange(itemId, quantity, 0);
				}
				else
				{
					nativeOnPurchaseStateChange(itemId, quantity, 4);
				}
				break;
			case CANCELED:
				nativeOnPurchaseStateChange(itemId, quantity, 2);
				break; 
			case REFUNDED:
				nativeOnPurchaseStateChange(itemId, quantity, 2);
				break; 
			default:
				break;
			}
		}

		@Override
		public void onRequestPurchaseResponse(BillingService.RequestPurchase request,
				Consts.ResponseCode responseCode) {
            // The response code goes through responseCodeToInt, so native code gets 0 to 6 or 255.
            nativeOnPurchaseResponse(request.mProductId, responseCodeToInt(responseCode));
		}

		@Override
		public void onRestoreTransactionsResponse(BillingService.RestoreTransactions request,
				Consts.ResponseCode responseCode) {
			if (responseCode == Consts.ResponseCode.RESULT_OK)
			{
				nativeRestoreTransactionsResponse();
			}
			else
			{
				nativeRestoreTransactionsError();
			}
		}
	}
    public static native void nativeOnBillingSupported(boolean supported);
    public static native void nativeOnPurchaseResponse(String productId, int responseCode);
    public static native void nativeRestoreTransactionsResponse();
    public static native void nativeRestoreTransactionsError();
    public static native void nativeOnPurchaseStateChange(String itemId, int quantity, int state);
	private static final String TAG = "daltaro-lib";
	private BillingService mBillingService;
	private EMPurchaseObserver mPurchaseObserver;
	
	private static EMInApp sInApp = null;
	private static RootActivity sActivity = null;
	
	/**
	 * A null activity still creates the singleton, but its constructor then leaves the observer
	 * and service null.
	 */
	public static void initInApp(final RootActivity activity)
	{
		sActivity = activity;
		sInApp = new EMInApp();
	}
	
	public static void requestIsBillingSupported()
	{
		if (sInApp != null)
		{
			Log.i(TAG, "requestIsBillingSupported Called");
			// The billing call runs later on the handler's thread, not on the caller's.
			sActivity.mHandler.post(new Runnable() {
		     public void run() {
					sInApp.mBillingService.checkBillingSupported();
		 		 	}	
			});
		}
	}
	
	public static void requestPurchase(final String itemId)
	{
		if (sInApp != null)
		{
			Log.i(TAG, "requestPurchase Called: " + itemId);
			sActivity.mHandler.post(new Runnable() {
				public void run() {
					sInApp.mBillingService.requestPurchase(itemId, null);
				}
				});
		}
	}
	public static void requestRestoreTransactions()
	{
		if (sInApp != null)
		{
			Log.i(TAG, "restoreTransactions Called");
			sActivity.mHandler.post(new Runnable() {
		     public void run() {
					sInApp.mBillingService.restoreTransactions();
		 		 	}	
			});
		}
	}
	public static void onStart()
	{
		if (sInApp != null)
		{
			// Registers the same observer again after onStop removed it.
			ResponseHandler.register(sInApp.mPurchaseObserver);
		}
	}
	public static void onStop()
	{
		if (sInApp != null)
		{
			ResponseHandler.unregister(sInApp.mPurchaseObserver);
		}
	}
	public static void onDestroy()
	{
		if (sInApp != null)
		{
			sInApp.mBillingService.unbind();
		}
	}
	
	private EMInApp()
	{
		if (sActivity != null)
		{
	        mPurchaseObserver = new EMPurchaseObserver(sActivity.mHandler);
	        mBillingService = new BillingService();
	        mBillingService.setContext(sActivity);

	        ResponseHandler.register(mPurchaseObserver);
		}
		else
		{
			Log.e(TAG, "Billing cannot start without sActivity");
		}
	}
	
	/**
	 * Maps each listed response code to 0 to 6, e.g. RESULT_ITEM_UNAVAILABLE gives 4; any other
	 * code keeps the default 255.
	 */
	private int responseCodeToInt(Consts.ResponseCode responseCode)
	{
		int responseCodeInt = 255;
		switch (responseCode)
		{
		case RESULT_OK:
			responseCodeInt = 0;
            break;
		case RESULT_BILLING_UNAVAILABLE:
			responseCodeInt = 1;
			break;
		case RESULT_ERROR:
			responseCodeInt = 2;
			break;
		case RESULT_DEVELOPER_ERROR:
			responseCodeInt = 3;
			break;
		case RESULT_ITEM_UNAVAILABLE:
			responseCodeInt = 4;
			break;
		case RESULT_SERVICE_UNAVAILABLE:
			responseCodeInt = 5;
			break;
		case RESULT_USER_CANCELED:
			responseCodeInt = 6;
			break;
		}
		return responseCodeInt;
	}
}
