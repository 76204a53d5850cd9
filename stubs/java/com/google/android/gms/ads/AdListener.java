/*
 * Only onAdLoaded exists here, while the SDK's listener also has failure, open and close
 * callbacks.
 */
package com.google.android.gms.ads;

/** Stand-in for the ad SDK's listener, which can't be had here. */
public abstract class AdListener
{
    public void onAdLoaded() {}
}
