package com.daltaro.basketball2samsung;

import com.daltaro.Game;
import com.daltaro.basketball2.Basketball2ActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The Samsung edition starts under its own package and the engine hears it is not full. */
@RunWith(RobolectricTestRunner.class)
public class Basketball2ActivitySamsungTest {
    @Test
    public void startsAsNotFull() {
        Basketball2ActivityTest.checkStart(Game.start(Basketball2ActivitySamsung.class).get(), false);
    }
}
