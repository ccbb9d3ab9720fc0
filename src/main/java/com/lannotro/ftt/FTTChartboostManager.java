/*
 * Wraps the Chartboost SDK in static methods for one activity. OnCreate stores the activity,
 * starts the SDK with the app id and signature, and registers the delegate. The lifecycle methods
 * then pass that activity on to the SDK. The delegate's callbacks set the availability and display
 * flags that ShowInterstitial and the getters read, and they report rewarded-video progress to the
 * activity's mAdSupport. OnCreate must run before the other methods, and Init must run before any
 * interstitial is requested.
 */
package com.lannotro.ftt;

import android.provider.Settings;
import android.util.Log;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Model.CBError;

public class FTTChartboostManager 
{
	/**
	 * Set only by OnCreate; the lifecycle methods and the rewarded-video callbacks use it, so
	 * calling them before OnCreate would dereference null.
	 */
	private static FTTMainActivity mActivity;
	
	/**
	 * Set by Init and cleared by onDestroy; CacheInterstitial does nothing while it is false.
	 */
	private static boolean mbIsInitialised = false;
	/**
	 * Set when the SDK reports a cached interstitial and cleared on load failure or dismissal;
	 * ShowInterstitial decides on this flag alone.
	 */
	private static boolean mbIsAvailable   = false;
	private static boolean mbIsDisplayed   = false;

	/**
	 * The outcome arrives later through didCacheInterstitial or didFailToLoadInterstitial, which
	 * update mbIsAvailable.
	 */
	public static void CacheInterstitial ()
	{
		if (FTTChartboostManager.IsInitialised ())
		{
			Chartboost.cacheInterstitial ("Default");
		}
	}

	/**
	 * Repeated calls do nothing until onDestroy clears the flag, so one initial cache request is
	 * made per Init/onDestroy cycle.
	 */
	public static void Init ()
	{
		if (!FTTChartboostManager.IsInitialised ())
		{
			// Must be set before CacheInterstitial, which checks it and would otherwise skip the
			// request.
			mbIsInitialised = true;
			
			//initial cache
			CacheInterstitial ();
		}
	}
	
	static final String TAG = "Chartboost";
	
    //chartboost delegate
	private static ChartboostDelegate chartBoostDelegate = new ChartboostDelegate()
	{
	    @Override
	    public boolean shouldDisplayInterstitial(String location) {
	        return true;
	    }
	    
	    @Override
	    public boolean shouldDisplayRewardedVideo(String location) {
	        return true;
	    }

	    @Override
	    public boolean shouldRequestInterstitial(String location) {
	        return true;
	    }

	    @Override
	    public void didDisplayInterstitial(String location) {
	        mbIsDisplayed = true;
	        Log.d(TAG, "Did show interstitial");
	    }

	    @Override
	    public void didCacheInterstitial(String location) {
	        mbIsAvailable = true;
	        Log.d(TAG, "Did cache interstitial");
	    }
	    
	    @Override
	    public void didFailToLoadInterstitial(String location, CBError.CBImpressionError error) {
	        mbIsAvailable = false;
	        Log.d(TAG, "Did fail to load insterstitial");
	    }

	    // Both flags clear, and an ad for the same location is requested at once so that the next
	    // ShowInterstitial can find one cached.
	    @Override
	    public void didDismissInterstitial(String location) {
	        mbIsAvailable = false;
    		mbIsDisplayed = false;
    		Chartboost.cacheInterstitial (location);
	    }

	    @Override
	    public void didCloseInterstitial(String location) {
	        mbIsDisplayed = false;
	        Log.d(TAG, "Did close interstitial");
	    }

	    @Override
	    public void didClickInterstitial(String location) {
	        Log.d(TAG, "Did click interstitial");
	    }
	    
	    @Override
	    public void didFailToRecordClick(String location, CBError.CBClickError error) {
	    }

		@Override
		public void willDisplayVideo(String location) 
		{	
			Log.d(TAG, "willDisplayVideo");
			// Marks playback as started before the SDK shows the video.
			mActivity.mAdSupport.SetStatusPlaying();
		}
		
		@Override
	    public void didCompleteRewardedVideo(String location, int reward) 
	    {
			Log.d(TAG, "didCompleteRewardedVideo");
			// The status becomes finished before the reward is granted; the SDK's reward amount is
			// not passed on, and only the zone name "Chartboost" goes to mAdSupport.
			mActivity.mAdSupport.SetStatusFinished();
			mActivity.mAdSupport.RewardUserFromZone (true, "Chartboost");			
	    }
        
	    @Override
	    public void didDismissRewardedVideo(String location)
	    {
	    	Log.d(TAG, "didDismissRewardedVideo");
	    }
	    
	    @Override
	    public void didCloseRewardedVideo(String location) 
	    {	    	
	    	Log.d(TAG, "didCloseRewardedVideo");
	    	// The status goes back to idle, and the next rewarded video is fetched only if none is
	    	// cached, which avoids a duplicate request.
	    	mActivity.mAdSupport.SetStatusIdle();
			// Cache the next Ad for the default location.
			if (Chartboost.hasRewardedVideo("Default") == false)
			{				
				Chartboost.cacheRewardedVideo("Default"); 
			}
	    }
		
		@Override
		public void didClickRewardedVideo(String location) 
        {			
		    Log.d(TAG, "didClickRewardedVideo");
        }
		
		@Override
		public void didDisplayRewardedVideo(String location) 
		{		
			Log.d(TAG, "didDisplayRewardedVideo");
		}   
		
		@Override
		public void didFailToLoadRewardedVideo(String location, CBError.CBImpressionError error) 
        {   
			Log.d(TAG, "didFailToLoadRewardedVideo: " + error.name());
			// Returns the status to idle so the failed load does not leave playback marked as
			// pending.
			mActivity.mAdSupport.SetStatusIdle();
			mActivity.mAdSupport.FailedToCacheChartboostVideo ();
        }
		
		@Override
		public void didCacheRewardedVideo(String location) 
		{
			Log.d(TAG, "didCacheRewardedVideo");
			mActivity.mAdSupport.CachedChartboostVideo ();
		}    		      		
	};
	
