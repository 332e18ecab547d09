package com.daltaro.library;

/**
 * OpenGL ES versions a config can be searched for. toInt gives the GL version number handed to
 * the engine: 1, 2, or 0 when no single version is meant.
 */
public enum EOGLESVersion {
	NONE,
	OGLES1,
	OGLES2,
	OGLES2_OR_1;

	public static int toInt(EOGLESVersion pVersion) {
		switch (pVersion) {
		case OGLES1: return 1;
		case OGLES2: return 2;
		default: return 0;
		}
	}
}
