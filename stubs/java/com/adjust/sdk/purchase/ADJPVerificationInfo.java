/* Stand-in for the Adjust SDK and its purchase verification (attribution services are not rebuilt here): called members only. Attribution is reported once to the listener set; verification answers as for an unpaid purchase. */
package com.adjust.sdk.purchase;

public class ADJPVerificationInfo
{
    final ADJPVerificationState mState;
    final Integer mStatusCode;
    final String mMessage;

    ADJPVerificationInfo(ADJPVerificationState state, Integer statusCode, String message)
    {
        mState = state;
        mStatusCode = statusCode;
        mMessage = message;
    }

    public ADJPVerificationState getVerificationState() { return mState; }

    public Integer getStatusCode() { return mStatusCode; }

    public String getMessage() { return mMessage; }
}
