/* Stand-in for Google Mobile Ads (ad networks are not rebuilt here): called members only. A load fills unless the ad unit id is empty (then it fails with no fill); a show opens, rewards where rewarded, and closes. */
package com.google.android.gms.ads.reward;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;

public class RewardedVideoAd
{
    private RewardedVideoAdListener mListener;
    private boolean mLoaded = false;

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) { mListener = listener; }

    public boolean isLoaded() { return mLoaded; }

    public void loadAd(final String adUnitId, AdRequest request)
    {
        AdRequest.post(new Runnable()
        {
            public void run()
            {
                if (adUnitId == null || adUnitId.isEmpty())
                {
                    mListener.onRewardedVideoAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                }
                else
                {
                    mLoaded = true;
                    mListener.onRewardedVideoAdLoaded();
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
                mListener.onRewardedVideoAdOpened();
                mListener.onRewardedVideoStarted();
                mListener.onRewardedVideoCompleted();
                mListener.onRewarded(new RewardItem() {});
                mListener.onRewardedVideoAdClosed();
            }
        });
    }

    public void resume(Context context) {}

    public void pause(Context context) {}

    public void destroy(Context context) { mLoaded = false; }
}
