/* Stand-in for the Facebook SDK (sign-in services are not rebuilt here): called members only. Login signs in a local player; the Graph API answers from stubs/data/facebook.json; the share dialog reports success, or an error for a missing picture; app events are logged. */
package com.facebook;

import android.os.Bundle;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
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

    public interface Callback
    {
        void onCompleted(GraphResponse response);
    }

    /** Scores by user id: those of the data file, then those sent. */
    static Map<String, Long> sScores = null;

    private final AccessToken mToken;
    private final String mGraphPath;
    private final GraphJSONObjectCallback mObjectCallback;
    private final GraphJSONArrayCallback mArrayCallback;
    private Callback mCallback;
    private HttpMethod mMethod = HttpMethod.GET;
    private Bundle mParameters = new Bundle();
    private String mVersion;

    private GraphRequest(AccessToken token, String graphPath, GraphJSONObjectCallback objectCallback, GraphJSONArrayCallback arrayCallback)
    {
        mToken = token;
        mGraphPath = graphPath;
        mObjectCallback = objectCallback;
        mArrayCallback = arrayCallback;
    }

    public GraphRequest(AccessToken token, String graphPath, Bundle parameters, HttpMethod method, Callback callback)
    {
        this(token, graphPath, null, null);
        mParameters = (parameters == null) ? new Bundle() : parameters;
        mMethod = method;
        mCallback = callback;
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

    /**
     * The version is stored but never read, so every request answers alike, whereas the SDK puts
     * the version into the request's path.
     */
    public void setVersion(String version) { mVersion = version; }

    /** Answers from the data file, or with an error when there is no token. */
    void answer()
    {
        FacebookRequestError error = (mToken == null) ? new FacebookRequestError(190, "An active access token must be used") : null;
        JSONObject data = (error == null) ? Data() : null;
        if (mCallback != null)
        {
            // Every request built with the public constructor is answered as a scores request,
            // whatever its path. For example, a GET of me/permissions becomes <id>/permissions,
            // keeps only <id>, and returns that user's score (or an empty data list), not
            // permissions as the Graph API would.
            mCallback.onCompleted((error == null) ? Scores(data) : new GraphResponse(null, error));
        }
        else if (mObjectCallback != null)
        {
            // The whole me object from the data file comes back whatever fields parameter was set,
            // while the Graph API returns only the fields asked for.
            JSONObject me = (data == null) ? null : data.optJSONObject("me");
            mObjectCallback.onCompleted(me, new GraphResponse(me, error));
        }
        else
        {
            JSONArray friends = (data == null) ? null : data.optJSONArray("friends");
            mArrayCallback.onCompleted(friends, new GraphResponse(null, error));
        }
    }

    /**
     * me/scores: the player's score, sent with POST (publish permission needed) and removed with
     * DELETE; app/scores: the player's and friends' scores, highest first; ID/scores: one user's.
     */
    private GraphResponse Scores(JSONObject data)
    {
        synchronized (GraphRequest.class)
        {
            if (sScores == null)
            {
                sScores = new HashMap<String, Long>();
                JSONObject seeded = data.optJSONObject("scores");
                for (Iterator<String> ids = seeded.keys(); ids.hasNext(); )
                {
                    String id = ids.next();
                    sScores.put(id, seeded.optLong(id));
                }
            }
            String me = mToken.getUserId();
            String path = mGraphPath.replace("me/", me + "/");
            try
            {
                if (mMethod != HttpMethod.GET)
                {
                    if (!mToken.getPermissions().contains("publish_actions") || !path.equals(me + "/scores"))
                    {
                        return new GraphResponse(null, new FacebookRequestError(200, "Requires extended permission: publish_actions"));
                    }
                    if (mMethod == HttpMethod.POST)
                    {
                        sScores.put(me, Long.parseLong(mParameters.getString("score")));
                    }
                    else
                    {
                        sScores.remove(me);
                    }
                    return new GraphResponse(new JSONObject().put("success", true), null);
                }

                List<String> ids = new ArrayList<String>();
                if (path.equals("app/scores"))
                {
                    ids.add(me);
                    JSONArray friends = data.optJSONArray("friends");
                    for (int i = 0; i < friends.length(); i++)
                    {
                        ids.add(friends.optJSONObject(i).optString("id"));
                    }
                }
                else
                {
                    ids.add(path.substring(0, path.indexOf('/')));
                }
                ids.retainAll(sScores.keySet());
                Collections.sort(ids, (a, b) -> Long.compare(sScores.get(b), sScores.get(a)));
                JSONArray list = new JSONArray();
                for (String id : ids)
                {
                    list.put(new JSONObject().put("user", new JSONObject().put("id", id)).put("score", sScores.get(id)));
                }
                return new GraphResponse(new JSONObject().put("data", list), null);
            }
            catch (JSONException e)
            {
                throw new FacebookException(e.toString());
            }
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
