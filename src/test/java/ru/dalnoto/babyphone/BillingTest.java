/*
 * Runs the purchase flow end to end. The app launches the buy intent, answerPurchase plays the
 * store's reply into the activity, and the test checks the dialog and the ad flag. The reply is
 * unpaid unless sell(true) is called before start.
 */
package ru.dalnoto.babyphone;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;

import com.android.vending.billing.InAppBillingService;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

public class BillingTest extends AppTest
{
    @Test
    public void unpaidPurchaseKeepsTheAds() throws Exception
    {
        start(CONFIG);
        AndroidHelper.execCommand("stopadv");
        // A result under request code 7 must not be taken for the purchase's, so no "Purchase
        // finished" is logged.
        activity.onActivityResult(7, Activity.RESULT_OK, null);
        assertFalse(logged("Purchase finished"));
        answerPurchase();
        assertTrue(logged("Error purchasing"));
        // An unpaid purchase shows no thanks dialog and leaves the ads on.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(activity.adEnabled);
    }

    @Test
    public void paidPurchaseThanksAndHidesTheAds() throws Exception
    {
        // sell(true) is called before start, because AppTest's @Before reset clears it.
        InAppBillingService.sell(true);
        start(CONFIG);
        activity.onBuyButtonClicked(null);
        answerPurchase();
        AlertDialog thanks = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.msgThanks), shadowOf(thanks).getMessage().toString());
        assertFalse(activity.adEnabled);
    }

    // The store's purchase screen doesn't run here: its answer is handed back as Android would.
    private void answerPurchase()
    {
        ShadowActivity.IntentForResult buy = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(babyphone.RC_REQUEST, buy.requestCode);
        // receiveResult delivers the result to the activity's onActivityResult; its code and data
        // follow the sell state.
        shadowOf(activity).receiveResult(buy.intent, InAppBillingService.resultCode(), InAppBillingService.answer(buy.intent));
    }
}
