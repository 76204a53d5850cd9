/*
 * Wraps the static InAppBillingService calls that the app's billing needs. startSetup answers its
 * listener at once on the caller's thread, and queryInventoryAsync reads owned purchases on a new
 * thread, then hands the Inventory back through a main-looper Handler. launchPurchaseFlow stores
 * the request code and listener; handleActivityResult later reads and clears them, so the activity
 * must forward its onActivityResult here. Only one purchase is tracked at a time: a second launch
 * replaces the first launch's listener. Debug messages reach Log only after
 * enableDebugLogging(true).
 */
package ru.dalnoto.babyphone.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.android.vending.billing.InAppBillingService;

import org.json.JSONException;

/** In-app billing through the store's billing service: setup, the owned purchases, and the purchase flow. */
public class IabHelper
{
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    /**
     * The helper's own codes are negative, apart from the store's codes, and like every code but 0
     * they make IabResult.isFailure true.
     */
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_USER_CANCELLED = -1005;

    boolean mDebugLog = false;
    String mDebugTag = "IabHelper";
    Context mContext;
    String mSignatureBase64;
    /**
     * Request code of the pending purchase; handleActivityResult claims only results carrying it.
     */
    int mRequestCode;
    /**
     * Listener of the pending purchase, cleared once its result is delivered, so a repeated result
     * for the same code is not claimed.
     */
    OnIabPurchaseFinishedListener mPurchaseListener;

    public interface OnIabSetupFinishedListener
    {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener
    {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener
    {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface OnConsumeFinishedListener
    {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public IabHelper(Context ctx, String base64PublicKey)
    {
        // The application context is kept instead of the caller's, so the helper doesn't hold on
        // to an activity.
        mContext = ctx.getApplicationContext();
        mSignatureBase64 = base64PublicKey;
    }

    public void enableDebugLogging(boolean enable)
    {
        mDebugLog = enable;
    }

    public void startSetup(OnIabSetupFinishedListener listener)
    {
        logDebug("Starting in-app billing setup.");
        // The answer is synchronous, so the listener has run before startSetup returns.
        if (InAppBillingService.isBillingSupported(mContext.getPackageName()))
            listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
        else
            listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device."));
    }

    // Asks the store off the main thread, and answers the listener on it.
    public void queryInventoryAsync(final QueryInventoryFinishedListener listener)
    {
        // The Handler is bound to the main looper, whatever thread calls this, so the listener
        // always runs on the main thread.
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            public void run() {
                final Inventory inv = new Inventory();
                IabResult result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
                try {
                    // A JSON error in any one entry ends the loop, so purchases parsed before it
                    // stay in inv and are delivered with the BAD_RESPONSE result.
                    for (String json : InAppBillingService.getPurchases(mContext.getPackageName()))
                        inv.addPurchase(new Purchase(json));
                } catch (JSONException e) {
                    result = new IabResult(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.");
                }
                // This final copy is needed because result is reassigned in the catch, and the
                // inner Runnable can only capture effectively final locals.
                final IabResult res = result;
                handler.post(new Runnable() {
                    public void run() {
                        listener.onQueryInventoryFinished(res, inv);
                    }
                });
            }
        }).start();
    }

    public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData)
    {
        logDebug("Launching buy intent for " + sku + ". Request code: " + requestCode);
        // These fields are what handleActivityResult later matches and clears.
        mRequestCode = requestCode;
        mPurchaseListener = listener;
        act.startActivityForResult(InAppBillingService.getBuyIntent(mContext.getPackageName(), sku, extraData), requestCode);
    }

    // Returns false when the result isn't the purchase flow's; otherwise tells the purchase listener.
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data)
    {
        // A result with another code, or one arriving when no purchase is pending (none launched,
        // or already delivered), is left to the caller.
        if (requestCode != mRequestCode || mPurchaseListener == null) return false;

        Purchase purchase = null;
        // RESULT_CANCELED becomes user-cancelled and any other code becomes bad response, unless
        // every success check below holds.
        IabResult result = resultCode == Activity.RESULT_CANCELED
                ? new IabResult(IABHELPER_USER_CANCELLED, "User canceled.")
                : new IabResult(IABHELPER_BAD_RESPONSE, "Purchase failed.");
        String purchaseData = data == null ? null : data.getStringExtra("INAPP_PURCHASE_DATA");
        // Success needs RESULT_OK, the purchase data present, and a RESPONSE_CODE of 0; a missing
        // RESPONSE_CODE also reads as 0. For example, RESULT_OK with RESPONSE_CODE 1 stays
        // "Purchase failed." with a null purchase.
        if (resultCode == Activity.RESULT_OK && purchaseData != null && data.getIntExtra("RESPONSE_CODE", 0) == BILLING_RESPONSE_RESULT_OK) {
            try {
                purchase = new Purchase(purchaseData);
                result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Success");
            } catch (JSONException e) {
                result = new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data.");
            }
        }
        logDebug("Purchase result: " + result);
        // The field is cleared before the call, so a listener that launches another purchase keeps
        // the new listener it sets.
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        mPurchaseListener = null;
        listener.onIabPurchaseFinished(result, purchase);
        return true;
    }

    void logDebug(String msg)
    {
        if (mDebugLog) Log.d(mDebugTag, msg);
    }
}
