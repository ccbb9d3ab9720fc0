/* Stand-in for the Facebook Audience Network SDK (ad networks are not rebuilt here): called members only. A load fills unless the placement id is empty; a show plays through (displayed or completed, then dismissed or closed). */
package com.facebook.ads;

import android.os.Handler;
import android.os.Looper;

/** What the interstitial and the rewarded video share: a placement that loads once per show. */
abstract class FullScreenAd implements Ad
{
    final String mPlacementId;
    AdListener mListener;
    boolean mLoaded = false;
    boolean mDestroyed = false;

    FullScreenAd(String placementId)
    {
        mPlacementId = placementId;
    }

    public void loadAd()
    {
        final Ad ad = this;
        post(new Runnable()
        {
            public void run()
            {
                if (mPlacementId == null || mPlacementId.isEmpty())
                {
                    mListener.onError(ad, new AdError("No fill"));
                }
                else
                {
                    mLoaded = true;
                    mListener.onAdLoaded(ad);
                }
            }
        });
    }

    public boolean isAdLoaded() { return mLoaded; }

    public boolean isAdInvalidated() { return mDestroyed; }

    public void destroy()
    {
        mDestroyed = true;
        mLoaded = false;
    }

    public boolean show()
    {
        if (!mLoaded)
        {
            return false;
        }
        mLoaded = false;
        post(new Runnable()
        {
            public void run()
            {
                mListener.onLoggingImpression(FullScreenAd.this);
                play();
            }
        });
        return true;
    }

    abstract void play();

    static void post(Runnable r)
    {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
