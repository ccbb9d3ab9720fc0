package com.lannotro.util;

/**
 * The outcome of a billing operation: a response code (0 is success) and a message.
 */
public class FTTIabResult
{
	int mResponse;
	String mMessage;

	public FTTIabResult(int response, String message)
	{
		mResponse = response;
		mMessage = message;
	}

	public int getResponse() { return mResponse; }

	public String getMessage() { return mMessage; }

	public boolean isSuccess() { return mResponse == FTTIabHelper.BILLING_RESPONSE_RESULT_OK; }

	public boolean isFailure() { return !isSuccess(); }

	@Override
	public String toString() { return "IabResult: " + mMessage + " (response " + mResponse + ")"; }
}
