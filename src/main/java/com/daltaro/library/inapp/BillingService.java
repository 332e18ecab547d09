/*
 * Sends billing requests to the market's bound service and routes the answers back to
 * ResponseHandler. Each request is a BillingRequest subclass that adds its own bundle entries and
 * picks where its result goes. run queues it and binds on first use, and runPendingRequests drains
 * the queue once onServiceConnected arrives. Accepted requests wait in mSentRequests until their
 * RESPONSE_CODE broadcast, and nonces tie PURCHASE_STATE_CHANGED data back to the request that
 * asked for it. setContext must come first, since run, send and unbind all use mContext and the
 * receiver it registers.
 */
package com.daltaro.library.inapp;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IMarketBillingService;
import com.daltaro.library.inapp.Consts.PurchaseState;
import com.daltaro.library.inapp.Consts.ResponseCode;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

/**
 * Talks to the Android Market's billing service (protocol version 1). Requests go out through
 * IMarketBillingService.sendBillingRequest, queued until the service is bound; the market answers
 * each with a request id and later broadcasts the result (RESPONSE_CODE), new orders (IN_APP_NOTIFY)
 * and order details (PURCHASE_STATE_CHANGED), which the receiver registered in setContext takes.
 */
public class BillingService implements ServiceConnection {
	private static final String TAG = "daltaro-lib";

