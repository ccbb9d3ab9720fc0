/* Stand-in for the Adjust SDK and its purchase verification (attribution services are not rebuilt here): called members only. Attribution is reported once to the listener set; verification answers as for an unpaid purchase. */
package com.adjust.sdk;

import android.content.Context;

public class AdjustConfig
{
    public static final String ENVIRONMENT_SANDBOX = "sandbox";
    public static final String ENVIRONMENT_PRODUCTION = "production";

    final Context mContext;
    final String mAppToken;
    final String mEnvironment;
    LogLevel mLogLevel = LogLevel.INFO;
    OnAttributionChangedListener mAttributionListener;

    public AdjustConfig(Context context, String appToken, String environment)
    {
        mContext = context;
        mAppToken = appToken;
        mEnvironment = environment;
    }

    public void setLogLevel(LogLevel logLevel) { mLogLevel = logLevel; }

    public void setOnAttributionChangedListener(OnAttributionChangedListener listener) { mAttributionListener = listener; }
}
