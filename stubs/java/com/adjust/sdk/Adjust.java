/* Stand-in for the Adjust SDK and its purchase verification (attribution services are not rebuilt here): called members only. Attribution is reported once to the listener set; verification answers as for an unpaid purchase. */
package com.adjust.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/** Logs tracked events under the tag "Adjust"; an install's attribution (organic) is reported once. */
public class Adjust
{
    static final String TAG = "Adjust";
    static final Map<String, String> sPartnerParameters = new HashMap<String, String>();

    public static void addSessionPartnerParameter(String key, String value) { sPartnerParameters.put(key, value); }

    public static void onCreate(final AdjustConfig config)
    {
        SharedPreferences prefs = config.mContext.getSharedPreferences("adjust", Context.MODE_PRIVATE);
        if (prefs.getBoolean("attribution_reported", false) || config.mAttributionListener == null)
        {
            return;
        }
        prefs.edit().putBoolean("attribution_reported", true).commit();
        new Handler(Looper.getMainLooper()).post(new Runnable()
        {
            public void run()
            {
                AdjustAttribution attribution = new AdjustAttribution();
                attribution.trackerName = "Organic";
                attribution.network = "Organic";
                attribution.campaign = "";
                attribution.adid = UUID.randomUUID().toString();
                config.mAttributionListener.onAttributionChanged(attribution);
            }
        });
    }

    public static void appWillOpenUrl(Uri url) {}

    public static void trackEvent(AdjustEvent event)
    {
        Log.i(TAG, "event " + event.mToken + (event.mRevenue != null ? " revenue " + event.mRevenue + " " + event.mCurrency : ""));
    }

    public static void onResume() {}

    public static void onPause() {}
}
