/* Stand-in for the Unity Ads SDK (ad networks are not rebuilt here): called members only. Initialising with a game id fills the placement; an empty id fails with no fill; a show starts and completes. */
package com.unity3d.ads;

import android.app.Activity;

import com.unity3d.services.ads.UnityAdsImplementation;

public class UnityAds
{
    public enum FinishState { ERROR, SKIPPED, COMPLETED }

    public enum PlacementState { READY, NOT_AVAILABLE, DISABLED, WAITING, NO_FILL }

    public enum UnityAdsError { NOT_INITIALIZED, INITIALIZE_FAILED, INVALID_ARGUMENT, SHOW_ERROR }

    public static void initialize(Activity activity, String gameId, IUnityAdsListener listener)
    {
        UnityAdsImplementation.initialize(gameId, listener);
    }
}
