/* Stand-in for the Facebook SDK (sign-in services are not rebuilt here): called members only. Login signs in a local player; the Graph API answers from stubs/data/facebook.json; the share dialog reports success, or an error for a missing picture; app events are logged. */
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.math.BigDecimal;
import java.util.Currency;

/** Logs each app event and purchase under the tag "AppEvents". */
public class AppEventsLogger
{
    static final String TAG = "AppEvents";

    public static AppEventsLogger newLogger(Context context) { return new AppEventsLogger(); }

    public void logEvent(String eventName) { logEvent(eventName, null); }

    public void logEvent(String eventName, Bundle parameters)
    {
        Log.i(TAG, eventName + " " + describe(parameters));
    }

    public void logEvent(String eventName, double valueToSum, Bundle parameters)
    {
        Log.i(TAG, eventName + " " + valueToSum + " " + describe(parameters));
    }

    public void logPurchase(BigDecimal purchaseAmount, Currency currency)
    {
        Log.i(TAG, "fb_mobile_purchase " + purchaseAmount + " " + currency.getCurrencyCode());
    }

    static String describe(Bundle parameters)
    {
        if (parameters == null)
        {
            return "{}";
        }
        StringBuilder sb = new StringBuilder("{");
        for (String key : parameters.keySet())
        {
            sb.append(key).append('=').append(parameters.get(key)).append(';');
        }
        return sb.append('}').toString();
    }
}
