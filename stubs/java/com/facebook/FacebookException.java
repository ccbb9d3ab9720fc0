/* Stand-in for the Facebook SDK (sign-in services are not rebuilt here): called members only. Login signs in a local player; the Graph API answers from stubs/data/facebook.json; the share dialog reports success, or an error for a missing picture; app events are logged. */
package com.facebook;

public class FacebookException extends RuntimeException
{
    public FacebookException(String message) { super(message); }
}
