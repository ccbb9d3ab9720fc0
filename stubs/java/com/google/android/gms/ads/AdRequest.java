/* Stand-in for Google Mobile Ads (ad networks are not rebuilt here): called members only. A load fills unless the ad unit id is empty (then it fails with no fill); a show opens, rewards where rewarded, and closes. */
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

public class AdRequest
{
    public static final int ERROR_CODE_NO_FILL = 3;

    public static class Builder
    {
        public AdRequest build() { return new AdRequest(); }
    }

    /** Answers arrive on the main thread, as the SDK gives them. */
    public static void post(Runnable r)
    {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
