/* Stand-in for the Facebook SDK (sign-in services are not rebuilt here): called members only. Login signs in a local player; the Graph API answers from stubs/data/facebook.json; the share dialog reports success; app events are logged. */
package com.facebook;

import android.os.Bundle;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.util.Scanner;

public class GraphRequest
{
    public interface GraphJSONObjectCallback
    {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    public interface GraphJSONArrayCallback
    {
        void onCompleted(JSONArray objects, GraphResponse response);
    }

    private final AccessToken mToken;
    private final String mGraphPath;
    private final GraphJSONObjectCallback mObjectCallback;
    private final GraphJSONArrayCallback mArrayCallback;
    private Bundle mParameters = new Bundle();
    private String mVersion;

    private GraphRequest(AccessToken token, String graphPath, GraphJSONObjectCallback objectCallback, GraphJSONArrayCallback arrayCallback)
    {
        mToken = token;
        mGraphPath = graphPath;
        mObjectCallback = objectCallback;
        mArrayCallback = arrayCallback;
    }

    public static GraphRequest newMeRequest(AccessToken token, GraphJSONObjectCallback callback)
    {
        return new GraphRequest(token, "me", callback, null);
    }

    public static GraphRequest newMyFriendsRequest(AccessToken token, GraphJSONArrayCallback callback)
    {
        return new GraphRequest(token, "me/friends", null, callback);
    }

    public void setParameters(Bundle parameters) { mParameters = parameters; }

    public void setVersion(String version) { mVersion = version; }

    /** Answers from the data file, or with an error when there is no token. */
    void answer()
    {
        FacebookRequestError error = (mToken == null) ? new FacebookRequestError(190, "An active access token must be used") : null;
        JSONObject data = (error == null) ? Data() : null;
        if (mObjectCallback != null)
        {
            JSONObject me = (data == null) ? null : data.optJSONObject("me");
            mObjectCallback.onCompleted(me, new GraphResponse(me, error));
        }
        else
        {
            JSONArray friends = (data == null) ? null : data.optJSONArray("friends");
            mArrayCallback.onCompleted(friends, new GraphResponse(null, error));
        }
    }

    static JSONObject Data()
    {
        try (InputStream in = GraphRequest.class.getResourceAsStream("/facebook.json"))
        {
            return new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        }
        catch (Exception e)
        {
            throw new FacebookException("Graph data unavailable: " + e);
        }
    }
}
