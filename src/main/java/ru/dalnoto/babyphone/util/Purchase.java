/*
 * The raw JSON is kept for toString. productId must be present or the constructor throws
 * JSONException, while developerPayload may be absent.
 */
package ru.dalnoto.babyphone.util;

import org.json.JSONException;
import org.json.JSONObject;

/** A purchase, parsed from the store's purchase JSON. */
public class Purchase
{
    String mSku;
    String mDeveloperPayload;
    String mOriginalJson;

    public Purchase(String jsonPurchaseInfo) throws JSONException
    {
        mOriginalJson = jsonPurchaseInfo;
        JSONObject o = new JSONObject(jsonPurchaseInfo);
        mSku = o.getString("productId");
        // An absent developerPayload gives an empty string here, not null.
        mDeveloperPayload = o.optString("developerPayload");
    }

    public String getSku() { return mSku; }

    public String getDeveloperPayload() { return mDeveloperPayload; }

    public String toString() { return "PurchaseInfo:" + mOriginalJson; }
}
