/* Stand-in for the Tapjoy SDK's TapjoyFullScreenAdNotifier: the answer to getFullScreenAd. */
package com.tapjoy;

public interface TapjoyFullScreenAdNotifier {
    void getFullScreenAdResponse();

    void getFullScreenAdResponseFailed(int error);
}
