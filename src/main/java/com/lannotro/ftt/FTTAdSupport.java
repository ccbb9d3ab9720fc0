/*
 * Runs rewarded and non-rewarded video ads from AdColony, Unity Ads, Chartboost, Facebook and
 * AdMob for the game activity, and reports rewards and cache failures to native code through
 * FTTJNI. A caller maps a game zone through m_iZoneIndexes to a network slot, asks an IsXAvailable
 * method (which may start a load), then calls a Show or Play method that records the zone in
 * miZone and shows the ad on the UI thread. SDK callbacks move the shared iStatus between idle,
 * playing and finished, call RewardUser with the zone's amount from m_iRewards, and request the
 * next ad. Subclasses fill the zone arrays, placement IDs and m_iRewards, and implement
 * InitialiseUnityAds and LoadAdMobVideoAd. OnCreate must run first because it stores the activity
 * that every UI-thread post uses.
 */
package com.lannotro.ftt;

import android.app.Activity;
import android.util.Log;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyInterstitial;
import com.adcolony.sdk.AdColonyInterstitialListener;
import com.adcolony.sdk.AdColonyReward;
import com.adcolony.sdk.AdColonyRewardListener;
import com.adcolony.sdk.AdColonyZone;
import com.chartboost.sdk.Chartboost;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.RewardData;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.S2SRewardedVideoAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.ads.metadata.MetaData;
import com.unity3d.services.ads.UnityAdsImplementation;
import com.unity3d.services.core.properties.SdkProperties;

/**
 * The class is itself the Facebook and Unity Ads listener, so those callbacks are methods here,
 * while AdColony and AdMob callbacks go to the listener objects held in fields.
 */
public abstract class FTTAdSupport implements InterstitialAdListener, S2SRewardedVideoAdListener, IUnityAdsListener
{
	private final String LOG_TAG = "FTTAdSupport";

	protected FTTMainActivity m_Act;
	private FTTAdSupport m_This;

	public final int AD_STATE_IDLE = 0;
	public final int AD_STATE_OFFERING = 1;
	public final int AD_STATE_PLAYING = 2;
	public final int AD_STATE_FINISHED = 3;
	/**
	 * Written by the Show methods and by network callbacks, and read by AdOnScreen, which treats
	 * only AD_STATE_PLAYING as an ad on screen.
	 */
	protected int iStatus = AD_STATE_IDLE;
	/**
	 * The game zone of the ad being shown. Show methods set it, and reward callbacks use it to
	 * index m_iRewards. RewardUser resets it to 0, so a later callback with no new Show call
	 * reports zone 0.
	 */
	public int miZone = 0;

	// AdColony
	protected int[] m_iRewards;
	/**
	 * Maps a game zone to a network slot. For AdColony the slot indexes m_AdColInterstitial. For
	 * Chartboost and Facebook, slot 0 is the rewarded ad, and Facebook uses slot 1 for its
	 * non-rewarded ad. For AdMob, slot 0 is rewarded and any other value is non-rewarded.
	 */
	protected int[] m_iZoneIndexes;
	/**
	 * Position i in each zone ID list matches slot i of m_AdColInterstitial and the index passed
	 * to cacheRewardedVideoFailed. The Amazon or Google list is chosen by
	 * FTTMainActivity.GetIsAmazon.
	 */
	protected String[] m_strAdColonyZoneIDsAmazon;
	protected String[] m_strAdColonyZoneIDsGoogle;
	protected boolean[] m_bAdColonyAvailable;
	/**
	 * One filled AdColony ad per slot, stored by onRequestFilled and set to null by onExpiring.
	 */
	protected AdColonyInterstitial[] m_AdColInterstitial;
	/**
	 * While false, InitialiseAdColony requests nothing and every AdColony query and play call does
	 * nothing or returns false.
	 */
	protected boolean m_bAdColonyConfigured = false;
	private boolean m_bAdColonyInitialised = false;

	// Chartboost
	private boolean m_bChartboostInitialised = false;

	// Facebook
	private boolean m_bFacebookInitialised = false;

	// AdMob
	protected boolean m_bAdMobInitialised = false;

	// AdColony
	private boolean m_bAdColonyCaching = false;

	// UnityAds
	protected boolean m_bUnityAdsCaching = false;

	// Chartboost
	private boolean m_bChartboostVideoCaching = false;

	// Facebook
	private boolean m_bFacebookVideoCaching = false;

	// AdMob
	protected boolean m_bAdMobVideoCaching = false;

	// UnityAds
	private boolean m_bUnityCacheFailed = false;

	// Chartboost
	private boolean m_bChartboostCacheFailed = false;

	// AdMob
	private boolean m_bAdMobCacheFailed = false;

	// AdMob
	protected com.google.android.gms.ads.reward.RewardedVideoAd mRewardedVideoAd;
	/**
	 * Kept by the listeners rather than read from the SDK, so IsAdMobVideoAvailable sees only what
	 * the callbacks have reported.
	 */
	protected boolean m_bAdMobRewardedVideoAdLoaded = false;
	protected boolean m_bAdMobNonRewardedVideoAdLoaded = false;
	protected boolean m_bAdMobVideoAdLoaded = false;