	/**
	 * The delegate is registered before Chartboost.onCreate so that it receives every callback
	 * that follows.
	 */
	public static void OnCreate (FTTMainActivity aActivity, String szAppId, String szAppSignature)
	{
		mActivity = aActivity;
		
		Chartboost.restrictDataCollection (mActivity, false);
		
		Chartboost.startWithAppId(mActivity, szAppId, szAppSignature);
		Chartboost.setDelegate(chartBoostDelegate);
		Chartboost.onCreate(mActivity);  
    	
    	// Clears any flags left from an earlier activity instance.
    	mbIsDisplayed = false;
    	mbIsAvailable = false;    	
        	
    	String szAndroidId = Settings.Secure.getString(mActivity.getBaseContext().getContentResolver(),Settings.Secure.ANDROID_ID);
    	Log.d(TAG, szAndroidId);
	}
	
	/**
	 * Returns true only when a cached ad is shown. Otherwise it requests one and returns false, so
	 * the caller can try again later; mbIsAvailable is cleared by the dismissal callback, not
	 * here.
	 */
	public static boolean ShowInterstitial ()
	{
		if (FTTChartboostManager.IsAvailable ())
		{
	   		Chartboost.showInterstitial ("Default");
			return true;
		} else {
			CacheInterstitial ();
			return false;
		}
	}
	
	/**
	 * Returns true when the SDK consumed the back press for an open ad view, so the activity
	 * should not handle it.
	 */
	public static boolean onBackPressed() 
	{
        if (Chartboost.onBackPressed())
        {
            // If a Chartboost view exists, close it and return
            return true;
        }
        else
        {
            // If no Chartboost view exists, proceed as normal
        	return false;
        }
    }

	/**
	 * Clearing the flag lets a later Init run its initial cache request again.
	 */
	public static void onDestroy()
	{
        Chartboost.onDestroy(mActivity);
		mbIsInitialised = false;
    }

	public static void onPause()
    {
        Chartboost.onPause(mActivity);
    }

    public static void onResume()
    {
        Chartboost.onResume(mActivity);
    }

    public static void onStart()
    {
        Chartboost.onStart(mActivity);
    }

	public static void onStop()
	{
        Chartboost.onStop(mActivity);
	}
		
	public static boolean IsAvailable ()
	{
		return mbIsAvailable;
	}
	
	public static boolean IsDisplayed ()
	{
		return mbIsDisplayed;
	}
	
	public static boolean IsInitialised ()
	{
		return mbIsInitialised;
	}
}
