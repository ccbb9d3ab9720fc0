/* Stand-in for the Adjust SDK and its purchase verification (attribution services are not rebuilt here): called members only. Attribution is reported once to the listener set; verification answers as for an unpaid purchase. */
package com.adjust.sdk.purchase;

public class ADJPConfig
{
    final String mAppToken;
    final String mEnvironment;
    ADJPLogLevel mLogLevel = ADJPLogLevel.INFO;

    public ADJPConfig(String appToken, String environment)
    {
        mAppToken = appToken;
        mEnvironment = environment;
    }

    public void setLogLevel(ADJPLogLevel logLevel) { mLogLevel = logLevel; }
}
