package com.daltaro.library;

/**
 * Input event queued by EMGLView and handed to nativeSendEvent by EMRenderer. mType 0 is an
 * EMMouseEvent, 1 an EMKeyEvent.
 */
public class EMEvent {
    public int mType;
}
