/*
 * Base of the app tests. Before each test it prints Robolectric's log and empties
 * InAppBillingService's static state, which otherwise outlives a test. start() then serves a
 * config file, runs babyphone through its full lifecycle and polls until the startup work has
 * reported.
 */
package ru.dalnoto.babyphone;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.vending.billing.InAppBillingService;

import config.ConfigServer;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** Starts the app as Android does, with the config stand-in serving, its log printed. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest
{
    /**
     * A path relative to the working directory, which ConfigServer reads on each request.
     */
    static final String CONFIG = "stubs/config.json";
    babyphone activity;

    @Before
    public void printLogAndOwnNothing()
    {
        ShadowLog.stream = System.out;
        InAppBillingService.reset();
    }

    // Waits (2 s at most) for the config thread's banner and the billing thread's owned purchases.
    void start(String config) throws Exception
    {
        // The URL comes from the app's own string resource, so the local server listens on the
        // port the app fetches from.
        ConfigServer.serve(RuntimeEnvironment.getApplication().getString(R.string.extra_config), config);
        // Clearing the log here limits logged() to this start's messages, which matters when one
        // test calls start twice.
        ShadowLog.clear();
        activity = Robolectric.buildActivity(babyphone.class).setup().get();
        // When adView stays null, as with no config, this simply runs out after 2 s and leaves the
        // checks to the test.
        waitFor(() -> logged("User is ") && activity.adView != null);
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException
    {
        // Each round also runs posted main-thread work, so answers queued by background threads,
        // such as the inventory listener, get delivered.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
    }

    static void idle()
    {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static boolean logged(String text)
    {
        return ShadowLog.getLogs().stream().anyMatch(l -> l.msg.contains(text));
    }
}