	protected com.google.android.gms.ads.InterstitialAd mInterstitialAd;
	protected boolean m_bAdMobInterstitialLoaded = false;

	protected String m_sFacebookRewardedPlacementID = null;
	/**
	 * InitialiseFacebook calls length() on this ID when asked for a non-rewarded ad, so it must
	 * not be null then. An empty string means no non-rewarded ad is built.
	 */
	protected String m_sFacebookNonRewardedPlacementID = null;

	protected String m_sAdMobInterstitialAdUnitID = null;
	/**
	 * Shares m_AdMobInterstitialListener with mInterstitialAd. The listener therefore tells the
	 * two apart by their isLoaded state and the displaying flags below.
	 */
	protected com.google.android.gms.ads.InterstitialAd mNonRewardedVideoAd = null;
	/**
	 * Set by the Show methods so that onAdClosed knows which AdMob ad was closed, since one
	 * listener serves both interstitials.
	 */
	private boolean m_bAdMobVideoDisplaying = false;
	private boolean m_bAdMobInterstitialDisplaying = false;

	// AdColony Listener
	AdColonyRewardListener m_AdColonyRewardListener = new AdColonyRewardListener()
	{
		@Override
		public void onReward(AdColonyReward reward)
		{
			// Relies on miZone from PlayAdColonyVideo. RewardUser resets miZone to 0, so any later
			// use of the zone in this callback would see 0.
			RewardUser(m_iRewards[miZone], true, "AdColony");

			SetStatus(AD_STATE_FINISHED);
		}
	};

	// AdColony Listener
	AdColonyInterstitialListener m_AdColonyAvailabilityListener = new AdColonyInterstitialListener()
	{
		@Override
		public void onClosed(AdColonyInterstitial ad)
		{
			iStatus = AD_STATE_FINISHED;

			m_bAdColonyCaching = true;

			// Requests a replacement for the closed ad's own zone, so the next show of that zone
			// finds a filled slot. miZone is no help here: the reward has already reset it.
			AdColony.requestInterstitial(ad.getZoneID(), m_AdColonyAvailabilityListener);
		}

		@Override
		public void onExpiring(AdColonyInterstitial ad)
		{
			// Finds the slot for the expiring ad by a linear scan of the current store's zone IDs.
			// With no match, no slot is cleared, but a new ad is still requested.
			if (FTTMainActivity.GetIsAmazon())
			{
				for (int i = 0; i < m_strAdColonyZoneIDsAmazon.length; i++)
				{
					if (m_strAdColonyZoneIDsAmazon[i].equals(ad.getZoneID()))
					{
						m_AdColInterstitial[i] = null;
						break;
					}
				}
			}
			else
			{
				for (int i = 0; i < m_strAdColonyZoneIDsGoogle.length; i++)
				{
					if (m_strAdColonyZoneIDsGoogle[i].equals(ad.getZoneID()))
					{
						m_AdColInterstitial[i] = null;
						break;
					}
				}
			}

			// A new ad is requested for the expiring one's zone.
			m_bAdColonyCaching = true;
			AdColony.requestInterstitial(ad.getZoneID(), m_AdColonyAvailabilityListener);
		}

		@Override
		public void onOpened(AdColonyInterstitial ad)
		{
			iStatus = AD_STATE_PLAYING;
		}

		@Override
		public void onRequestFilled(AdColonyInterstitial ad)
		{
			// Stores the ad in the slot whose zone ID matches. One caching flag covers all zones,
			// so the first fill clears it even if other zone requests are still outstanding.
			if (FTTMainActivity.GetIsAmazon())
			{
				for (int i = 0; i < m_strAdColonyZoneIDsAmazon.length; i++)
				{
					if (m_strAdColonyZoneIDsAmazon[i].equals(ad.getZoneID()))
					{
						m_AdColInterstitial[i] = ad;
						break;
					}
				}
			}
			else
			{
				for (int i = 0; i < m_strAdColonyZoneIDsGoogle.length; i++)
				{
					if (m_strAdColonyZoneIDsGoogle[i].equals(ad.getZoneID()))
					{
						m_AdColInterstitial[i] = ad;
						break;
					}
				}
			}

			m_bAdColonyCaching = false;
		}

		@Override
		public void onRequestNotFilled(AdColonyZone zone)
		{
			// Reports the slot index i to native code, not the game zone that maps to it.
			m_bAdColonyCaching = false;

			if (FTTMainActivity.GetIsAmazon())
			{
				for (int i = 0; i < m_strAdColonyZoneIDsAmazon.length; i++)
				{
					if (m_strAdColonyZoneIDsAmazon[i].equals(zone.getZoneID()))
					{
						FTTJNI.cacheRewardedVideoFailed(i);
						break;
					}
				}
			}
			else
			{
				for (int i = 0; i < m_strAdColonyZoneIDsGoogle.length; i++)
				{
					if (m_strAdColonyZoneIDsGoogle[i].equals(zone.getZoneID()))
					{
						FTTJNI.cacheRewardedVideoFailed(i);
						break;
					}
				}
			}
		}

		@Override
		public void onClicked(AdColonyInterstitial ad) {}

		@Override
		public void onIAPEvent(AdColonyInterstitial ad, String product_id, int engagement_type) {}

		@Override
		public void onLeftApplication(AdColonyInterstitial ad) {}
	};

