package com.daltaro.library;

/**
 * Touch event: the masked action (7 for a double tap), the position and the pointer id.
 */
public class EMMouseEvent extends EMEvent {
    public int mAction;
    public float mX;
    public float mY;
    public int mID;
}
