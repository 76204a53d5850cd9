/*
 * Checks what startup leaves behind: the banner built from the served config, the premium state
 * read from owned purchases, and no banner when the config is missing or turns AdMob off.
 */
package ru.dalnoto.babyphone;

import static org.junit.Assert.*;

import android.view.View;

import com.android.vending.billing.InAppBillingService;

import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.Test;

public class StartTest extends AppTest
{
    @Test
    public void startsWithBannerInterstitialAndNoPremium() throws Exception
    {
        Thread[] fetcher = new Thread[1];
        ProxySelector direct = ProxySelector.getDefault();
        // Any URL connection that consults the default ProxySelector records its thread here;
        // NO_PROXY still lets it reach the local server.
        ProxySelector.setDefault(new ProxySelector() {
            public List<Proxy> select(URI uri) {
                fetcher[0] = Thread.currentThread();
                return List.of(Proxy.NO_PROXY);
            }
            public void connectFailed(URI uri, SocketAddress address, IOException e) {}
        });
        start(CONFIG);
        // The previous selector is restored so later tests connect as usual.
        ProxySelector.setDefault(direct);
        assertNotNull(fetcher[0]);
        // The config fetch ran on a thread other than the test's.
        assertNotSame(Thread.currentThread(), fetcher[0]);
        assertEquals(View.VISIBLE, activity.adView2.getVisibility());
        // The inner view sits inside the banner view.
        assertSame(activity.adView, activity.adView2.getParent());
        assertNotNull(activity.adView.getParent());
        // 320 is AdSize.SMART_BANNER's width.
        assertEquals(320, activity.advSize.x);
        assertTrue(logged("call interstitial.onAdLoaded"));
        assertTrue(logged("User is NOT PREMIUM"));
        assertTrue(activity.adEnabled);
    }

    @Test
    public void ownedPremiumHidesTheAdsAtStart() throws Exception
    {
        InAppBillingService.own("premium", "test");
        start(CONFIG);
        assertTrue(logged("User is PREMIUM"));
        assertFalse(activity.adEnabled);
    }

    @Test
    public void noBannerWhenConfigUnreachableOrAdMobOff() throws Exception
    {
        // A temporary config that sets enableAdMob to false.
        Path off = Files.writeString(Files.createTempFile("config", ".json"), "{\"enableAdMob\":false}");
        // The missing file is answered 404. Each start waits the full 2 s here, because adView
        // stays null.
        for (String config : new String[] {"stubs/missing.json", off.toString()}) {
            start(config);
            assertNull(activity.adView);
            // A show request with no banner must not throw.
            AndroidHelper.showAdmob("top,0,0,0,0,1,1");
            assertTrue(logged("User is NOT PREMIUM"));
        }
    }
}
