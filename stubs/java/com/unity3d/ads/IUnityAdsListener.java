/* Stand-in for the Unity Ads SDK (ad networks are not rebuilt here): called members only. Initialising with a game id fills the placement; an empty id fails with no fill; a show starts and completes. */
package com.unity3d.ads;

public interface IUnityAdsListener
{
    void onUnityAdsReady(String placementId);
    void onUnityAdsStart(String placementId);
    void onUnityAdsFinish(String placementId, UnityAds.FinishState result);
    void onUnityAdsError(UnityAds.UnityAdsError error, String message);
}
