/* Stand-in for the Unity Ads SDK (ad networks are not rebuilt here): called members only. Initialising with a game id fills the placement; an empty id fails with no fill; a show starts and completes. */
package com.unity3d.services.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.services.core.properties.SdkProperties;

public class UnityAdsImplementation
{
    static final String PLACEMENT = "rewardedVideo";

    private static IUnityAdsListener sListener;
    private static UnityAds.PlacementState sState = UnityAds.PlacementState.NOT_AVAILABLE;

    public static void initialize(final String gameId, IUnityAdsListener listener)
    {
        sListener = listener;
        post(new Runnable()
        {
            public void run()
            {
                if (gameId == null || gameId.isEmpty())
                {
                    sState = UnityAds.PlacementState.NO_FILL;
                    sListener.onUnityAdsError(UnityAds.UnityAdsError.INITIALIZE_FAILED, "No game id");
                    return;
                }
                SdkProperties.setInitialized(true);
                fill();
            }
        });
    }

    public static boolean isReady() { return sState == UnityAds.PlacementState.READY; }

    public static UnityAds.PlacementState getPlacementState() { return sState; }

    public static void show(Activity activity)
    {
        if (!isReady())
        {
            return;
        }
        sState = UnityAds.PlacementState.WAITING;
        post(new Runnable()
        {
            public void run()
            {
                sListener.onUnityAdsStart(PLACEMENT);
                // A show always finishes as COMPLETED right after starting, unlike the real SDK,
                // where the finish state can also be SKIPPED or ERROR.
                sListener.onUnityAdsFinish(PLACEMENT, UnityAds.FinishState.COMPLETED);
                fill();
            }
        });
    }

    static void fill()
    {
        sState = UnityAds.PlacementState.READY;
        sListener.onUnityAdsReady(PLACEMENT);
    }

    static void post(Runnable r)
    {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
