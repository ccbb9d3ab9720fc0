/* Stand-in for the Facebook Audience Network SDK (ad networks are not rebuilt here): called members only. A load fills unless the placement id is empty; a show plays through (displayed or completed, then dismissed or closed). */
package com.facebook.ads;

import android.content.Context;

public class RewardedVideoAd extends FullScreenAd
{
    RewardData mRewardData;

    public RewardedVideoAd(Context context, String placementId)
    {
        super(placementId);
    }

    public void setAdListener(RewardedVideoAdListener listener) { mListener = listener; }

    public void setRewardData(RewardData rewardData) { mRewardData = rewardData; }

    /** Completes; the reward server confirms when reward data was given. */
    void play()
    {
        RewardedVideoAdListener listener = (RewardedVideoAdListener) mListener;
        listener.onRewardedVideoCompleted();
        if (listener instanceof S2SRewardedVideoAdListener)
        {
            if (mRewardData != null)
            {
                ((S2SRewardedVideoAdListener) listener).onRewardServerSuccess();
            }
            else
            {
                ((S2SRewardedVideoAdListener) listener).onRewardServerFailed();
            }
        }
        listener.onRewardedVideoClosed();
    }
}
