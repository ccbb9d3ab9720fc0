/* Stand-in for the Chartboost SDK (ad networks are not rebuilt here): called members only. Once started, a cache fills; an interstitial stays on screen until the back button closes it; a rewarded video plays through. */
package com.chartboost.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.chartboost.sdk.Model.CBError;

import java.util.HashSet;
import java.util.Set;

public class Chartboost
{
    /**
     * Every completed rewarded video reports this fixed reward of 1, while the SDK reports the
     * amount set for the location.
     */
    static final int REWARD = 1;

    static ChartboostDelegate sDelegate;
    static boolean sStarted = false;
    static Set<String> sCachedInterstitials = new HashSet<String>();
    static Set<String> sCachedVideos = new HashSet<String>();
    static String sShowing = null;

    public static void startWithAppId(Activity activity, String appId, String appSignature)
    {
        sStarted = appId != null && !appId.isEmpty() && appSignature != null && !appSignature.isEmpty();
        // A new session starts with nothing cached.
        sCachedInterstitials.clear();
        sCachedVideos.clear();
        sShowing = null;
    }

    /**
     * The body is empty, so the setting is ignored, unlike the SDK, where it limits data
     * collection.
     */
    public static void restrictDataCollection(Context context, boolean restrict) {}

    public static void setDelegate(ChartboostDelegate delegate) { sDelegate = delegate; }

    public static void onCreate(Activity activity) {}
    public static void onStart(Activity activity) {}
    public static void onResume(Activity activity) {}
    public static void onPause(Activity activity) {}
    public static void onStop(Activity activity) {}

    public static void onDestroy(Activity activity)
    {
        sShowing = null;
    }

    /** Closes the interstitial on screen, if any; true when one was closed. */
    public static boolean onBackPressed()
    {
        if (sShowing == null)
        {
            return false;
        }
        String location = sShowing;
        sShowing = null;
        sDelegate.didCloseInterstitial(location);
        sDelegate.didDismissInterstitial(location);
        return true;
    }

    public static void cacheInterstitial(final String location)
    {
        post(new Runnable()
        {
            public void run()
            {
                if (sStarted)
                {
                    sCachedInterstitials.add(location);
                    sDelegate.didCacheInterstitial(location);
                }
                else
                {
                    sDelegate.didFailToLoadInterstitial(location, CBError.CBImpressionError.SESSION_NOT_STARTED);
                }
            }
        });
    }

    public static void showInterstitial(final String location)
    {
        // The stub never asks the delegate's shouldDisplayInterstitial. A location that is not
        // cached is ignored without any callback, while the SDK would request an ad for it.
        post(new Runnable()
        {
            public void run()
            {
                if (sCachedInterstitials.remove(location))
                {
                    sShowing = location;
                    sDelegate.didDisplayInterstitial(location);
                }
            }
        });
    }

    public static void cacheRewardedVideo(final String location)
    {
        post(new Runnable()
        {
            public void run()
            {
                if (sStarted)
                {
                    sCachedVideos.add(location);
                    sDelegate.didCacheRewardedVideo(location);
                }
                else
                {
                    sDelegate.didFailToLoadRewardedVideo(location, CBError.CBImpressionError.SESSION_NOT_STARTED);
                }
            }
        });
    }

    public static boolean hasRewardedVideo(String location)
    {
        return sCachedVideos.contains(location);
    }

    public static void showRewardedVideo(final String location)
    {
        post(new Runnable()
        {
            public void run()
            {
                if (sCachedVideos.remove(location))
                {
                    sDelegate.willDisplayVideo(location);
                    sDelegate.didDisplayRewardedVideo(location);
                    sDelegate.didCompleteRewardedVideo(location, REWARD);
                    sDelegate.didCloseRewardedVideo(location);
                    sDelegate.didDismissRewardedVideo(location);
                }
            }
        });
    }

    static void post(Runnable r)
    {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
