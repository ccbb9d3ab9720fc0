package com.lannotro.util;

public class IabException extends Exception 
{
	FTTIabResult mResult;

	public IabException(int response, String message) {
		this(new FTTIabResult(response, message), null);
	}

	public IabException(FTTIabResult result) {
		this(result, null);
	}

	/**
	 * Constructor. Part of exception hierarchy, calls parent constructer.
	 * 
	 * @param response The response code.
	 * @param message Error message or {@code null}.
	 * @param cause Causing exception or {@code null}.
	 */
	public IabException(int response, String message, Exception cause) {
		this(new FTTIabResult(response, message), cause);
	}

	/**
	 * Constructor. Part of exception hierarchy, calls parent constructer.
	 * 
	 * @param result The result (containing success or failure status) of the attempted operation.
	 * @param cause Causing exception or {@code null}.
	 */
	public IabException(FTTIabResult result, Exception cause) {
		// All constructors end here, so mResult is always set and the exception message matches
		// the result's message. A null result throws NullPointerException.
		super(result.getMessage(), cause);
		mResult = result;
	}

	public FTTIabResult getResult() 
	{ 
		return mResult;
	}
}
