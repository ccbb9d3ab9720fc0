/* Stand-in for the Adjust SDK and its purchase verification (attribution services are not rebuilt here): called members only. Attribution is reported once to the listener set; verification answers as for an unpaid purchase. */
package com.adjust.sdk.purchase;

import android.os.Handler;
import android.os.Looper;

public class AdjustPurchase
{
    static ADJPConfig sConfig;

    public static void init(ADJPConfig config) { sConfig = config; }

    /** No store here has taken payment, so every purchase fails verification. */
    public static void verifyPurchase(String sku, String token, String developerPayload, final OnADJPVerificationFinished callback)
    {
        new Handler(Looper.getMainLooper()).post(new Runnable()
        {
            public void run()
            {
                callback.onVerificationFinished(new ADJPVerificationInfo(ADJPVerificationState.ADJPVerificationStateFailed, 406, "Purchase not paid"));
            }
        });
    }
}
