/* Stand-in for the Adjust SDK and its purchase verification (attribution services are not rebuilt here): called members only. Attribution is reported once to the listener set; verification answers as for an unpaid purchase. */
package com.adjust.sdk;

public class AdjustEvent
{
    final String mToken;
    Double mRevenue;
    String mCurrency;

    public AdjustEvent(String eventToken) { mToken = eventToken; }

    public void setRevenue(double revenue, String currency)
    {
        mRevenue = revenue;
        mCurrency = currency;
    }
}
