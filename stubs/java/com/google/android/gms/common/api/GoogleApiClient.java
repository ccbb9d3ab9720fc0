/* Stand-in for Google Play Games services with Drive (sign-in services are not rebuilt here): called members only. Connect signs in a local player; achievements, leaderboard scores and snapshots are kept in memory. */
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.games.Games;

public class GoogleApiClient
{
    public interface ConnectionCallbacks
    {
        void onConnected(android.os.Bundle connectionHint);
        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener
    {
        void onConnectionFailed(com.google.android.gms.common.ConnectionResult result);
    }

    public static class Builder
    {
        private final GoogleApiClient mClient = new GoogleApiClient();

        public Builder(Context context) {}

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks)
        {
            mClient.mCallbacks = callbacks;
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) { return this; }

        public Builder addApi(Api api) { return this; }

        public Builder addScope(Scope scope) { return this; }

        public GoogleApiClient build() { return mClient; }
    }

    ConnectionCallbacks mCallbacks;
    private boolean mConnected = false;
    private boolean mConnecting = false;

    /** Signs in the local player; the callback comes on the main thread. */
    public void connect()
    {
        if (mConnected || mConnecting)
        {
            return;
        }
        mConnecting = true;
        new Handler(Looper.getMainLooper()).post(new Runnable()
        {
            public void run()
            {
                mConnecting = false;
                mConnected = true;
                Games.signIn();
                mCallbacks.onConnected(null);
            }
        });
    }

    public void disconnect()
    {
        mConnected = false;
    }

    public boolean isConnected() { return mConnected; }

    public boolean isConnecting() { return mConnecting; }
}
