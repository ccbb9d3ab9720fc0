/* Stand-in for Google Mobile Ads (ad networks are not rebuilt here): called members only. A load fills unless the ad unit id is empty (then it fails with no fill); a show opens, rewards where rewarded, and closes. */
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.reward.RewardedVideoAd;

public class MobileAds
{
    public static RewardedVideoAd getRewardedVideoAdInstance(Context context) { return new RewardedVideoAd(); }
}
