/* Stand-in for the AdColony SDK (ad networks are not rebuilt here): called members only. A request fills unless its zone id is empty; a show opens, rewards and closes. */
package com.adcolony.sdk;

public class AdColonyInterstitial
{
    private final String mZoneId;
    private final AdColonyInterstitialListener mListener;
    private boolean mShown = false;

    AdColonyInterstitial(String zoneId, AdColonyInterstitialListener listener)
    {
        mZoneId = zoneId;
        mListener = listener;
    }

    public String getZoneID() { return mZoneId; }

    /** An ad is spent once shown. */
    public boolean isExpired() { return mShown; }

    public boolean show()
    {
        if (mShown)
        {
            return false;
        }
        mShown = true;
        final AdColonyInterstitial ad = this;
        AdColony.post(new Runnable()
        {
            public void run()
            {
                mListener.onOpened(ad);
                if (AdColony.sRewardListener != null)
                {
                    AdColony.sRewardListener.onReward(new AdColonyReward());
                }
                mListener.onClosed(ad);
            }
        });
        return true;
    }
}
