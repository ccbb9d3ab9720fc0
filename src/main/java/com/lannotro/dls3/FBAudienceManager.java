/*
 * Builds the game's Facebook Audience interstitial from the placement id in resources and attaches
 * the inherited listener, so its ad events reach the base manager.
 */
package com.lannotro.dls3;

import com.facebook.ads.InterstitialAd;
import com.lannotro.ftt.FTTFBAudienceManager;

/**
 * This game's Facebook Audience interstitial placement.
 */
public class FBAudienceManager extends FTTFBAudienceManager
{
	@Override
	protected void InitialiseInterstitialAd()
	{
		m_interstitialAd = new InterstitialAd(mActivity, mActivity.getString(R.string.facebook_interstitial_placement_id));
		m_interstitialAd.setAdListener(m_interstitialAdListener);
	}
}
