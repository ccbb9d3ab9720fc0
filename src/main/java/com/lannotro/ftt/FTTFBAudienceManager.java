/*
 * Keeps one Audience Network interstitial ad and its load state for an FTTMainActivity. Subclasses
 * supply InitialiseInterstitialAd, and Initialise calls it, but loading starts only once
 * SetInterstitialTestID marks the manager initialised and calls CacheInterstitial. The shared
 * listener moves the flags through load, display and dismissal, and each dismissal starts the next
 * load. Shutdown destroys the ad and clears every flag.
 */
package com.lannotro.ftt;

import android.util.Log;

import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.internal.settings.AdInternalSettings;

public abstract class FTTFBAudienceManager
{        
    protected final String TAG = "FTTFBAudience";
    
    protected FTTMainActivity mActivity;
    
    /**
     * Set only by SetInterstitialTestID and cleared by Shutdown; CacheInterstitial does nothing
     * while it is false.
     */
    private boolean mbIsInterstitialInitialised = false;
    protected boolean mbIsInterstitialDisplaying = false;
    protected boolean mbIsInterstitialCached = false;
    /**
     * True between loadAd and the load or error callback, so repeated CacheInterstitial calls do
     * not start a second load.
     */
    protected boolean mbIsInterstitialCaching = false;
    
    protected InterstitialAd m_interstitialAd = null;
    private AdChoicesView m_adChoicesView = null;
	private String msTestID = null;

	protected InterstitialAdListener m_interstitialAdListener = new InterstitialAdListener()
    {
        @Override
        public void onAdLoaded(Ad ad)
        {
            Log.d(TAG, "Interstitial onAdLoaded");
            mbIsInterstitialCached = true;
            mbIsInterstitialCaching = false;
        }

        @Override
        public void onError(Ad ad, AdError adError)
        {
            Log.d(TAG, "Interstitial onError: " + adError.getErrorMessage());
            mbIsInterstitialCached = false;
            mbIsInterstitialCaching = false;
        }
        
        @Override
        public void onInterstitialDismissed(Ad ad)
        {
            mbIsInterstitialDisplaying = false;
            CacheInterstitial();
        }

        @Override
        public void onInterstitialDisplayed(Ad ad)
        {
            // A shown ad is used up, so the cached flag stays false until the reload started on
            // dismissal completes.
            mbIsInterstitialDisplaying = true;
            mbIsInterstitialCached = false;
        }

        @Override
        public void onAdClicked(Ad ad) {}

        @Override
        public void onLoggingImpression(Ad ad) {}
    };
    
    
    protected abstract void InitialiseInterstitialAd();
    
    /**
     * The checks run inside the UI-thread task, so reading the flags and setting the caching flag
     * both happen on the UI thread. When a test ID is set, the test device is registered before
     * each load.
     */
    public void CacheInterstitial()
    {
        // Run on the UI thread
        mActivity.runOnUiThread(new Thread(new Runnable() {
            @Override
            public void run() {
	            if (mbIsInterstitialInitialised && !mbIsInterstitialCached && !mbIsInterstitialCaching && m_interstitialAd != null)
	            {
	                mbIsInterstitialCaching = true;
					if ( msTestID != null)
	                {
		                AdInternalSettings.addTestDevice(msTestID);
	                }            
	                m_interstitialAd.loadAd();
	            }
			}
        }));
    }

    public void Initialise(FTTMainActivity mainActivity)
    {
        mActivity = mainActivity;
		InitialiseInterstitialAd();		        
    }
    
    public boolean IsInterstitialAvailable() { return mbIsInterstitialCached; }
    public boolean IsInterstitialDisplaying() { return mbIsInterstitialDisplaying; }
    public boolean IsInterstitialInitialised () { return mbIsInterstitialInitialised; }
    
    /**
     * A null ID is allowed; it only skips test-device registration.
     */
    public void SetInterstitialTestID(String sTestID)
    {
        msTestID = sTestID;
		// After a Shutdown the destroyed ad is replaced by a new one.
		if (m_interstitialAd == null)
		{
			InitialiseInterstitialAd();
		}
		mbIsInterstitialInitialised = true;
        CacheInterstitial();
    }
            
    /**
     * Shows whatever ad object exists without checking mbIsInterstitialCached; callers can check
     * IsInterstitialAvailable first.
     */
    public void ShowInterstitial()
    {
        // Run on the UI thread
        mActivity.runOnUiThread(new Thread(new Runnable() {
            @Override
            public void run() {
	            if (m_interstitialAd != null)
	            {
	                m_interstitialAd.show();
	            }
			}
        }));
    
    }
    
    /**
     * After this, CacheInterstitial and ShowInterstitial do nothing until SetInterstitialTestID is
     * called again.
     */
    public void Shutdown()
    {
    	// Clearing mbIsInterstitialCaching as well lets the next SetInterstitialTestID start a
    	// fresh load even if one was still in flight.
    	if (m_interstitialAd != null)
    	{
    		m_interstitialAd.destroy();
    		m_interstitialAd = null;
    	}
        
        mbIsInterstitialInitialised = false;
        mbIsInterstitialCached = false;
        mbIsInterstitialDisplaying = false;
        mbIsInterstitialCaching = false;
    }
}
