/* Stand-in for the Giftiz SDK: the button is invisible until the main activity resumes, then
 * naked; a completed mission or a purchase gives it a badge; a click opens the Giftiz page (only
 * logged) and clears the badge. Each status change tells the delegate. */
package com.purplebrain.giftiz.sdk;

import android.app.Activity;
import android.util.Log;

public final class GiftizSDK {

    private static final String TAG = "GiftizSDK";

    private GiftizSDK() {
    }

    public static void onResumeMainActivity(Activity activity) {
        Log.i(TAG, "onResumeMainActivity");
        if (Inner.sStatus == Inner.GiftizButtonStatus.ButtonInvisible) {
            Inner.setStatus(Inner.GiftizButtonStatus.ButtonNaked);
        }
    }

    public static void onPauseMainActivity(Activity activity) {
        Log.i(TAG, "onPauseMainActivity");
    }

    public static void missionComplete(Activity activity) {
        Log.i(TAG, "missionComplete");
        Inner.setStatus(Inner.GiftizButtonStatus.ButtonBadge);
    }

    public static void inAppPurchase(Activity activity, float amount) {
        Log.i(TAG, "inAppPurchase " + amount);
        Inner.setStatus(Inner.GiftizButtonStatus.ButtonBadge);
    }

    public static class Inner {

        public enum GiftizButtonStatus {
            ButtonInvisible, ButtonNaked, ButtonBadge, ButtonWarning
        }

        public interface ButtonNeedsUpdateDelegate {
            void buttonNeedsUpdate();
        }

        private static ButtonNeedsUpdateDelegate sDelegate;
        private static GiftizButtonStatus sStatus = GiftizButtonStatus.ButtonInvisible;

        public static void setButtonNeedsUpdateDelegate(ButtonNeedsUpdateDelegate delegate) {
            sDelegate = delegate;
        }

        public static void buttonClicked(Activity activity) {
            Log.i(TAG, "buttonClicked: opening the Giftiz page");
            if (sStatus == GiftizButtonStatus.ButtonBadge) {
                setStatus(GiftizButtonStatus.ButtonNaked);
            }
        }

        public static GiftizButtonStatus getButtonStatus(Activity activity) {
            return sStatus;
        }

        static void setStatus(GiftizButtonStatus status) {
            if (status == sStatus) {
                return;
            }
            Log.i(TAG, "button " + sStatus + " -> " + status);
            sStatus = status;
            if (sDelegate != null) {
                sDelegate.buttonNeedsUpdate();
            }
        }
    }
}
