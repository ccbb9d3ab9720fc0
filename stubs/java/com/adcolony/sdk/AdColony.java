/* Stand-in for the AdColony SDK (ad networks are not rebuilt here): called members only. A request fills unless its zone id is empty; a show opens, rewards and closes. */
package com.adcolony.sdk;

import android.os.Handler;
import android.os.Looper;

public class AdColony
{
    static AdColonyRewardListener sRewardListener;

    public static boolean setRewardListener(AdColonyRewardListener listener)
    {
        sRewardListener = listener;
        return true;
    }

    public static boolean requestInterstitial(final String zoneId, final AdColonyInterstitialListener listener)
    {
        post(new Runnable()
        {
            public void run()
            {
                if (zoneId == null || zoneId.isEmpty())
                {
                    listener.onRequestNotFilled(new AdColonyZone(zoneId));
                }
                else
                {
                    listener.onRequestFilled(new AdColonyInterstitial(zoneId, listener));
                }
            }
        });
        return true;
    }

    static void post(Runnable r)
    {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
