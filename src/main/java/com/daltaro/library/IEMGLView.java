package com.daltaro.library;

/**
 * The GL view that EMRenderer draws for.
 */
public interface IEMGLView {
}
