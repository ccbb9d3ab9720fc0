/* Stand-in for the Chartboost SDK (ad networks are not rebuilt here): called members only. Once started, a cache fills; an interstitial stays on screen until the back button closes it; a rewarded video plays through. */
package com.chartboost.sdk;

import com.chartboost.sdk.Model.CBError;

public abstract class ChartboostDelegate
{
    public boolean shouldDisplayInterstitial(String location) { return true; }
    public boolean shouldDisplayRewardedVideo(String location) { return true; }
    public boolean shouldRequestInterstitial(String location) { return true; }
    public void didDisplayInterstitial(String location) {}
    public void didCacheInterstitial(String location) {}
    public void didFailToLoadInterstitial(String location, CBError.CBImpressionError error) {}
    public void didDismissInterstitial(String location) {}
    public void didCloseInterstitial(String location) {}
    public void didClickInterstitial(String location) {}
    public void didFailToRecordClick(String location, CBError.CBClickError error) {}
    public void willDisplayVideo(String location) {}
    public void didCompleteRewardedVideo(String location, int reward) {}
    public void didDismissRewardedVideo(String location) {}
    public void didCloseRewardedVideo(String location) {}
    public void didClickRewardedVideo(String location) {}
    public void didDisplayRewardedVideo(String location) {}
    public void didFailToLoadRewardedVideo(String location, CBError.CBImpressionError error) {}
    public void didCacheRewardedVideo(String location) {}
}
