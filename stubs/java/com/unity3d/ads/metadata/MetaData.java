/* Stand-in for the Unity Ads SDK (ad networks are not rebuilt here): called members only. Initialising with a game id fills the placement; an empty id fails with no fill; a show starts and completes. */
package com.unity3d.ads.metadata;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class MetaData
{
    static final Map<String, Object> sCommitted = new HashMap<String, Object>();
    private final Map<String, Object> mValues = new HashMap<String, Object>();

    public MetaData(Context context) {}

    public boolean set(String key, Object value)
    {
        mValues.put(key, value);
        return true;
    }

    public void commit()
    {
        sCommitted.putAll(mValues);
    }
}
