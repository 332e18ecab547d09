/* Stand-in for the Mobclix SDK's banner view: a plain solid placeholder of the banner's size. */
package com.mobclix.android.sdk;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

public class MobclixAdView extends View {

    protected MobclixAdView(Context context, int width, int height) {
        super(context);
        setBackgroundColor(Color.DKGRAY);
        setLayoutParams(new ViewGroup.LayoutParams(width, height));
    }
}
