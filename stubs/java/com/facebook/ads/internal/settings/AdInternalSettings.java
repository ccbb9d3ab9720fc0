/* Stand-in for the Facebook Audience Network SDK (ad networks are not rebuilt here): called members only. A load fills unless the placement id is empty; a show plays through (displayed or completed, then dismissed or closed). */
package com.facebook.ads.internal.settings;

import java.util.ArrayList;
import java.util.List;

public class AdInternalSettings
{
    static final List<String> sTestDevices = new ArrayList<String>();

    public static void addTestDevice(String deviceId)
    {
        if (!sTestDevices.contains(deviceId))
        {
            sTestDevices.add(deviceId);
        }
    }
}
