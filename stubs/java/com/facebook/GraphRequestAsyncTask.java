/* Stand-in for the Facebook SDK (sign-in services are not rebuilt here): called members only. Login signs in a local player; the Graph API answers from stubs/data/facebook.json; the share dialog reports success, or an error for a missing picture; app events are logged. */
package com.facebook;

import android.os.AsyncTask;

public class GraphRequestAsyncTask extends AsyncTask<Void, Void, Void>
{
    private final GraphRequest[] mRequests;

    public GraphRequestAsyncTask(GraphRequest... requests) { mRequests = requests; }

    @Override
    protected Void doInBackground(Void... params) { return null; }

    @Override
    protected void onPostExecute(Void result)
    {
        for (GraphRequest request : mRequests)
        {
            request.answer();
        }
    }
}
