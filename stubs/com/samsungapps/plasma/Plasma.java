/* Stand-in for Samsung in-app purchase's Plasma: answers unpaid, later on the main looper. The item
 * list is empty, a purchase fails and no purchase is listed, unless a test has marked the item paid
 * with setPurchased (nothing in the game calls it). */
package com.samsungapps.plasma;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

public class Plasma {

    private static final String TAG = "Plasma";
    private static final int STATUS_SUCCESS = 0;
    /** The purchase did not go through: nobody paid. */
    private static final int STATUS_NOT_PAID = 1;

    private static final Set<String> sPurchased = new LinkedHashSet<String>();

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final String mItemGroupId;
    private PlasmaListener mListener;

    public Plasma(String itemGroupId, Activity activity) {
        mItemGroupId = itemGroupId;
    }

    /** Test only: marks an item of any group paid, so it can be bought and is listed on restore. */
    public static synchronized void setPurchased(String itemId) {
        sPurchased.add(itemId);
    }

    /** Test only: every item unpaid again. */
    public static synchronized void clearPurchases() {
        sPurchased.clear();
    }

    private static synchronized boolean isPurchased(String itemId) {
        return sPurchased.contains(itemId);
    }

    public void setDeveloperFlag(int flag) {
        Log.i(TAG, "setDeveloperFlag " + flag);
    }

    public void setPlasmaListener(PlasmaListener listener) {
        mListener = listener;
    }

    public void requestItemInformationList(final int transactionId, int startNum, int endNum) {
        Log.i(TAG, "requestItemInformationList " + mItemGroupId + " " + transactionId + " " + startNum + "-" + endNum);
        final PlasmaListener listener = mListener;
        mHandler.post(new Runnable() {
            public void run() {
                listener.onItemInformationListReceived(transactionId, STATUS_SUCCESS, new ArrayList<ItemInformation>());
            }
        });
    }

    public void requestPurchaseItem(final int transactionId, final String itemId) {
        final boolean paid = isPurchased(itemId);
        Log.i(TAG, "requestPurchaseItem " + transactionId + " " + itemId + (paid ? " paid" : " not paid"));
        final PlasmaListener listener = mListener;
        mHandler.post(new Runnable() {
            public void run() {
                if (paid) {
                    listener.onPurchaseItemFinished(transactionId, STATUS_SUCCESS, new PurchasedItemInformation(itemId));
                } else {
                    listener.onPurchaseItemFinished(transactionId, STATUS_NOT_PAID, null);
                }
            }
        });
    }

    /** Lists the paid items numbered startNum to endNum (from 1, in the order they were paid). */
    public void requestPurchasedItemInformationList(final int transactionId, int startNum, int endNum) {
        Log.i(TAG, "requestPurchasedItemInformationList " + transactionId + " " + startNum + "-" + endNum);
        final ArrayList<PurchasedItemInformation> list = new ArrayList<PurchasedItemInformation>();
        synchronized (Plasma.class) {
            int n = 1;
            for (String id : sPurchased) {
                if (n >= startNum && n <= endNum) {
                    list.add(new PurchasedItemInformation(id));
                }
                n++;
            }
        }
        final PlasmaListener listener = mListener;
        mHandler.post(new Runnable() {
            public void run() {
                listener.onPurchasedItemInformationListReceived(transactionId, STATUS_SUCCESS, list);
            }
        });
    }
}