	// AdMob Listener
	RewardedVideoAdListener m_AdMobListener = new RewardedVideoAdListener()
	{
		@Override
		public void onRewarded(RewardItem reward)
		{
			RewardUser(m_iRewards[miZone], true, "AdMob");

			SetStatus(AD_STATE_FINISHED);
		}

		@Override
		public void onRewardedVideoAdLeftApplication() {}

		@Override
		public void onRewardedVideoAdClosed()
		{
			// Status is set directly. A replacement rewarded ad is then requested through the
			// subclass loader.
			iStatus = AD_STATE_FINISHED;

			m_bAdMobVideoDisplaying = false;

			LoadAdMobVideoAd(true, false);
		}

		@Override
		public void onRewardedVideoAdFailedToLoad(int errorCode)
		{
			m_bAdMobVideoCaching = false;

			m_bAdMobRewardedVideoAdLoaded = false;
			// Reports whatever miZone holds, which is the last shown zone, or 0 after a reward.
			FTTJNI.cacheRewardedVideoFailed(miZone);
		}

		@Override
		public void onRewardedVideoAdLoaded()
		{
			m_bAdMobVideoCaching = false;
			m_bAdMobRewardedVideoAdLoaded = true;
		}

		@Override
		public void onRewardedVideoAdOpened() {}

		@Override
		public void onRewardedVideoCompleted() {}

		@Override
		public void onRewardedVideoStarted()
		{
			iStatus = AD_STATE_PLAYING;
		}
	};

	// AdMob Listener
	AdListener m_AdMobInterstitialListener = new AdListener()
	{
		@Override
		public void onAdClosed()
		{
			Log.d(LOG_TAG, "AdMobInterstitial - onAdClosed");

			// The two checks are independent. The interstitial close only reloads the
			// interstitial, while the video close also marks the ad finished for AdOnScreen
			// callers and requests a new non-rewarded video.
			if (m_bAdMobInterstitialDisplaying == true)
			{
				m_bAdMobInterstitialDisplaying = false;

				m_bAdMobInterstitialLoaded = false;
				LoadAdMobInterstitial();
			}

			if (m_bAdMobVideoDisplaying == true)
			{
				m_bAdMobVideoDisplaying = false;

				m_bAdMobNonRewardedVideoAdLoaded = false;
				SetStatus(AD_STATE_FINISHED);

				LoadAdMobVideoAd(false, true);
			}
		}

		@Override
		public void onAdFailedToLoad(int errorCode)
		{
			Log.d(LOG_TAG, "AdMobInterstitial - onAdFailedToLoad errorCode = "+errorCode);

			// The failure callback does not say which ad failed, so each ad's isLoaded state is
			// checked. An interstitial failure is reported to native code only while a video load
			// is marked as caching.
			if (mNonRewardedVideoAd != null && mNonRewardedVideoAd.isLoaded() == false)
				m_bAdMobNonRewardedVideoAdLoaded = false;

			if (mInterstitialAd != null && mInterstitialAd.isLoaded() == false)
				if (m_bAdMobVideoCaching == true)
				{
					m_bAdMobInterstitialLoaded = false;
					FTTJNI.cacheRewardedVideoFailed(miZone);
				}

			// Cleared on every failure, so IsAdMobVideoAvailable may start a new load afterwards.
			m_bAdMobVideoCaching = false;
		}

		@Override
		public void onAdLeftApplication() {}

		@Override
		public void onAdOpened() {}

		@Override
		public void onAdLoaded()
		{
			Log.d(LOG_TAG, "AdMobInterstitial - onAdLoaded");

			// As in onAdLoaded's failure twin, each AdMob interstitial object is checked, because
			// the callback gives no ad reference.
			if (mNonRewardedVideoAd != null && mNonRewardedVideoAd.isLoaded() == true)
				m_bAdMobNonRewardedVideoAdLoaded = true;

			if (mInterstitialAd != null && mInterstitialAd.isLoaded() == true)
			{
				m_bAdMobInterstitialLoaded = true;

				m_bAdMobVideoCaching = false;
			}
		}
	};

	// FTTAdSupport
	public void OnCreate(FTTMainActivity Act)
	{
		// Registers the AdColony reward listener, turns off Unity debug mode, and commits Unity
		// GDPR consent as granted before any ad is requested.
		AdColony.setRewardListener(m_AdColonyRewardListener);
		SdkProperties.setDebugMode(false);

		final MetaData gdprMetaData = new MetaData(Act);
		// set user's consent to collect personal data
		gdprMetaData.set("gdpr.consent", true);
		gdprMetaData.commit();

		iStatus = AD_STATE_IDLE;

		// Every runOnUiThread post uses m_Act, so those methods fail if called before this
		// assignment.
		m_Act = Act;
		m_This = this;
	}

