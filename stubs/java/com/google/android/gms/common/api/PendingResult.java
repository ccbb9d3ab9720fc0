/* Stand-in for Google Play Games services with Drive (sign-in services are not rebuilt here): called members only. Connect signs in a local player; achievements, leaderboard scores and snapshots are kept in memory. */
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

/** A result already worked out: await gives it, a callback gets it on the main thread. */
public class PendingResult<R extends Result>
{
    private final R mResult;

    public PendingResult(R result) { mResult = result; }

    public R await() { return mResult; }

    public void setResultCallback(final ResultCallback<? super R> callback)
    {
        new Handler(Looper.getMainLooper()).post(new Runnable()
        {
            public void run()
            {
                callback.onResult(mResult);
            }
        });
    }
}
