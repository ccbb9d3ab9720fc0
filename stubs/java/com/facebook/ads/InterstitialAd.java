/* Stand-in for the Facebook Audience Network SDK (ad networks are not rebuilt here): called members only. A load fills unless the placement id is empty; a show plays through (displayed or completed, then dismissed or closed). */
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd extends FullScreenAd
{
    public InterstitialAd(Context context, String placementId)
    {
        super(placementId);
    }

    public void setAdListener(InterstitialAdListener listener) { mListener = listener; }

    void play()
    {
        ((InterstitialAdListener) mListener).onInterstitialDisplayed(this);
        ((InterstitialAdListener) mListener).onInterstitialDismissed(this);
    }
}
