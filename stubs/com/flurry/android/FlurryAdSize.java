/* Stand-in for the Flurry SDK's ad sizes: only the one the game asks for. */
package com.flurry.android;

public enum FlurryAdSize {
    FULLSCREEN
}
