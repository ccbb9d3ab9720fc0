package com.lannotro.util;

/**
 * Checked exception that keeps the whole FTTIabResult behind the failure, not just its message, so
 * callers can inspect it through getResult().
 */
public class FTTIabException extends Exception
{
	FTTIabResult mResult;

	/**
	 * Constructor. Calls the equivalent constructor with status and exception.
	 *
	 * @param response The response code.
	 * @param message Error message or {@code null}.
	 */
	public FTTIabException(int response, String message) {
		this(new FTTIabResult(response, message), null);
	}

	/**
	 *  Part of exception hierarchy, calls parent constructer - {@param result} is a <code>FTTIabResult</code> holding success or failure info.
	 *
	 * @param result {@link FTTIabResult} - success or failure info
	 */
	public FTTIabException(FTTIabResult result) {
		this(result, null);
	}

	/**
	 * Constructor. Part of exception hierarchy, calls parent constructer.
	 * 
	 * @param response The response code.
	 * @param message Error message or {@code null}.
	 * @param cause Causing exception or {@code null}.
	 */
	public FTTIabException(int response, String message, Exception cause) {
		this(new FTTIabResult(response, message), cause);
	}

	/**
	 * Constructor. Part of exception hierarchy, calls parent constructer.
	 *
	 * @param result The result (containing success or failure status) of the attempted operation.
	 * @param cause Causing exception or {@code null}.
	 */
	public FTTIabException(FTTIabResult result, Exception cause) {
		// Every other constructor delegates here, so mResult is always set and the exception
		// message matches the result's message. A null result throws NullPointerException.
		super(result.getMessage(), cause);
		mResult = result;
	}

	/**
	 * Returns reference to <code>FTTIabResult</code> holding success or failure info.
	 * 
	 * @return reference to <code>FTTIabResult</code> holding success or failure info: 
	 * {@link FTTIabResult} - success or failure info
	 */
	public FTTIabResult getResult()
	{ 
		return mResult;
	}
}
