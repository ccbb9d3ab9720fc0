/* Stand-in for the Adjust SDK and its purchase verification (attribution services are not rebuilt here): called members only. Attribution is reported once to the listener set; verification answers as for an unpaid purchase. */
package com.adjust.sdk;

public class AdjustAttribution
{
    public String trackerName;
    public String network;
    public String campaign;
    public String adid;
}
