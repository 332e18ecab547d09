/*
 * The contract each full-screen source follows for AdFS: preload, then show.
 */
package com.daltaro.library;

public interface AdFSInterface
{
    public void preload();
    public void show();
}
