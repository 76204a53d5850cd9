/*
 * loadAd calls onAdLoaded at once with no network, and the ad unit id is ignored.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

/** Stand-in for the ad SDK's banner, which can't be had here: a plain coloured box of the ad's size; a load answers at once. */
public class AdView extends View
{
    private AdListener listener;

    public AdView(Context context)
    {
        super(context);
        setBackgroundColor(Color.rgb(255, 200, 0));
    }

    public void setAdSize(AdSize size)
    {
        setMinimumWidth(size.getWidth());
        setMinimumHeight(size.getHeight());
    }

    public void setAdUnitId(String id) {}

    public void setAdListener(AdListener listener)
    {
        this.listener = listener;
    }

    public void loadAd(AdRequest request)
    {
        if (listener != null) listener.onAdLoaded();
    }
}
