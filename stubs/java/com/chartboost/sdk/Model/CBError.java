/* Stand-in for the Chartboost SDK (ad networks are not rebuilt here): called members only. Once started, a cache fills; an interstitial stays on screen until the back button closes it; a rewarded video plays through. */
package com.chartboost.sdk.Model;

public class CBError
{
    public enum CBImpressionError { NO_AD_FOUND, SESSION_NOT_STARTED }

    public enum CBClickError { URI_INVALID }
}
