/* Stand-in for Amazon In-App Purchasing (billing services are not rebuilt here): called members only. Product data comes from stubs/data/catalogue.json; the user is a local one; nothing is paid, so a purchase fails and no purchases are owned. */
package com.amazon.device.iap.model;

public class UserData
{
    final String mUserId;
    final String mMarketplace;

    public UserData(String userId, String marketplace)
    {
        mUserId = userId;
        mMarketplace = marketplace;
    }

    public String getUserId() { return mUserId; }

    public String getMarketplace() { return mMarketplace; }
}
