/* Stand-in for the AdColony SDK (ad networks are not rebuilt here): called members only. A request fills unless its zone id is empty; a show opens, rewards and closes. */
package com.adcolony.sdk;

public abstract class AdColonyInterstitialListener
{
    public abstract void onRequestFilled(AdColonyInterstitial ad);
    public void onRequestNotFilled(AdColonyZone zone) {}
    public void onOpened(AdColonyInterstitial ad) {}
    public void onClosed(AdColonyInterstitial ad) {}
    public void onExpiring(AdColonyInterstitial ad) {}
    public void onClicked(AdColonyInterstitial ad) {}
    public void onIAPEvent(AdColonyInterstitial ad, String product_id, int engagement_type) {}
    public void onLeftApplication(AdColonyInterstitial ad) {}
}
