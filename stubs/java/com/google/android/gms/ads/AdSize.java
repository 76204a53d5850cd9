/*
 * SMART_BANNER is fixed at 320x50 here, while the SDK's spans the screen width.
 */
package com.google.android.gms.ads;

/** Stand-in for the ad SDK's ad size, which can't be had here: a plain fixed size in pixels. */
public final class AdSize
{
    public static final AdSize SMART_BANNER = new AdSize(320, 50);
    private final int width;
    private final int height;

    private AdSize(int width, int height)
    {
        this.width = width;
        this.height = height;
    }

    public int getWidth() { return width; }

    public int getHeight() { return height; }
}
