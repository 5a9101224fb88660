package com.google.android.gms.ads;

/**
 * Stand-in for the ad SDK's listener.
 */
public abstract class AdListener {

    /**
     * The real listener also has failure and close callbacks.
     */
    public void onAdLoaded() {
    }
}
