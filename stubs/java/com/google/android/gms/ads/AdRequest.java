/*
 * This builder takes no keywords or test devices, unlike the SDK's.
 */
package com.google.android.gms.ads;

/** Stand-in for the ad SDK's ad request, which can't be had here. */
public final class AdRequest
{
    public static final class Builder
    {
        public AdRequest build()
        {
            return new AdRequest();
        }
    }
}
