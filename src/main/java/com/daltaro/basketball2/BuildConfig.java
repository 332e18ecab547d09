package com.daltaro.basketball2;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
