/*
 * Stand-in for the Play Store's billing service (billing services are not rebuilt here). Product
 * details come from stubs/data/catalogue.json; nothing is paid here: no purchases are owned, and a
 * buy intent's flow comes back cancelled, not paid.
 */
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Scanner;

public class PlayStoreBillingService extends IInAppBillingService.Stub
{
    public static final String BUY_ACTION = "com.android.vending.billing.PURCHASE";

    private final Context mContext;

    public PlayStoreBillingService(Context context) { mContext = context; }

    public int isBillingSupported(int apiVersion, String packageName, String type)
    {
        return (apiVersion >= 3 && "inapp".equals(type)) ? 0 : 3;
    }

    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle)
    {
        ArrayList<String> asked = skusBundle.getStringArrayList("ITEM_ID_LIST");
        ArrayList<String> details = new ArrayList<String>();
        JSONArray catalogue = Catalogue();
        for (int i = 0; i < catalogue.length(); i++)
        {
            JSONObject item = catalogue.optJSONObject(i);
            if (asked != null && asked.contains(item.optString("productId")))
            {
                details.add(item.toString());
            }
        }
        Bundle result = new Bundle();
        result.putInt("RESPONSE_CODE", 0);
        result.putStringArrayList("DETAILS_LIST", details);
        return result;
    }

    /** The buy flow's intent; the store answers it with BuyResult. */
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload)
    {
        Intent buy = new Intent(BUY_ACTION).putExtra("sku", sku).putExtra("developerPayload", developerPayload);
        Bundle result = new Bundle();
        result.putInt("RESPONSE_CODE", 0);
        result.putParcelable("BUY_INTENT", PendingIntent.getActivity(mContext, 0, buy, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
        return result;
    }

    /** Unpaid: the buyer left the flow without paying. */
    public static Intent BuyResult()
    {
        return new Intent().putExtra("RESPONSE_CODE", 1);
    }

    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken)
    {
        Bundle result = new Bundle();
        result.putInt("RESPONSE_CODE", 0);
        result.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>());
        result.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>());
        result.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>());
        return result;
    }

    /** Nothing is owned, so there is nothing to consume: 8 is "item not owned". */
    public int consumePurchase(int apiVersion, String packageName, String purchaseToken)
    {
        return 8;
    }

    static JSONArray Catalogue()
    {
        try (InputStream in = PlayStoreBillingService.class.getResourceAsStream("/catalogue.json"))
        {
            return new JSONArray(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        }
        catch (Exception e)
        {
            throw new IllegalStateException("Catalogue unavailable: " + e);
        }
    }
}
