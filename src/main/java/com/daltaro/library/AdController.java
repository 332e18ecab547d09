/*
 * Places an ad view in an absolute layout at a numbered grid position, measured against the width
 * and height of the GL view on the activity given to init. Positions 1 to 3 are the top row and 4
 * to 6 the bottom row, each running left, center and right. init must run first, since both
 * overloads read sActivity.mGLView. One overload takes the size from the view itself and the other
 * takes explicit sizes. Both write that size into params and return the same object they changed.
 */
package com.daltaro.library;

import android.util.Log;
import android.view.View;
import android.widget.AbsoluteLayout;

public class AdController {
	/**
	 * Stays null until init is called, so either overload called before init throws a
	 * NullPointerException.
	 */
	private static RootActivity sActivity = null;
	
	public static void init(RootActivity activity) {
		sActivity = activity;
	}
	
	/**
	 * For example, with gWidth 800, gHeight 480 and a 320x50 view, position 2 gives x 240, y 0 and
	 * position 6 gives x 480, y 430.
	 */
	public static AbsoluteLayout.LayoutParams changeParamsFromPosition(AbsoluteLayout.LayoutParams params, int position, int orientation, View adView) {
		int gWidth = sActivity.mGLView.mWidth;
		int gHeight = sActivity.mGLView.mHeight;
		
		if (orientation == 0) {
			Log.e("daltaro", "FIXME: changeParamsFromPosition NOT FULLY IMPLEMENTED");
			switch (position) {
				case 0:
					Log.e("daltaro", "FIXME: changeParamsFromPosition NOT FULLY IMPLEMENTED");
					break;
				case 1:
				case 2:
				case 3:
					params.y = 0;
					break;
				case 4:
				case 5:
				case 6:
					params.y = gHeight - adView.getHeight();
					break;
				case 7:
					params.y = gHeight;
					break;
			}
		} else {
			switch (position) {
				case 0:
					Log.e("daltaro", "FIXME: changeParamsFromPosition NOT FULLY IMPLEMENTED");
					break;
				case 1:
					params.x = 0;
					params.y = 0;
					break;
				case 2:
					// Integer division rounds down for these sizes, so with gWidth 801 and width
					// 320 the view starts at 240.
					params.x = (gWidth - adView.getWidth()) / 2;
					params.y = 0;
					break;
				case 3:
					params.x = gWidth - adView.getWidth();
					params.y = 0;
					break;
				case 4:
					params.x = 0;
					params.y = gHeight - adView.getHeight();
					break;
				case 5:
					params.x = (gWidth - adView.getWidth()) / 2;
					params.y = gHeight - adView.getHeight();
					break;
				case 6:
					params.x = gWidth - adView.getWidth();
					params.y = gHeight - adView.getHeight();
					break;
				case 7:
					// Move the ad off screen
					params.x = gWidth + adView.getWidth();
					params.y = gHeight + adView.getHeight();
					break;
			}
		}
			
		// The size comes from the view's laid-out size, which is 0 before the view has been laid
		// out.
		params.width = adView.getWidth();
		params.height = adView.getHeight();
		
		return params;
	}
	
	/**
	 * Used when the ad size is known before layout, as with AdMobController's dp-scaled banner
	 * sizes. Here positions outside 1 to 6 leave x and y as they were.
	 */
	public static AbsoluteLayout.LayoutParams changeParamsFromPosition(AbsoluteLayout.LayoutParams params, int position, int orientation, int viewWidth, int viewHeight) {
		int gWidth = sActivity.mGLView.mWidth;
		int gHeight = sActivity.mGLView.mHeight;
		
		if (orientation == 0) {
			Log.e("daltaro", "FIXME: changeParamsFromPosition NOT FULLY IMPLEMENTED");
			switch (position) {
				case 0:
					Log.e("daltaro", "FIXME: changeParamsFromPosition NOT FULLY IMPLEMENTED");
					break;
				case 1:
				case 2:
				case 3:
					params.y = 0;
					break;
				case 4:
				case 5:
				case 6:
					params.y = gHeight - viewHeight;
					break;
			}
		} else {

			switch (position) {
				case 0:
					Log.e("daltaro", "FIXME: changeParamsFromPosition NOT FULLY IMPLEMENTED");
					break;
				case 1:
					params.x = 0;
					params.y = 0;
					break;
				case 2:
					params.x = (gWidth - viewWidth) / 2;
					params.y = 0;
					break;
				case 3:
					params.x = gWidth - viewWidth;
					params.y = 0;
					break;
				case 4:
					params.x = 0;
					params.y = gHeight - viewHeight;
					break;
				case 5:
					params.x = (gWidth - viewWidth) / 2;
					params.y = gHeight - viewHeight;
					break;
				case 6:
					params.x = gWidth - viewWidth;
					params.y = gHeight - viewHeight;
					break;
			}
		}
			
		params.width = viewWidth;
		params.height = viewHeight;
		
		return params;
	}
}
