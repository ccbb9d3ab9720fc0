/* Stand-in for the instance id service (push tokens; an outside service): called members only. The token is made once per install and kept. */
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.io.IOException;
import java.util.UUID;

public class InstanceID
{
    private final Context mContext;

    InstanceID(Context context) { mContext = context; }

    public static InstanceID getInstance(Context context, Bundle options) { return new InstanceID(context.getApplicationContext()); }

    public String getToken(String authorizedEntity, String scope, Bundle extras) throws IOException
    {
        if (authorizedEntity == null || authorizedEntity.isEmpty())
        {
            throw new IOException("INVALID_SENDER");
        }
        SharedPreferences prefs = mContext.getSharedPreferences("instance_id", Context.MODE_PRIVATE);
        String key = authorizedEntity + "|" + scope;
        String token = prefs.getString(key, null);
        if (token == null)
        {
            token = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(key, token).commit();
        }
        return token;
    }
}
