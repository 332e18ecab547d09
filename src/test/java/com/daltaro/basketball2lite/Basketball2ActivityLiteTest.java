package com.daltaro.basketball2lite;

import com.daltaro.Game;
import com.daltaro.basketball2.Basketball2ActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The lite edition starts under its own package and the engine hears it is not full. */
@RunWith(RobolectricTestRunner.class)
public class Basketball2ActivityLiteTest {
    @Test
    public void startsAsNotFull() {
        Basketball2ActivityTest.checkStart(Game.start(Basketball2ActivityLite.class).get(), false);
    }
}
