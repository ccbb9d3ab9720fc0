/*
 * Wraps one key and value in a new single-entry HashMap that callers can still add to or change.
 */
package com.lannotro.util;

import java.util.HashMap;
import java.util.Map;

public class FTTtypeUtils
{	
	public static String LOG_TAG = "Util";
	
	/**
	 * A null key or value is stored as given, since HashMap accepts nulls.
	 */
	public static Map<String,String> GetMap(String key, String value) 
	{
		Map<String,String> arguments = new HashMap<String,String>();
		arguments.put(key, value);
	    return arguments;
	}
}