	public void OnStart()
	{
		int iNumZones;

		// Slot arrays are sized from the Amazon zone ID count on Amazon, and otherwise from
		// m_iZoneIndexes. The null checks allocate them only once, so filled ads survive a stop
		// and restart.
		if (FTTMainActivity.GetIsAmazon())
			iNumZones = m_strAdColonyZoneIDsAmazon.length;
		else
			iNumZones = m_iZoneIndexes.length;

		if (m_bAdColonyAvailable == null)
			m_bAdColonyAvailable = new boolean[iNumZones];

		if (m_AdColInterstitial == null)
			m_AdColInterstitial = new AdColonyInterstitial[iNumZones];

		Chartboost.onStart(m_Act);
	}

	public void OnRestart() {}

	public void OnResume(Activity Act)
	{
		Chartboost.onResume(Act);

		// mRewardedVideoAd stays null until InitialiseAdMob's UI-thread task has run, hence the
		// guard in the lifecycle calls.
		if (mRewardedVideoAd != null)
			mRewardedVideoAd.resume(Act);
	}

	public void OnPause()
	{
		Chartboost.onPause(m_Act);

		if (mRewardedVideoAd != null)
			mRewardedVideoAd.pause(m_Act);
	}

	public void OnStop()
	{
		Chartboost.onStop(m_Act);
	}

	public void OnDestroy()
	{
		Chartboost.onDestroy(m_Act);

		if (mRewardedVideoAd != null)
			mRewardedVideoAd.destroy(m_Act);
	}

	public void OnBackPressed() {}

	public boolean AdOnScreen()
	{
		return (iStatus == AD_STATE_PLAYING);
	}

	public void SetStatusIdle()
	{
		iStatus = AD_STATE_IDLE;
	}

	public void SetStatusFinished()
	{
		iStatus = AD_STATE_FINISHED;
	}

	public void SetStatus(int status)
	{
		iStatus = status;
	}

	public void SetStatusPlaying()
	{
		iStatus = AD_STATE_PLAYING;
	}

	/**
	 * m_iRewards must be allocated by the subclass and is indexed by game zone, the same index
	 * later held in miZone.
	 */
	public void setRewardAmount(int iZoneIndex, int iRewardAmount)
	{
		m_iRewards[iZoneIndex] = iRewardAmount;
	}

	/**
	 * Passes the current miZone to native code and then resets it. For example, after
	 * ShowUnityAds(2) and a completed view, native code receives m_iRewards[2] for zone 2, and
	 * miZone becomes 0.
	 */
	protected void RewardUser(int iRewardAmount, boolean bVideoCompleted, String strNetworkName)
	{
		FTTJNI.rewardUser(iRewardAmount, miZone, bVideoCompleted, strNetworkName);
		miZone = 0;
	}

	/**
	 * When the video was not completed, native code is not called at all, but miZone is still
	 * reset to 0.
	 */
	public void RewardUserFromZone(boolean bVideoCompleted, String strNetworkName)
	{
		if (bVideoCompleted)
		{
			FTTJNI.rewardUser(m_iRewards[miZone], miZone, bVideoCompleted, strNetworkName);
		}
		miZone = 0;
	}

	// AdColony
	public void InitialiseAdColony()
	{
		// Both flags are set before the configured check, so they are true even when no request is
		// made.
		m_bAdColonyInitialised = true;

		m_bAdColonyCaching = true;

		boolean bIsAmazon = FTTMainActivity.GetIsAmazon();
		int iNumZones = (bIsAmazon) ? m_strAdColonyZoneIDsAmazon.length : m_strAdColonyZoneIDsGoogle.length;

		if (m_bAdColonyConfigured)
		{
			// Requests one ad per zone ID. Each reply arrives in m_AdColonyAvailabilityListener,
			// which fills or reports the slot.
			for (int i = 0; i < iNumZones; i++)
			{
				String strZoneID = (bIsAmazon) ? m_strAdColonyZoneIDsAmazon[i] : m_strAdColonyZoneIDsGoogle[i];
				AdColony.requestInterstitial(strZoneID, m_AdColonyAvailabilityListener);
			}
		}
	}

	/**
	 * An expired ad counts as unavailable even before onExpiring has cleared its slot.
	 */
	public boolean IsAdColonyAvailable(int iZoneIndex)
	{
		if (m_bAdColonyConfigured && m_bAdColonyInitialised)
		{
			int iZone = m_iZoneIndexes[iZoneIndex];
			if (m_AdColInterstitial[iZone] != null)
				if (m_AdColInterstitial[iZone].isExpired() == false)
					return true;
		}

		return false;
	}

