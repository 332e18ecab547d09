/* Stand-in for the Mobclix SDK's 300x250 banner view. */
package com.mobclix.android.sdk;

import android.app.Activity;

public class MobclixMMABannerXLAdView extends MobclixAdView {

    public MobclixMMABannerXLAdView(Activity activity) {
        super(activity, 300, 250);
    }
}
