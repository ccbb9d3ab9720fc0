/*
 * Robolectric tests that drive the game's ad layer through a started GameHost. Each test gets the
 * AdSupport object from FTTMainActivity, initialises one or more networks, and calls
 * GameHost.idle() so queued callbacks run before it asserts. Results are checked in two ways:
 * through the strings the engine was told, such as a rewardUser call naming the network, and
 * through the private iStatus field read by reflection. Several tests also reach into private
 * fields to fire SDK callbacks or change placements by name, so renaming those fields breaks the
 * tests at run time, not at compile time.
 */
package com.lannotro.dls3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.adcolony.sdk.AdColonyInterstitial;
import com.adcolony.sdk.AdColonyInterstitialListener;
import com.lannotro.ftt.FTTChartboostManager;
import com.lannotro.ftt.FTTFBAudienceManager;
import com.lannotro.ftt.FTTMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AdsTest
{
	/**
	 * Value the private iStatus field is expected to hold once a rewarded video has played
	 * through. It is a plain number compared with the field, not a shared constant, so it has to
	 * be kept in step by hand.
	 */
	static final int FINISHED = 3;

	/**
	 * Reads iStatus by name through ReflectionHelpers. The generic result is unboxed to int here,
	 * so a field of another type fails at this line with a ClassCastException.
	 */
	static int status(AdSupport ads)
	{
		return ReflectionHelpers.getField(ads, "iStatus");
	}

	/**
	 * Runs every network in turn on one AdSupport. After all five are initialised and the looper
	 * is drained, each network must report a cached ad, and showing it must end in a rewardUser
	 * call that names that network.
	 */
	@Test
	public void eachNetworkCachesShowsAndRewardsTheZone()
	{
		GameHost.start();
		AdSupport ads = (AdSupport) FTTMainActivity.GetAdSupport();
		ads.InitialiseAdColony();
		ads.InitialiseChartboost();
		ads.InitialiseFacebook(true, true);
		ads.InitialiseAdMob();
		ads.InitialiseUnityAds();
		// Lets the initialisation callbacks that report loaded ads run before any availability
		// check.
		GameHost.idle();

		assertTrue(ads.IsAdColonyAvailable(0));
		ads.PlayAdColonyVideo(0);
		GameHost.idle();
		assertTrue(GameHost.engineWasTold("rewardUser(10, 0, true, \"AdColony\")"));
		assertEquals(FINISHED, status(ads));

		assertTrue(ads.IsChartboostVideoAvailable(0, false));
		ads.ShowChartboostVideo(0);
		GameHost.idle();
		assertTrue(GameHost.engineWasTold("rewardUser(10, 0, true, \"Chartboost\")"));

		assertTrue(ads.IsFacebookVideoAvailable(0, false));
		ads.ShowFacebookVideo(0);
		GameHost.idle();
		assertTrue(GameHost.engineWasTold("rewardUser(10, 0, true, \"Facebook\")"));
		assertEquals(FINISHED, status(ads));

		assertTrue(ads.IsAdMobInitialised());
		assertTrue(ads.IsAdMobVideoAvailable(0, false));
		ads.ShowAdMobVideo(0);
		GameHost.idle();
		assertTrue(GameHost.engineWasTold("rewardUser(10, 0, true, \"AdMob\")"));
		assertEquals(FINISHED, status(ads));
		// After the rewarded AdMob video, the interstitial from the same initialisation is also
		// expected to be ready.
		assertTrue(ads.IsAdMobInterstitialAvailable());

		assertTrue(ads.IsUnityAdsAvailable());
		ads.ShowUnityAds(0);
		GameHost.idle();
		assertTrue(GameHost.engineWasTold("rewardUser(10, 0, true, \"UnityAds\")"));
		assertEquals(FINISHED, status(ads));
	}

	/**
	 * The AdColony ads are held in the array m_AdColInterstitial, indexed like the zone argument.
	 * Showing zone 1, or expiring the ad in slot 0, must each lead to a fresh load for that zone.
	 */
	@Test
	public void adColonyRefillsTheZoneThatWasShownOrExpired()
	{
		GameHost.start();
		AdSupport ads = (AdSupport) FTTMainActivity.GetAdSupport();
		ads.InitialiseAdColony();
		GameHost.idle();

		ads.PlayAdColonyVideo(1);
		GameHost.idle();
		assertTrue(ads.IsAdColonyAvailable(1));

		AdColonyInterstitial[] slots = ReflectionHelpers.getField(ads, "m_AdColInterstitial");
		AdColonyInterstitialListener sdkListener = ReflectionHelpers.getField(ads, "m_AdColonyAvailabilityListener");
		// Calls the SDK listener's onExpiring directly with the ad in slot 0, as the SDK would
		// when a cached ad times out. After idle, zone 0 must be available again.
		sdkListener.onExpiring(slots[0]);
		GameHost.idle();
		assertTrue(ads.IsAdColonyAvailable(0));
	}

	@Test
	public void facebookWithoutANonRewardedPlacementLoadsTheRewardedAdAlone()
	{
		GameHost.start();
		AdSupport ads = (AdSupport) FTTMainActivity.GetAdSupport();
		// With the non-rewarded placement id blanked before initialising, only the rewarded ad
		// loads: the call with 0 reports an ad, and the call with 1 does not.
		ReflectionHelpers.setField(ads, "m_sFacebookNonRewardedPlacementID", "");
		ads.InitialiseFacebook(true, true);
		GameHost.idle();
		assertTrue(ads.IsFacebookVideoAvailable(0, false));
		assertFalse(ads.IsFacebookVideoAvailable(1, false));
	}

	@Test
	public void failedLoadIsReportedToTheEngine()
	{
		MainActivity a = GameHost.start().get();
		// OnCreate is called again with both string arguments empty before initialising. The test
		// then expects the load to fail, the engine to hear cacheRewardedVideoFailed(0), and the
		// manager to report neither an ad nor a cache in progress.
		FTTChartboostManager.OnCreate(a, "", "");
		AdSupport ads = (AdSupport) FTTMainActivity.GetAdSupport();
		ads.InitialiseChartboost();
		GameHost.idle();
		assertTrue(GameHost.engineWasTold("cacheRewardedVideoFailed(0)"));
		assertFalse(ads.IsChartboostVideoAvailable(0, true));
		assertFalse(ads.IsChartboostVideoCaching());
	}

	@Test
	public void chartboostInterstitialShowsAndTheBackButtonClosesItFirst()
	{
		MainActivity a = GameHost.start().get();
		FTTChartboostManager.Init();
		GameHost.idle();
		assertTrue(FTTChartboostManager.IsAvailable());
		assertTrue(FTTChartboostManager.ShowInterstitial());
		GameHost.idle();
		assertTrue(FTTChartboostManager.IsDisplayed());

		// The first back press only closes the interstitial on screen and is not forwarded to the
		// engine. A new interstitial is cached after idle, and only the second press reaches the
		// engine as backButtonPressed().
		a.onBackPressed();
		assertFalse(FTTChartboostManager.IsDisplayed());
		assertFalse(GameHost.engineWasTold("backButtonPressed()"));
		GameHost.idle();
		assertTrue(FTTChartboostManager.IsAvailable());
		a.onBackPressed();
		assertTrue(GameHost.engineWasTold("backButtonPressed()"));
	}

	@Test
	public void facebookAudienceInterstitialCachesShowsAndCachesAgainUntilShutdown()
	{
		GameHost.start();
		FTTFBAudienceManager audience = (FTTFBAudienceManager) FTTMainActivity.GetFBAudienceManager();
		// The test id is cleared before the first load is awaited.
		audience.SetInterstitialTestID(null);
		GameHost.idle();
		assertTrue(audience.IsInterstitialAvailable());

		// Shown and dismissed, the spent ad is replaced by a new load straight away.
		audience.ShowInterstitial();
		GameHost.idle();
		assertFalse(audience.IsInterstitialDisplaying());
		assertTrue(audience.IsInterstitialAvailable());
		audience.ShowInterstitial();
		// Shutdown comes straight after a second show and before idle. After it no interstitial
		// may be available, so the reload that a dismissal starts must not survive shutdown.
		audience.Shutdown();
		GameHost.idle();
		assertFalse(audience.IsInterstitialAvailable());
	}
}