	/**
	 * Passes each position i as a game zone, which IsAdColonyAvailable(int) maps through
	 * m_iZoneIndexes. So m_iZoneIndexes must be at least as long as the zone ID list. For example,
	 * i = 1 checks m_AdColInterstitial[m_iZoneIndexes[1]].
	 */
	public boolean IsAdColonyAvailable()
	{
		if (m_bAdColonyConfigured && m_bAdColonyInitialised)
		{
			int iNumZones = FTTMainActivity.GetIsAmazon() ? m_strAdColonyZoneIDsAmazon.length : m_strAdColonyZoneIDsGoogle.length;

			for (int i = 0; i < iNumZones; i++)
			{
				if (IsAdColonyAvailable(i) == true)
				{
					return true;
				}
			}
		}

		return false;
	}

	public void PlayAdColonyVideo(int iZone)
	{
		if (m_bAdColonyConfigured && m_bAdColonyInitialised)
		{
			// A Thread is a Runnable whose run() calls its target, so runOnUiThread runs the inner
			// code on the UI thread, and no separate thread is started. The other UI posts here
			// use the same pattern.
			m_Act.runOnUiThread(new Thread(new Runnable()
			{
				public void run()
				{
					int iZoneIndex = m_iZoneIndexes[iZone];
					if (m_AdColInterstitial[iZoneIndex] != null)
					{
						if (m_AdColInterstitial[iZoneIndex].isExpired() == false)
						{
							Log.d(LOG_TAG, "Display AdColony ad");

							// miZone and iStatus change only when an ad is actually shown.
							// onOpened later sets the same playing state.
							miZone = iZone;
							m_AdColInterstitial[iZoneIndex].show();
							iStatus = AD_STATE_PLAYING;
						}
					}
				}
			}));
		}
	}

	/**
	 * The orientation and mute arguments are ignored.
	 */
	public void PlayAdColonyVideo(int iZone, boolean bIsLandscape, boolean bShowMute)
	{
		PlayAdColonyVideo(iZone);
	}

	/**
	 * Only clears the flag. Filled ads stay in their slots, but the queries return false until
	 * InitialiseAdColony runs again.
	 */
	public void ShutdownAdColony()
	{
		m_bAdColonyInitialised = false;
	}

	public boolean IsAdColonyInitialised()
	{
		return (m_bAdColonyInitialised);
	}

	public boolean IsAdColonyCaching()
	{
		return m_bAdColonyCaching;
	}

	// UnityAds
	public abstract void InitialiseUnityAds();

	/**
	 * Reads the Unity SDK's own state rather than a local flag.
	 */
	public boolean IsUnityAdsInitialised()
	{
		return SdkProperties.isInitialized();
	}

	public boolean IsUnityAdsCaching()
	{
		return m_bUnityAdsCaching;
	}

	public boolean IsUnityAdsAvailable()
	{
		return (SdkProperties.isInitialized() && UnityAdsImplementation.isReady());
	}

	/**
	 * Status is not changed here. onUnityAdsStart sets it to playing when the SDK starts the ad.
	 */
	public void ShowUnityAds(int iZone)
	{
		m_Act.runOnUiThread(new Thread(new Runnable()
		{
			public void run()
			{
				if (UnityAdsImplementation.isReady())
				{
					Log.d(LOG_TAG, "Display Unity ad");

					miZone = iZone;
					UnityAdsImplementation.show(m_Act);
				}
			}
		}));
	}

	public void ShutdownUnityAds() {}

	@Override
	public void onUnityAdsStart(String placementId)
	{
		Log.d(LOG_TAG, "onUnityAdsStart()");

		iStatus = AD_STATE_PLAYING;
	}

	@Override
	public void onUnityAdsFinish(String placementId, UnityAds.FinishState result)
	{
		Log.d(LOG_TAG, "onUnityAdsFinish()");

		// A skipped or failed view still goes through RewardUser with 0 and false, so native code
		// is told and miZone is reset. The status then returns to idle rather than finished.
		if (result == UnityAds.FinishState.COMPLETED)
		{
			Log.d(LOG_TAG, "onVideoCompleted()");

			RewardUser(m_iRewards[miZone], true, "UnityAds");
			iStatus = AD_STATE_FINISHED;
		}
		else
		{
			RewardUser(0, false, "UnityAds");
			iStatus = AD_STATE_IDLE;
		}
	}

	@Override
	public void onUnityAdsReady(String placementId)
	{
		Log.d(LOG_TAG, "onUnityAdsReady()");

		m_bUnityAdsCaching = false;
		m_bUnityCacheFailed = false;
	}

	@Override
	public void onUnityAdsError(UnityAds.UnityAdsError error, String message)
	{
		Log.d(LOG_TAG, "onUnityAdsError() - " +message);

		m_bUnityCacheFailed = true;

		// Only no-fill, not-available and disabled placements end caching and report a failure,
		// always for zone 0. Other errors leave the caching flag as it was.
		UnityAds.PlacementState eState = UnityAdsImplementation.getPlacementState();
		if (eState == UnityAds.PlacementState.NO_FILL ||
			eState == UnityAds.PlacementState.NOT_AVAILABLE ||
			eState == UnityAds.PlacementState.DISABLED)
		{
			m_bUnityAdsCaching = false;
			FTTJNI.cacheRewardedVideoFailed(0);
		}
	}

