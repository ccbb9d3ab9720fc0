/* Stand-in for Google Play services advertising id (an outside service): called members only. The id is made once per install; limit-ad-tracking is off. */
package com.google.android.gms.common;

public class GooglePlayServicesNotAvailableException extends Exception
{
}
