package com.lannotro.util;

import android.app.Activity;

/**
 * Holds the Amazon user the purchases belong to, once Amazon has told it.
 */
public class FTTAmazonIAPManager
{
	/**
	 * The Amazon user id and marketplace.
	 */
	public static class UserIapData
	{
		final String mUserId;
		final String mMarketplace;

		public UserIapData(String userId, String marketplace)
		{
			mUserId = userId;
			mMarketplace = marketplace;
		}

		public boolean Valid()
		{
			return mUserId != null && !mUserId.isEmpty() && mMarketplace != null && !mMarketplace.isEmpty();
		}
	}

	UserIapData mUserIapData = null;

	public FTTAmazonIAPManager(Activity activity)
	{
	}

	public UserIapData getUserIapData()
	{
		return mUserIapData;
	}

	void setUserIapData(UserIapData data)
	{
		mUserIapData = data;
	}
}
