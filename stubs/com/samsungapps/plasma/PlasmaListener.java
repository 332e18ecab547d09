/* Stand-in for Samsung in-app purchase's PlasmaListener: the answers to Plasma's three requests,
 * called on the main thread. */
package com.samsungapps.plasma;

import java.util.ArrayList;

public interface PlasmaListener {
    void onItemInformationListReceived(int transactionId, int statusCode,
            ArrayList<ItemInformation> itemInformationList);

    void onPurchaseItemFinished(int transactionId, int statusCode,
            PurchasedItemInformation purchasedItemInformation);

    void onPurchasedItemInformationListReceived(int transactionId, int statusCode,
            ArrayList<PurchasedItemInformation> purchasedItemInformationList);
}
