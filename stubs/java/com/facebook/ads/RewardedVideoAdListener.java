/* Stand-in for the Facebook Audience Network SDK (ad networks are not rebuilt here): called members only. A load fills unless the placement id is empty; a show plays through (displayed or completed, then dismissed or closed). */
package com.facebook.ads;

public interface RewardedVideoAdListener extends AdListener
{
    void onRewardedVideoCompleted();
    void onRewardedVideoClosed();
}
