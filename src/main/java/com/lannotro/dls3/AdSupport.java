/*
 * Fills the inherited ad state with this game's values when the activity starts, and overrides how
 * Unity Ads, AdMob and AdMob's video ads begin loading. OnCreate must run first, because
 * LoadAdMobVideoAd uses the interstitial unit id that OnCreate reads from resources.
 */
package com.lannotro.dls3;

import com.google.android.gms.ads.AdRequest;
import com.lannotro.ftt.FTTAdSupport;
import com.lannotro.ftt.FTTMainActivity;
import com.unity3d.ads.UnityAds;

/**
 * This game's ad zones and network ids. Zone 0 is the rewarded video, zone 1 the non-rewarded one.
 */
public class AdSupport extends FTTAdSupport
{
	@Override
	public void OnCreate(FTTMainActivity Act)
	{
		super.OnCreate(Act);

		// Reward amounts by zone index: 10 for zone 0 and nothing for zone 1.
		m_iRewards = new int[] { 10, 0 };
		m_iZoneIndexes = new int[] { 0, 1 };
		m_strAdColonyZoneIDsGoogle = Act.getResources().getStringArray(R.array.adcolony_zone_ids_google);
		m_strAdColonyZoneIDsAmazon = Act.getResources().getStringArray(R.array.adcolony_zone_ids_amazon);
		// Set only after both AdColony zone id arrays have been filled.
		m_bAdColonyConfigured = true;

		m_sFacebookRewardedPlacementID = Act.getString(R.string.facebook_rewarded_placement_id);
		m_sFacebookNonRewardedPlacementID = Act.getString(R.string.facebook_non_rewarded_placement_id);
		m_sAdMobInterstitialAdUnitID = Act.getString(R.string.admob_interstitial_unit_id);
	}

	@Override
	public void InitialiseUnityAds()
	{
		// Caching is flagged before initialising, and this object is passed as the Unity Ads
		// listener.
		m_bUnityAdsCaching = true;
		UnityAds.initialize(m_Act, m_Act.getString(R.string.unity_ads_game_id), this);
	}

	@Override
	public void InitialiseAdMob()
	{
		super.InitialiseAdMob();
		m_bAdMobInitialised = true;
	}

	@Override
	public void LoadAdMobVideoAd(boolean bRewarded, boolean bNonRewarded)
	{
		m_bAdMobVideoCaching = true;

		if (bRewarded && mRewardedVideoAd != null)
		{
			// Cleared before each load, so an earlier ad isn't reported as loaded while the new
			// one loads.
			m_bAdMobRewardedVideoAdLoaded = false;
			mRewardedVideoAd.loadAd(m_Act.getString(R.string.admob_rewarded_unit_id), new AdRequest.Builder().build());
		}

		if (bNonRewarded && mNonRewardedVideoAd != null)
		{
			m_bAdMobNonRewardedVideoAdLoaded = false;
			// The interstitial's unit id can be set only once, so it is set only while still
			// unset.
			if (mNonRewardedVideoAd.getAdUnitId() == null)
			{
				mNonRewardedVideoAd.setAdUnitId(m_sAdMobInterstitialAdUnitID);
			}
			mNonRewardedVideoAd.loadAd(new AdRequest.Builder().build());
		}
	}
}
