package com.daltaro.basketball2samsung;

import com.daltaro.basketball2.Basketball2Activity;
import com.daltaro.library.EMGiftiz;
import com.daltaro.library.inapp.EMInAppSamsung;

public class Basketball2ActivitySamsung extends Basketball2Activity
{
	
    /**
     * Each addSamsungId call pairs a game product id with a Samsung item id. Giftiz is attached
     * only after the in-app setup.
     */
    @Override
    protected void inAppInitSamsung()
    {
        EMInAppSamsung.initPlasma(this, "YOUR_SAMSUNG_ITEM_GROUP_ID");
        EMInAppSamsung.addSamsungId("com.daltaro.basketball2.inapp.1000", "000000018408");
        EMInAppSamsung.addSamsungId("com.daltaro.basketball2.inapp.5000", "000000018409");
        EMInAppSamsung.addSamsungId("com.daltaro.basketball2.inapp.10000", "000000018410");
        
        EMGiftiz.attach(this);
    }
    
    @Override
    protected void giftizResume()
    {
        EMGiftiz.onGiftizResume();
    }    
    
    @Override
    protected void giftizPause()
    {
        EMGiftiz.onGiftizPause();
    }    
}
