package com.daltaro.library;

/**
 * Key event: press or release of mKeycode, its unicode char and the meta key states.
 */
public class EMKeyEvent extends EMEvent {
    public boolean mIsPressed;
    public int mUChar;
    public int mKeycode;
    public boolean mIsAltPressed;
    public boolean mIsShiftPressed;
    public boolean mIsSymPressed;
}
