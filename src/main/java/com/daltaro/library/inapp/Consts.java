package com.daltaro.library.inapp;

/**
 * Names and numbers of the Android Market's in-app billing protocol (version 1).
 */
public class Consts {
	/** The market's result codes, in the market's numbering (0 to 6). */
	public enum ResponseCode {
		RESULT_OK,
		RESULT_USER_CANCELED,
		RESULT_SERVICE_UNAVAILABLE,
		RESULT_BILLING_UNAVAILABLE,
		RESULT_ITEM_UNAVAILABLE,
		RESULT_DEVELOPER_ERROR,
		RESULT_ERROR;

		public static ResponseCode valueOf(int index) {
			ResponseCode[] values = values();
			return index >= 0 && index < values.length ? values[index] : RESULT_ERROR;
		}
	}

	/** The state of an order, in the market's numbering (0 to 2); an unknown state counts as canceled. */
	public enum PurchaseState {
		PURCHASED,
		CANCELED,
		REFUNDED;

		public static PurchaseState valueOf(int index) {
			PurchaseState[] values = values();
			return index >= 0 && index < values.length ? values[index] : CANCELED;
		}
	}

	public static final String MARKET_BILLING_SERVICE_ACTION = "com.android.vending.billing.MarketBillingService.BIND";
	public static final String MARKET_PACKAGE = "com.android.vending";

	// Request bundle keys and request names
	public static final String BILLING_REQUEST = "BILLING_REQUEST";
	public static final String API_VERSION = "API_VERSION";
	public static final String PACKAGE_NAME = "PACKAGE_NAME";
	public static final String ITEM_ID = "ITEM_ID";
	public static final String DEVELOPER_PAYLOAD = "DEVELOPER_PAYLOAD";
	public static final String NONCE = "NONCE";
	public static final String NOTIFY_IDS = "NOTIFY_IDS";
	public static final String CHECK_BILLING_SUPPORTED = "CHECK_BILLING_SUPPORTED";
	public static final String REQUEST_PURCHASE = "REQUEST_PURCHASE";
	public static final String GET_PURCHASE_INFORMATION = "GET_PURCHASE_INFORMATION";
	public static final String CONFIRM_NOTIFICATIONS = "CONFIRM_NOTIFICATIONS";
	public static final String RESTORE_TRANSACTIONS = "RESTORE_TRANSACTIONS";

	// Response bundle keys
	public static final String RESPONSE_CODE = "RESPONSE_CODE";
	public static final String REQUEST_ID = "REQUEST_ID";

	// Broadcasts from the market and their extras
	public static final String ACTION_RESPONSE_CODE = "com.android.vending.billing.RESPONSE_CODE";
	public static final String ACTION_NOTIFY = "com.android.vending.billing.IN_APP_NOTIFY";
	public static final String ACTION_PURCHASE_STATE_CHANGED = "com.android.vending.billing.PURCHASE_STATE_CHANGED";
	public static final String INAPP_REQUEST_ID = "request_id";
	public static final String INAPP_RESPONSE_CODE = "response_code";
	public static final String NOTIFICATION_ID = "notification_id";
	public static final String INAPP_SIGNED_DATA = "inapp_signed_data";
}
