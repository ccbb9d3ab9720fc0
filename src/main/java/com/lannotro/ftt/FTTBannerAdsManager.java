package com.lannotro.ftt;

/**
 * Banner ads: the game shows none, so the manager only holds the activity until it is destroyed.
 */
public class FTTBannerAdsManager
{
    protected FTTMainActivity mActivity;

    public FTTBannerAdsManager( FTTMainActivity activity )
    {
        mActivity = activity;
    }

    public void Destroy()
    {
        mActivity = null;
    }
}
