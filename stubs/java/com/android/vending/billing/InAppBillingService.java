/*
 * Unlike the store, billing counts as supported for any package, and purchases carry no signature,
 * order id or purchase token.
 */
package com.android.vending.billing;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Play Store's in-app billing service, which can't be had here.
 * It owns no purchase and its purchase screen answers unpaid (cancelled);
 * only a test's own call to own() or sell() changes that.
 */
public final class InAppBillingService
{
    public static final String ACTION_PURCHASE = "com.android.vending.billing.PURCHASE";
    private static final List<String> owned = new ArrayList<String>();
    private static boolean sells;

    public static boolean isBillingSupported(String packageName)
    {
        return true;
    }

    /** The purchase JSON of each item owned. */
    public static List<String> getPurchases(String packageName)
    {
        return new ArrayList<String>(owned);
    }

    /** The intent of the purchase screen for one item. */
    public static Intent getBuyIntent(String packageName, String sku, String developerPayload)
    {
        return new Intent(ACTION_PURCHASE).putExtra("sku", sku).putExtra("developerPayload", developerPayload);
    }

    /** The result code that the purchase screen answers with. */
    public static int resultCode()
    {
        return sells ? Activity.RESULT_OK : Activity.RESULT_CANCELED;
    }

    /** The data that the purchase screen answers a buy intent with. */
    public static Intent answer(Intent buyIntent)
    {
        if (!sells) return new Intent().putExtra("RESPONSE_CODE", 1);
        String json = purchase(buyIntent.getStringExtra("sku"), buyIntent.getStringExtra("developerPayload"));
        return new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", json);
    }

    /** For tests: the user owns this item. */
    public static void own(String sku, String developerPayload)
    {
        owned.add(purchase(sku, developerPayload));
    }

    /** For tests: the purchase screen sells (true) or is cancelled (false). */
    public static void sell(boolean paid)
    {
        sells = paid;
    }

    /** For tests: back to owning nothing and selling nothing. */
    public static void reset()
    {
        owned.clear();
        sells = false;
    }

    private static String purchase(String sku, String developerPayload)
    {
        try {
            return new JSONObject().put("productId", sku).put("developerPayload", developerPayload)
                    .put("purchaseState", 0).put("purchaseTime", System.currentTimeMillis()).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