	// Chartboost
	public void InitialiseChartboost()
	{
		// The guard caches the "Default" location once. The caching flag is cleared when
		// CachedChartboostVideo or FailedToCacheChartboostVideo is called.
		if (m_bChartboostInitialised == false)
		{
			m_bChartboostInitialised = true;

			m_bChartboostVideoCaching = true;

			Chartboost.cacheRewardedVideo("Default");
		}
	}

	public boolean IsChartboostInitialised()
	{
		return (m_bChartboostInitialised);
	}

	/**
	 * Only game zones mapped to slot 0 can have a Chartboost video. After
	 * FailedToCacheChartboostVideo, no new cache is started here until CachedChartboostVideo
	 * clears the failure flag.
	 */
	public boolean IsChartboostVideoAvailable(int iZone, boolean bCache)
	{
		if (m_bChartboostInitialised && m_iZoneIndexes[iZone] == 0)
		{
			if (Chartboost.hasRewardedVideo("Default"))
			{
				return true;
			}
			else if (bCache && (m_bChartboostVideoCaching == false) && (m_bChartboostCacheFailed == false))
			{
				m_bChartboostVideoCaching = true;
				Chartboost.cacheRewardedVideo("Default");
			}
		}

		return false;
	}

	public boolean IsChartboostVideoCaching()
	{
		return m_bChartboostVideoCaching;
	}

	/**
	 * Shows without checking availability. miZone is set on the UI thread just before the show
	 * call.
	 */
	public void ShowChartboostVideo(int iZone)
	{
		if (m_iZoneIndexes[iZone] == 0)
		{
			m_Act.runOnUiThread(new Thread(new Runnable()
			{
				public void run()
				{
					Log.d(LOG_TAG, "Display Chartboost ad");

					miZone = iZone;
					Chartboost.showRewardedVideo("Default");
				}
			}));
		}
	}

	public void ShutdownChartboost()
	{
		m_bChartboostInitialised = false;
	}

	public void CachedChartboostVideo()
	{
		m_bChartboostVideoCaching = false;
		m_bChartboostCacheFailed = false;
	}

	/**
	 * Always reports zone 0 to native code, whatever zone was asked for.
	 */
	public void FailedToCacheChartboostVideo()
	{
		m_bChartboostVideoCaching = false;
		m_bChartboostCacheFailed = true;

		FTTJNI.cacheRewardedVideoFailed(0);
	}

	// Facebook
	private InterstitialAd mFacebookNonRewardedVideoAd;
	private RewardedVideoAd mFacebookRewardedVideoAd;

	/**
	 * One failure flag covers both Facebook ads. It is set by onError and cleared by any
	 * successful load.
	 */
	private boolean m_bFacebookCacheFailed = false;

	@Override
	public void onInterstitialDismissed(Ad ad)
	{
		Log.d(LOG_TAG, "FB - onInterstitialDismissed");

		// Builds and loads a new non-rewarded ad only, leaving the rewarded ad as it is.
		iStatus = AD_STATE_FINISHED;

		InitialiseFacebook(false, true);
	}

	@Override
	public void onInterstitialDisplayed(Ad ad)
	{
		Log.d(LOG_TAG, "FB - onInterstitialDisplayed");
	}

	@Override
	public void onAdLoaded(Ad ad)
	{
		Log.d(LOG_TAG, "FB - onAdLoaded");

		// Called for both Facebook ad kinds, so a load of either clears the shared caching and
		// failure flags.
		m_bFacebookVideoCaching = false;
		m_bFacebookCacheFailed = false;
	}

	@Override
	public void onError(Ad ad, AdError adError)
	{
		Log.d(LOG_TAG, "Facebook - onError():"+adError.getErrorMessage());

		m_bFacebookVideoCaching = false;
		m_bFacebookCacheFailed = true;
	}

	@Override
	public void onAdClicked(Ad ad)
	{
		Log.d(LOG_TAG, "FB - onAdClicked");
	}

	@Override
	public void onLoggingImpression(Ad ad)
	{
		Log.d(LOG_TAG, "FB - onLoggingImpression");
	}

	@Override
	public void onRewardServerSuccess()
	{
		Log.d(LOG_TAG, "FB - onRewardServerSuccess");

		// The reward is granted when Facebook's server confirms it, not on completion. A server
		// failure grants nothing, and the status is set by the completed and closed callbacks.
		RewardUser(m_iRewards[miZone], true, "Facebook");
	}

	@Override
	public void onRewardServerFailed()
	{
		Log.d(LOG_TAG, "FB - onRewardServerFailed");
	}

	@Override
	public void onRewardedVideoClosed()
	{
		Log.d(LOG_TAG, "FB - onRewardedVideoClosed()");

		iStatus = AD_STATE_FINISHED;

		InitialiseFacebook(true, false);
	}

