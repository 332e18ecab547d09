/* Stand-in for Samsung in-app purchase's PurchasedItemInformation: a paid item, by its id. */
package com.samsungapps.plasma;

public class PurchasedItemInformation {

    private final String mItemId;

    PurchasedItemInformation(String itemId) {
        mItemId = itemId;
    }

    public String getItemId() {
        return mItemId;
    }
}
