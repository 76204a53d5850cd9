/*
 * Drives the banner and the interstitial through AndroidHelper's string commands on a started app,
 * checking the AdView after the main looper has run. In these strings the sixth field matches the
 * scale asserted, and the last field shows (1) or hides (0) the banner.
 */
package ru.dalnoto.babyphone;

import static org.junit.Assert.*;

import android.view.Gravity;
import android.view.View;

import org.junit.Test;

public class AdsTest extends AppTest
{
    @Test
    public void showAdmobPlacesShowsAndHidesTheBanner() throws Exception
    {
        start(CONFIG);
        AndroidHelper.showAdmob("center|bottom,10,0,0,0,0.5,1");
        // Scale and gravity are set before idle, while the animation is still pending; after idle
        // they must still hold.
        assertEquals(0.5f, activity.adView.getScaleX(), 0f);
        assertEquals(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, activity.adView.getGravity());
        assertNotNull(activity.adView.getAnimation());
        idle();
        assertEquals(View.VISIBLE, activity.adView.getVisibility());
        assertEquals(0.5f, activity.adView.getScaleX(), 0f);
        assertEquals(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, activity.adView.getGravity());
        AndroidHelper.showAdmob("center|bottom,0,0,0,0,1,0");
        idle();
        assertEquals(View.GONE, activity.adView.getVisibility());
        AndroidHelper.showAdmob("center|bottom,0,0,0,0,1,1");
        idle();
        assertEquals(View.VISIBLE, activity.adView.getVisibility());
        // After hideAdvs(false), a show request no longer makes the banner visible.
        AndroidHelper.hideAdvs(false);
        AndroidHelper.showAdmob("center|bottom,0,0,0,0,1,1");
        idle();
        assertEquals(View.GONE, activity.adView.getVisibility());
    }

    @Test
    public void execCommandAnswersAdStatusAndShowsTheInterstitial() throws Exception
    {
        start(CONFIG);
        assertEquals("1", AndroidHelper.execCommand("getAdvStatus"));
        // An unknown command comes back unchanged.
        assertEquals("hello,1", AndroidHelper.execCommand("hello,1"));
        // A premium user gets no interstitial; a shown interstitial leaves the "interstitial
        // shown" log line that logged() looks for.
        activity.mIsPremium = true;
        AndroidHelper.execCommand("showInterstitial");
        assertFalse(logged("interstitial shown"));
        activity.mIsPremium = false;
        AndroidHelper.execCommand("showInterstitial");
        assertTrue(logged("interstitial shown"));
        AndroidHelper.hideAdvs(true);
        // After hideAdvs(true) the ad status reads 0.
        assertEquals("0", AndroidHelper.execCommand("getAdvStatus"));
    }
}
