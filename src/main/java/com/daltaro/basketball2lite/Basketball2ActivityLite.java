/*
 * Reuses the basketball activity unchanged, except that ad initialization does nothing.
 */
package com.daltaro.basketball2lite;

import com.daltaro.basketball2.Basketball2Activity;

public class Basketball2ActivityLite extends Basketball2Activity {
	@Override
	public void initAdsIfNeeded() {		
	}
}
