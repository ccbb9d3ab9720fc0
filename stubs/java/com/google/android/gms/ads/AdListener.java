/* Stand-in for Google Mobile Ads (ad networks are not rebuilt here): called members only. A load fills unless the ad unit id is empty (then it fails with no fill); a show opens, rewards where rewarded, and closes. */
package com.google.android.gms.ads;

public abstract class AdListener
{
    public void onAdClosed() {}
    public void onAdFailedToLoad(int errorCode) {}
    public void onAdLeftApplication() {}
    public void onAdOpened() {}
    public void onAdLoaded() {}
}
