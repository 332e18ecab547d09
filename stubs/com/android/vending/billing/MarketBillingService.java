/* Stand-in for the Android Market's in-app billing service (package com.android.vending, protocol
   version 1): answers each request Bundle as the market does and broadcasts its results to the
   requesting package. Nothing is paid: a purchase ends as RESULT_USER_CANCELED and a restore reports
   no orders, until a test calls setPurchased(productId); from then on a purchase of that item is
   notified (IN_APP_NOTIFY, then its PURCHASED order) and a restore reports its order. */
package com.android.vending.billing;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class MarketBillingService extends IMarketBillingService.Stub {
	private static final String TAG = "MarketBillingService";
	private static final int RESULT_OK = 0;
	private static final int RESULT_USER_CANCELED = 1;
	private static final int RESULT_BILLING_UNAVAILABLE = 3;
	private static final int RESULT_DEVELOPER_ERROR = 5;
	private static final int RESULT_ERROR = 6;

	private final Context mContext;
	/** Paid product ids, each with its purchase time. */
	private final Map<String, Long> mPaid = new HashMap<String, Long>();
	/** Orders notified but not yet confirmed, by notification id. */
	private final Map<String, JSONObject> mNotified = new HashMap<String, JSONObject>();
	private long mNextRequestId = 1;

	public MarketBillingService(Context context) {
		mContext = context;
	}

	/** Test-only: marks productId as paid, as if its buyer had paid for it. */
	public void setPurchased(String productId) {
		mPaid.put(productId, System.currentTimeMillis());
	}

	@Override
	public Bundle sendBillingRequest(Bundle request) {
		String type = request.getString("BILLING_REQUEST");
		String packageName = request.getString("PACKAGE_NAME");
		int apiVersion = request.getInt("API_VERSION");
		Log.i(TAG, "sendBillingRequest " + type + " from " + packageName + " (API " + apiVersion + ")");
		Bundle response = new Bundle();
		if (type == null || packageName == null) {
			response.putInt("RESPONSE_CODE", RESULT_DEVELOPER_ERROR);
			return response;
		}
		if (apiVersion < 1 || apiVersion > 2 || "CHECK_BILLING_SUPPORTED".equals(type)) {
			response.putInt("RESPONSE_CODE", apiVersion == 1 || apiVersion == 2 ? RESULT_OK : RESULT_BILLING_UNAVAILABLE);
			return response;
		}
		try {
			long requestId = mNextRequestId++;
			String productId = request.getString("ITEM_ID");
			String[] notifyIds = request.getStringArray("NOTIFY_IDS");
			JSONArray orders = new JSONArray();
			if ("REQUEST_PURCHASE".equals(type)) {
				boolean paid = productId != null && mPaid.containsKey(productId);
				// The real market puts a PURCHASE_INTENT in the response Bundle and reports the
				// outcome only after the buyer acts on that checkout screen. This stub returns no
				// PURCHASE_INTENT and broadcasts the result at once.
				sendResponseCode(packageName, requestId, paid ? RESULT_OK : RESULT_USER_CANCELED);
				if (paid) {
					String notificationId = "notify-" + requestId;
					mNotified.put(notificationId, order(productId, request.getString("DEVELOPER_PAYLOAD"))
							.put("notificationId", notificationId));
					send(new Intent("com.android.vending.billing.IN_APP_NOTIFY")
							.putExtra("notification_id", notificationId), packageName);
				}
			} else if ("GET_PURCHASE_INFORMATION".equals(type) && notifyIds != null) {
				sendResponseCode(packageName, requestId, RESULT_OK);
				for (String notifyId : notifyIds) {
					if (mNotified.containsKey(notifyId)) {
						orders.put(mNotified.get(notifyId));
					}
				}
				sendOrders(packageName, request.getLong("NONCE"), orders);
			} else if ("CONFIRM_NOTIFICATIONS".equals(type) && notifyIds != null) {
				sendResponseCode(packageName, requestId, RESULT_OK);
				for (String notifyId : notifyIds) {
					mNotified.remove(notifyId);
				}
			} else if ("RESTORE_TRANSACTIONS".equals(type)) {
				sendResponseCode(packageName, requestId, RESULT_OK);
				for (String paidId : mPaid.keySet()) {
					orders.put(order(paidId, null));
				}
				sendOrders(packageName, request.getLong("NONCE"), orders);
			} else {
				response.putInt("RESPONSE_CODE", RESULT_DEVELOPER_ERROR);
				return response;
			}
			response.putInt("RESPONSE_CODE", RESULT_OK);
			response.putLong("REQUEST_ID", requestId);
		} catch (JSONException e) {
			Log.e(TAG, "Could not write the orders", e);
			response.putInt("RESPONSE_CODE", RESULT_ERROR);
		}
		return response;
	}

	private JSONObject order(String productId, String developerPayload) throws JSONException {
		JSONObject order = new JSONObject()
				.put("orderId", "order-" + productId)
				.put("productId", productId)
				.put("purchaseTime", mPaid.get(productId))
				.put("purchaseState", 0); // PURCHASED
		return developerPayload != null ? order.put("developerPayload", developerPayload) : order;
	}

	private void sendResponseCode(String packageName, long requestId, int responseCode) {
		send(new Intent("com.android.vending.billing.RESPONSE_CODE")
				.putExtra("request_id", requestId)
				.putExtra("response_code", responseCode), packageName);
	}

	private void sendOrders(String packageName, long nonce, JSONArray orders) throws JSONException {
		String signedData = new JSONObject().put("nonce", nonce).put("orders", orders).toString();
		// The real market's broadcast also carries an inapp_signature extra for checking
		// inapp_signed_data; this stub sends the data unsigned.
		send(new Intent("com.android.vending.billing.PURCHASE_STATE_CHANGED")
				.putExtra("inapp_signed_data", signedData), packageName);
	}

	private void send(Intent intent, String packageName) {
		Log.i(TAG, "broadcast " + intent.getAction() + " to " + packageName);
		mContext.sendBroadcast(intent.setPackage(packageName));
	}
}
