/* Stand-in for Samsung in-app purchase's ItemInformation: an item on sale. The stand-in store lists
 * none, and the game reads nothing from it. */
package com.samsungapps.plasma;

public class ItemInformation {

    ItemInformation() {
    }
}
