/* Stand-in for Google Mobile Ads (ad networks are not rebuilt here): called members only. A load fills unless the ad unit id is empty (then it fails with no fill); a show opens, rewards where rewarded, and closes. */
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd
{
    private AdListener mListener;
    private String mAdUnitId;
    private boolean mLoaded = false;

    public InterstitialAd(Context context) {}

    public void setAdListener(AdListener listener) { mListener = listener; }

    public void setAdUnitId(String adUnitId)
    {
        if (mAdUnitId != null)
        {
            throw new IllegalStateException("The ad unit ID can only be set once on InterstitialAd.");
        }
        mAdUnitId = adUnitId;
    }

    public String getAdUnitId() { return mAdUnitId; }

    public boolean isLoaded() { return mLoaded; }

    public void loadAd(AdRequest request)
    {
        AdRequest.post(new Runnable()
        {
            public void run()
            {
                if (mAdUnitId == null || mAdUnitId.isEmpty())
                {
                    mListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                }
                else
                {
                    mLoaded = true;
                    mListener.onAdLoaded();
                }
            }
        });
    }

    public void show()
    {
        if (!mLoaded)
        {
            return;
        }
        mLoaded = false;
        AdRequest.post(new Runnable()
        {
            public void run()
            {
                mListener.onAdOpened();
                mListener.onAdClosed();
            }
        });
    }
}