	@Override
	public void onRewardedVideoCompleted()
	{
		Log.d(LOG_TAG, "FB - onRewardedVideoCompleted()");

		iStatus = AD_STATE_FINISHED;
	}

	/**
	 * Replaces the requested ad objects with new ones registered to this listener. The rewarded ad
	 * carries the device ID and "Credits" as reward data. Both ads are then loaded on the UI
	 * thread.
	 */
	public void InitialiseFacebook(final boolean bRewarded, final boolean bNonRewarded)
	{
		m_bFacebookInitialised = true;
		// Set even when neither ad is built, for example when only a non-rewarded ad is requested
		// and its placement ID is empty.
		m_bFacebookVideoCaching = true;

		if (bRewarded)
		{
			mFacebookRewardedVideoAd = new RewardedVideoAd(m_Act, m_sFacebookRewardedPlacementID);

			mFacebookRewardedVideoAd.setAdListener(this);
			RewardData rewardData = new RewardData(FTTDeviceManager.sDeviceID, "Credits");
			mFacebookRewardedVideoAd.setRewardData(rewardData);
		}

		if (bNonRewarded && m_sFacebookNonRewardedPlacementID.length() > 0)
		{
			mFacebookNonRewardedVideoAd = new InterstitialAd(m_Act, m_sFacebookNonRewardedPlacementID);
			mFacebookNonRewardedVideoAd.setAdListener(this);
		}

		m_Act.runOnUiThread(new Thread(new Runnable()
		{
			public void run()
			{
				if (bRewarded)
					mFacebookRewardedVideoAd.loadAd();

				// Without a placement ID there is no non-rewarded ad to load.
				if (bNonRewarded && mFacebookNonRewardedVideoAd != null)
					mFacebookNonRewardedVideoAd.loadAd();
			}
		}));
	}

	public boolean IsFacebookInitialised()
	{
		return (m_bFacebookInitialised);
	}

	public boolean IsFacebookVideoCaching()
	{
		return (m_bFacebookVideoCaching);
	}

	/**
	 * Slot 0 is the rewarded ad, slot 1 the non-rewarded one, and any other slot returns false. A
	 * reload starts only when bCache is set, no load is pending and no failure is recorded.
	 */
	public boolean IsFacebookVideoAvailable(int iZone, boolean bCache)
	{
		if (m_bFacebookInitialised)
		{
			int iZoneIndex = m_iZoneIndexes[iZone];

			if (iZoneIndex == 0)
			{
				if (mFacebookRewardedVideoAd != null)
				{
					if (mFacebookRewardedVideoAd.isAdLoaded())
					{
						return true;
					}
					else if (bCache && (m_bFacebookVideoCaching == false) && (m_bFacebookCacheFailed == false))
					{
						m_bFacebookVideoCaching = true;
						mFacebookRewardedVideoAd.loadAd();
					}
				}
			}
			else if (iZoneIndex == 1)
			{
				if (mFacebookNonRewardedVideoAd != null)
				{
					if (mFacebookNonRewardedVideoAd.isAdLoaded())
					{
						return true;
					}
					else if (bCache && (m_bFacebookVideoCaching == false) && (m_bFacebookCacheFailed == false))
					{
						m_bFacebookVideoCaching = true;
						mFacebookNonRewardedVideoAd.loadAd();
					}
				}

            }
        }

        return false;
    }

    /**
     * Runs on the calling thread rather than posting to the UI thread. The non-rewarded ad is also
     * skipped once invalidated, and iStatus is left unchanged.
     */
    public void ShowFacebookVideo(int iZone)
    {
        int iZoneIndex = m_iZoneIndexes[iZone];
        if (iZoneIndex == 0)
        {
            if (mFacebookRewardedVideoAd != null && mFacebookRewardedVideoAd.isAdLoaded())
            {
                Log.d(LOG_TAG, "Display Facebook Video");

                miZone = iZone;
				mFacebookRewardedVideoAd.show();
			}
		}
		else if (iZoneIndex == 1)
		{
			if (mFacebookNonRewardedVideoAd != null && mFacebookNonRewardedVideoAd.isAdLoaded() && (mFacebookNonRewardedVideoAd.isAdInvalidated() == false))
			{
				Log.d(LOG_TAG, "Display Non Rewarded Facebook Video");

				miZone = iZone;
				mFacebookNonRewardedVideoAd.show();
			}
		}
	}

	public void ShutdownFacebook()
	{
		m_bFacebookInitialised = false;
	}

	// AdMob
	public boolean IsAdMobInitialised()
	{
		return (m_bAdMobInitialised);
	}

	public boolean IsAdMobVideoCaching()
	{
		return (m_bAdMobVideoCaching);
	}

	/**
	 * Subclass hook that loads the rewarded and/or non-rewarded AdMob video, as chosen by the two
	 * flags. Listener close callbacks call it again to reload.
	 */
	public abstract void LoadAdMobVideoAd(boolean bRewarded, boolean bNonRewarded);