	private Context mContext;
	private IMarketBillingService mService;
	/**
	 * True from a successful bindService until unbind or a null binder; while true and mService is
	 * null, run only queues, so a pending connection is never bound twice.
	 */
	private boolean mBound = false;
	/**
	 * First in, first out; filled by run and emptied only by runPendingRequests.
	 */
	private final LinkedList<BillingRequest> mPendingRequests = new LinkedList<BillingRequest>();
	/**
	 * Keyed by the request id the market returned from send; only ids of 0 or more are stored, so
	 * a broadcast without an id (read as -1) never matches.
	 */
	private final HashMap<Long, BillingRequest> mSentRequests = new HashMap<Long, BillingRequest>();
	/** Nonces sent to the market, each mapped to whether it was sent with a restore. */
	private final HashMap<Long, Boolean> mNonces = new HashMap<Long, Boolean>();
	/**
	 * Each nonce comes from here and is accepted once, in purchaseStateChanged.
	 */
	private final SecureRandom mRandom = new SecureRandom();

	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (Consts.ACTION_RESPONSE_CODE.equals(action)) {
				// Removing the entry delivers each request's result at most once; an unknown id is
				// ignored.
				BillingRequest request = mSentRequests.remove(intent.getLongExtra(Consts.INAPP_REQUEST_ID, -1));
				if (request != null) {
					// A missing response_code extra, or a number outside 0 to 6, becomes
					// RESULT_ERROR.
					request.responseCodeReceived(ResponseCode.valueOf(
							intent.getIntExtra(Consts.INAPP_RESPONSE_CODE, ResponseCode.RESULT_ERROR.ordinal())));
				}
			} else if (Consts.ACTION_NOTIFY.equals(action)) {
				// Each IN_APP_NOTIFY asks for that one notification's details with a fresh nonce;
				// the answer comes back as PURCHASE_STATE_CHANGED.
				new GetPurchaseInformation(intent.getStringExtra(Consts.NOTIFICATION_ID)).run();
			} else if (Consts.ACTION_PURCHASE_STATE_CHANGED.equals(action)) {
				purchaseStateChanged(intent.getStringExtra(Consts.INAPP_SIGNED_DATA));
			}
		}
	};

	abstract class BillingRequest {
		private final String mName;

		BillingRequest(String name) {
			mName = name;
		}

		/** Queues the request; it is sent once the market's service is bound. */
		void run() {
			// Queued before any check, so onServiceConnected or the failure path below sends or
			// fails it in order.
			mPendingRequests.add(this);
			if (mService != null) {
				runPendingRequests();
			} else if (!mBound) {
				Intent intent = new Intent(Consts.MARKET_BILLING_SERVICE_ACTION).setPackage(Consts.MARKET_PACKAGE);
				mBound = mContext.bindService(intent, BillingService.this, Context.BIND_AUTO_CREATE);
				if (!mBound) {
					Log.e(TAG, "Could not bind to the market billing service");
					// Binding failed: draining now reports each waiting request as
					// RESULT_SERVICE_UNAVAILABLE instead of leaving it queued.
					runPendingRequests();
				}
			}
		}

		void send() throws RemoteException {
			Bundle request = new Bundle();
			request.putString(Consts.BILLING_REQUEST, mName);
			request.putInt(Consts.API_VERSION, 1);
			request.putString(Consts.PACKAGE_NAME, mContext.getPackageName());
			// Subclass hook; it runs after the shared keys, so a subclass can add entries but the
			// shared ones are already set.
			addParams(request);
			Bundle response = mService.sendBillingRequest(request);
			ResponseCode code = ResponseCode.valueOf(
					response.getInt(Consts.RESPONSE_CODE, ResponseCode.RESULT_ERROR.ordinal()));
			long requestId = response.getLong(Consts.REQUEST_ID, -1);
			Log.i(TAG, mName + " sent: " + code + ", request id " + requestId);
			// For example RESULT_OK with request id 7 is kept under 7 until the broadcast; any
			// other code, or RESULT_OK without an id, is reported at once.
			if (code == ResponseCode.RESULT_OK && requestId >= 0) {
				mSentRequests.put(requestId, this); // the result comes later as a RESPONSE_CODE broadcast
			} else {
				responseCodeReceived(code);
			}
		}

		void addParams(Bundle request) {
		}

		/**
		 * The nonce maps to the restore flag, which purchaseStateChanged later passes on as
		 * hasRestored.
		 */
		void addNonce(Bundle request, boolean restore) {
			long nonce = mRandom.nextLong();
			mNonces.put(nonce, restore);
			request.putLong(Consts.NONCE, nonce);
		}

		/**
		 * Default only logs; GetPurchaseInformation and ConfirmNotifications keep it, so their
		 * results reach no observer.
		 */
		void responseCodeReceived(ResponseCode code) {
			Log.i(TAG, mName + " result: " + code);
		}
	}

	private class CheckBillingSupported extends BillingRequest {
		CheckBillingSupported() {
			super(Consts.CHECK_BILLING_SUPPORTED);
		}

		@Override
		void responseCodeReceived(ResponseCode code) {
			// Only RESULT_OK counts as supported; every other code, including a service failure,
			// reports false.
			ResponseHandler.checkBillingSupportedResponse(code == ResponseCode.RESULT_OK);
		}
	}

	public class RequestPurchase extends BillingRequest {
		public final String mProductId;
		private final String mPayload;

		RequestPurchase(String productId, String payload) {
			super(Consts.REQUEST_PURCHASE);
			mProductId = productId;
			mPayload = payload;
		}

		@Override
		void addParams(Bundle request) {
			request.putString(Consts.ITEM_ID, mProductId);
			// The payload entry is left out when null.
			if (mPayload != null) {
				request.putString(Consts.DEVELOPER_PAYLOAD, mPayload);
			}
		}

		@Override
		void responseCodeReceived(ResponseCode code) {
			ResponseHandler.responseCodeReceived(this, code);
		}
	}

	public class RestoreTransactions extends BillingRequest {
		RestoreTransactions() {
			super(Consts.RESTORE_TRANSACTIONS);
		}

		@Override
		void addParams(Bundle request) {
			addNonce(request, true);
		}

		@Override
		void responseCodeReceived(ResponseCode code) {
			ResponseHandler.responseCodeReceived(this, code);
		}
	}

	private class GetPurchaseInformation extends BillingRequest {
		private final String mNotifyId;

		GetPurchaseInformation(String notifyId) {
			super(Consts.GET_PURCHASE_INFORMATION);
			mNotifyId = notifyId;
		}

		@Override
		void addParams(Bundle request) {
			addNonce(request, false);
			request.putStringArray(Consts.NOTIFY_IDS, new String[] { mNotifyId });
		}
	}

	private class ConfirmNotifications extends BillingRequest {
		private final String[] mNotifyIds;

		ConfirmNotifications(String[] notifyIds) {
			super(Consts.CONFIRM_NOTIFICATIONS);
			mNotifyIds = notifyIds;
		}

		@Override
		void addParams(Bundle request) {
			request.putStringArray(Consts.NOTIFY_IDS, mNotifyIds);
		}
	}

	public BillingService() {
	}

	public void setContext(Context context) {
		mContext = context;
		IntentFilter filter = new IntentFilter(Consts.ACTION_RESPONSE_CODE);
		filter.addAction(Consts.ACTION_NOTIFY);
		filter.addAction(Consts.ACTION_PURCHASE_STATE_CHANGED);
		// Context.RECEIVER_EXPORTED exists from API 33; older releases take the two-argument call.
		if (Build.VERSION.SDK_INT >= 33) {
			mContext.registerReceiver(mReceiver, filter, Context.RECEIVER_EXPORTED); // the market is another app
		} else {
			mContext.registerReceiver(mReceiver, filter);
		}
	}

	public void checkBillingSupported() {
		new CheckBillingSupported().run();
	}

	public void requestPurchase(String itemId, String payload) {
		new RequestPurchase(itemId, payload).run();
	}

	public void restoreTransactions() {
		new RestoreTransactions().run();
	}

	public void unbind() {
		// Android throws when the receiver is not registered, so unbind must follow setContext and
		// run once for each setContext.
		mContext.unregisterReceiver(mReceiver);
		if (mBound) {
			mContext.unbindService(this);
		}
		mBound = false;
		// Clearing both means a later request binds again from scratch.
		mService = null;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder binder) {
		Log.i(TAG, "Billing service connected: " + name);
		// asInterface returns null for a null binder, handled below.
		mService = IMarketBillingService.Stub.asInterface(binder);
		if (mService == null) {
			Log.e(TAG, "No market billing service behind " + name);
			// mBound goes back to false so a later run tries binding again; the drain below then
			// fails the queued requests as unavailable.
			mContext.unbindService(this);
			mBound = false;
		}
		runPendingRequests();
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		Log.w(TAG, "Billing service disconnected");
		// mBound stays true, so requests made now only queue until the service connects again.
		mService = null;
	}

	/** Sends the queued requests; without a service each one fails as RESULT_SERVICE_UNAVAILABLE. */
	private void runPendingRequests() {
		while (!mPendingRequests.isEmpty()) {
			// Removed before sending, so a request that fails is reported once and never retried.
			BillingRequest request = mPendingRequests.removeFirst();
			try {
				if (mService == null) {
					// Thrown to share the catch path, which reports RESULT_SERVICE_UNAVAILABLE.
					throw new RemoteException("No billing service");
				}
				request.send();
			} catch (RemoteException e) {
				Log.e(TAG, "Billing request failed", e);
				request.responseCodeReceived(ResponseCode.RESULT_SERVICE_UNAVAILABLE);
			}
		}
	}

	/** Hands the orders the market reports to ResponseHandler and confirms the new ones. */
	private void purchaseStateChanged(String signedData) {
		try {
			JSONObject data = new JSONObject(signedData);
			// optLong gives 0 when the key is missing; a nonce not in the map, or one already
			// used, drops the whole message.
			Boolean restored = mNonces.remove(data.optLong("nonce"));
			if (restored == null) {
				Log.w(TAG, "Purchase state change with an unknown nonce ignored");
				return;
			}
			JSONArray orders = data.optJSONArray("orders");
			ArrayList<String> notifyIds = new ArrayList<String>();
			// A missing orders array loops zero times, and then nothing is confirmed.
			for (int i = 0; orders != null && i < orders.length(); i++) {
				JSONObject order = orders.getJSONObject(i);
				// Quantity is always 1, and an unknown state becomes CANCELED; getInt and
				// getString throw on a missing field, which skips the remaining orders and the
				// confirmation.
				boolean taken = ResponseHandler.purchaseResponse(PurchaseState.valueOf(order.getInt("purchaseState")),
						order.getString("productId"), 1, order.optLong("purchaseTime"),
						order.optString("developerPayload", null), restored);
				// Only orders an observer took and that carry a notificationId are confirmed.
				if (taken && order.has("notificationId")) {
					notifyIds.add(order.getString("notificationId"));
				}
			}
			if (!notifyIds.isEmpty()) {
				// All confirmations go out in one CONFIRM_NOTIFICATIONS request.
				new ConfirmNotifications(notifyIds.toArray(new String[notifyIds.size()])).run();
			}
		} catch (JSONException e) {
			Log.e(TAG, "Bad purchase data: " + signedData, e);
		}
	}
}
