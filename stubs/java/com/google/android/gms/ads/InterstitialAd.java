/*
 * Loads succeed at once and show() only logs, while the SDK's show opens a full-screen ad.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

/** Stand-in for the ad SDK's full-screen ad, which can't be had here: a load answers at once, a show is only logged. */
public class InterstitialAd
{
    private AdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context) {}

    public void setAdUnitId(String id) {}

    public void setAdListener(AdListener listener)
    {
        this.listener = listener;
    }

    public void loadAd(AdRequest request)
    {
        loaded = true;
        if (listener != null) listener.onAdLoaded();
    }

    public boolean isLoaded() { return loaded; }

    public void show()
    {
        Log.d("InterstitialAd", "interstitial shown");
        loaded = false;
    }
}