	/**
	 * Unlike Facebook, every slot other than 0 is treated as the non-rewarded video. A reload is
	 * started only when no load is pending and no failure is recorded.
	 */
	public boolean IsAdMobVideoAvailable(int iZone, boolean bCache)
	{
		if (m_bAdMobInitialised)
		{
			int iZoneIndex = m_iZoneIndexes[iZone];
			if (iZoneIndex == 0)
			{
				if (mRewardedVideoAd != null)
				{
					if (m_bAdMobRewardedVideoAdLoaded)
					{
						return true;
					}
					else if (bCache && (m_bAdMobVideoCaching == false) && (m_bAdMobCacheFailed == false))
					{
						LoadAdMobVideoAd(true, false);
					}
				}
			}
			else
			{
				if (mNonRewardedVideoAd != null)
				{
					if (m_bAdMobNonRewardedVideoAdLoaded)
					{
						return true;
					}
					else if (bCache && (m_bAdMobVideoCaching == false) && (m_bAdMobCacheFailed == false))
					{
						LoadAdMobVideoAd(false, true);
					}
				}
			}
		}

		return false;
	}

	public void ShowAdMobVideo(int iZone)
	{
		Log.d(LOG_TAG, "Display AdMob Video");

		// miZone is set before the UI post, so it changes even when nothing ends up shown.
		miZone = iZone;
		m_Act.runOnUiThread(new Thread(new Runnable()
		{
			public void run()
			{
				if (m_iZoneIndexes[iZone] == 0)
				{
					if (mRewardedVideoAd != null && mRewardedVideoAd.isLoaded())
					{
						mRewardedVideoAd.show();
						// Lets the close callbacks know a video was on screen. For the
						// non-rewarded video, this is how onAdClosed tells it apart from
						// mInterstitialAd.
						m_bAdMobVideoDisplaying = true;
					}
				}
				else
				{
					if (mNonRewardedVideoAd != null  && mNonRewardedVideoAd.isLoaded())
					{
						mNonRewardedVideoAd.show();
						m_bAdMobVideoDisplaying = true;
					}
				}
			}
		}));
	}

	public void ShutdownAdMob()
	{
		m_bAdMobInitialised = false;
	}

	/**
	 * Creates all AdMob objects on the UI thread. m_bAdMobInitialised, which gates the
	 * availability checks, is not set here.
	 */
	public void InitialiseAdMob()
	{
		m_Act.runOnUiThread(new Thread(new Runnable()
		{
			public void run()
			{
				// Use an activity context to get the rewarded video instance.
				mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(m_Act);
				mRewardedVideoAd.setRewardedVideoAdListener(m_AdMobListener);

				mNonRewardedVideoAd = new com.google.android.gms.ads.InterstitialAd(m_Act);
				mNonRewardedVideoAd.setAdListener(m_AdMobInterstitialListener);

				// Runs before mInterstitialAd is created, so the shared listener's null checks
				// cover any callback that arrives in between.
				LoadAdMobVideoAd(true, true);

				mInterstitialAd = new com.google.android.gms.ads.InterstitialAd(m_Act);
				mInterstitialAd.setAdListener(m_AdMobInterstitialListener);
				mInterstitialAd.setAdUnitId(m_sAdMobInterstitialAdUnitID);

				LoadAdMobInterstitial();
			}
		}));
	}

	/**
	 * Clears the loaded flag before each request, so IsAdMobInterstitialAvailable stays false
	 * until onAdLoaded. The call does nothing while mInterstitialAd is null.
	 */
	public void LoadAdMobInterstitial()
	{
		m_Act.runOnUiThread(new Thread(new Runnable()
		{
			public void run()
			{
				if (mInterstitialAd != null)
				{
					m_bAdMobInterstitialLoaded = false;
					mInterstitialAd.loadAd(new AdRequest.Builder().build());
				}
			}
		}));
	}

	/**
	 * A load is started only in the else branch, when AdMob is not initialised or no interstitial
	 * exists. That load does nothing while the interstitial is null. An initialised but unloaded
	 * interstitial just returns false.
	 */
	public boolean IsAdMobInterstitialAvailable()
	{
		if (m_bAdMobInitialised && mInterstitialAd != null)
		{
			if (m_bAdMobInterstitialLoaded)
				return true;
		}
		else
			LoadAdMobInterstitial();

		return false;
	}

	public void ShowAdMobInterstitial()
	{
		m_Act.runOnUiThread(new Thread(new Runnable()
		{
			public void run()
			{
				if (mInterstitialAd != null && mInterstitialAd.isLoaded())
				{
					mInterstitialAd.show();
					// onAdClosed reads this flag to reload the interstitial once it is dismissed.
					m_bAdMobInterstitialDisplaying = true;
				}
			}
		}));
	}

	public boolean IsAdMobInterstitialDisplayed()
	{
		return m_bAdMobInterstitialDisplaying;
	}
}
