/*
 * Connects the game's native side, reached through FTTJNI, to the Facebook SDK: login with read
 * permissions, a later publish permission for scores, the friend and score lists, photo sharing
 * and app-event logging. Login runs as a chain. Login or AttemptLogin starts it, the SDK result
 * returns through OnActivityResult into the callback manager, and OnLoginCompletion fires two
 * Graph requests whose callbacks both end in TryConfirmLogin, which reports success only once the
 * picture URL and the friend list are both set. Score calls go through ScoresRequest and fill
 * mScoresList, which SetMissingValuesInScoresList joins with mFriendList; the getters read both
 * lists by index. Init must run before any other call, since it sets mActivity and the callback
 * manager.
 */
package com.lannotro.ftt;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookRequestError;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphRequestAsyncTask;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.Profile;
import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Currency;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Abstract so that a subclass supplies Setup and GetKeyHash, the second of which Init calls.
 */
public abstract class FTTFacebookManager
{
    private final String LOG_TAG        = "FacebookManager";
    /**
     * Set by Init and rebound by onPause and onResume; every UI-thread hop, share dialog, package
     * lookup and event logger uses it, so calls made before Init fail on null.
     */
    protected Activity   mActivity      = null;

    /**
     * null means the list has not loaded yet, which is different from an empty list. A list is
     * only put here once its parsing has ended.
     */
    private volatile ArrayList<CFacebookUser> mFriendList = null;
    /**
     * Null until the first ReadFriendScores or ReadFriendScore answer, and again after Logout.
     * StoreScore keeps it in ascending score order, so index 0 holds the lowest score, and
     * iPosition carries the rank given by the service.
     */
    private ArrayList<CFacebookUser> mScoresList = null;

    /**
     * Created in Init; OnActivityResult forwards activity results to it, which is how the login,
     * publish-permission and share callbacks get called.
     */
    private CallbackManager m_callbackManager;
    /**
     * True from AttemptLogin until the login callback or OnLoginCompletion runs; Login returns
     * early while it is set, so a second login is not started on top of one in flight.
     */
    private boolean mbLoggingIn = false;

    private long mlOurScore;
    /**
     * -1 means no score is waiting; any value from 0 up is a score held back by UpdateScore until
     * publish permission is granted, so UpdateScore(0) stores 0, which OnLoginCompletion then
     * sends because 0 >= 0.
     */
    private int miUpdatedScore = -1;

    /**
     * When true, login errors and successful posts also show toasts carrying the SDK's message.
     */
    private boolean mbIsTesthook = false;

    /**
     * Graph API version set on every request built here; SetAPIVersion changes it only for
     * requests made afterwards.
     */
    private String m_sAPIVersion = "v2.12";

    /**
     * Static, so shared by all instances. OnLoginCompletion sets it to null while the profile
     * request is pending and TryConfirmLogin waits while it is null; GetOurPictureURL treats an
     * empty string the same as null.
     */
    private static String msOurPictureURL = "";

    /**
     * The permission set HavePermissions checks the token against and asks for in a publish login.
     */
    private final List<String> PERMISSIONS = Arrays.asList("publish_actions");
    /**
     * Set when a publish login is started, so that OnLoginCompletion takes the score branch
     * instead of reloading the profile and friends.
     */
    private boolean pendingPublishReauthorization = false;
    /**
     * Once true, HavePermissions answers true without reading the token again; only Logout clears
     * it.
     */
    private boolean completedPublishAuthorization = false;

    private int m_iStringResID   = 0;

    /**
     * Starts the interactive read-permission login. The callback is registered before the login
     * call so that the result, delivered later through OnActivityResult, reaches it; mbLoggingIn
     * is set first so that OnActivityResult forwards that result.
     */
    private void AttemptLogin()
    {
        mbLoggingIn = true;
        LoginManager.getInstance().registerCallback(m_callbackManager, new FacebookCallback<LoginResult>() 
        {
            @Override
            public void onCancel ()
            {
                // Cancel clears both login flags and logs out any partial session before telling
                // the native side, with -3 as the cancel code.
                mbLoggingIn = false;
                pendingPublishReauthorization = false;
                DeleteAccessToken();
                FTTJNI.failedToConnectToFacebook("Cancelled", -3);
            }

            @Override
            public void onError(FacebookException exception)
            {
                mbLoggingIn = false;
                pendingPublishReauthorization = false;
                // An error while a token is still held logs out; without a token the message is
                // shown only in testhook mode.
                if (LoggedIn ())
                {
                    LoginManager.getInstance().logOut();
                }
                else if(mbIsTesthook)
                {
                    FTTDeviceManager.SendToastMessage("Failed to log into Facebook: "+exception.toString(), Toast.LENGTH_LONG);
                }
                if (FTTDeviceManager.GetInternetConnectivity() > 0) // If we have a connection, than Facebook might be having a problem, otherwise its a connection problem
                {
                    FTTJNI.failedToConnectToFacebook(exception.toString(), -2);
                }
                else
                {
                    FTTJNI.failedToConnectToFacebook(exception.toString(), -4);
                }
            }

            @Override
            public void onSuccess (LoginResult loginResult) 
            {
                // Success goes down the same path that Login takes directly for an already open
                // session.
                OnLoginCompletion();
            }
        });
        
        // The Thread is only used as a Runnable: runOnUiThread calls its run on the UI thread and
        // the thread itself is never started, so the login call is made on the UI thread.
        mActivity.runOnUiThread(new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                LoginManager.getInstance().logInWithReadPermissions(mActivity, Arrays.asList("public_profile", "user_friends"));
            }
        }));
    }

    /**
     * Static so it can be called without an instance; it logs out only when the SDK holds a
     * current token and otherwise does nothing.
     */
    public static void DeleteAccessToken ()
    {
        if (AccessToken.getCurrentAccessToken() != null)
        {
            LoginManager.getInstance().logOut();
        }
    }

    /**
     * Runs after a login succeeds, in one of two modes. After a publish-permission login it
     * replays the held score or, if none is waiting, rereads friend scores. After a read login it
     * clears the picture URL and the friend list and fires the profile and friends requests in
     * parallel; each callback ends in TryConfirmLogin, so whichever finishes second reports the
     * login.
     */
    private void OnLoginCompletion ()
    {
        mbLoggingIn = false;
        if (pendingPublishReauthorization) 
        {
            pendingPublishReauthorization = false;
            completedPublishAuthorization = true;
            // Passing false checks the permission without starting another publish login, so a
            // refused permission does not lead to a loop of requests.
            if (HavePermissions(false))
            {
                if (miUpdatedScore >= 0)
                {
                    UpdateScore(miUpdatedScore);
                }
                else 
                {
                    ReadFriendScores();
                }
            }
        }
        else 
        {
            // Both set to null as the not-ready marks TryConfirmLogin waits on; each request below
            // sets its own value back.
            msOurPictureURL = null;
            mFriendList = null; // Mark as not available
            
            {
                GraphRequest request = GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken(),
                    new GraphRequest.GraphJSONObjectCallback() 
                    {
                        @Override
                        public void onCompleted (JSONObject response, GraphResponse graphResponse)
                        {
                            try
                            {
                                FacebookRequestError requestError = graphResponse.getError();
                                if (requestError != null)
                                {
                                    // The toast and log are skipped for negative error codes, but
                                    // the login is retried for every error.
                                    if (requestError.getErrorCode() >= 0)
                                    {
                                        FTTDeviceManager.SendToastMessage(requestError.getErrorMessage(), Toast.LENGTH_SHORT);
                                        android.util.Log.e("Facebook", "Facebook newMeRequest error: " + requestError.toString());
                                    }
                                    // The retry leaves msOurPictureURL null, so this pass cannot
                                    // confirm; the retried login runs OnLoginCompletion again and
                                    // starts both requests afresh.
                                    AttemptLogin();
                                }
                                else if (response != null)
                                {
                                    JSONObject jPicture = response.getJSONObject("picture");

                                    if (jPicture != null)
                                    {
                                        JSONObject jData = jPicture.getJSONObject("data");

                                        if (jData != null)
                                        {
                                            msOurPictureURL = jData.getString("url");
                                        }
                                    }
                                }
                            }
                            catch (JSONException e)
                            {
                                // A parse error is only logged, and msOurPictureURL then stays
                                // null.
                                android.util.Log.e("Facebook", "Get URL error: " + e.toString());
                            }
                            
                            // Reached on every path, including after a retry; TryConfirmLogin
                            // returns at once while either value is still null.
                            TryConfirmLogin();
                        }
                    }
                );

                Bundle parameters = new Bundle();
                // Asks only for a 100 by 100 picture, so the answer holds picture.data.url and
                // nothing else of the profile.
                parameters.putString ("fields", "picture.width(100).height(100)");
                request.setParameters (parameters);
                request.setVersion (m_sAPIVersion);
                
                // Runs the request asynchronously; the friends request below is sent without
                // waiting for this answer.
                new GraphRequestAsyncTask(request).execute();
            }
            
            {
                GraphRequest request = GraphRequest.newMyFriendsRequest(AccessToken.getCurrentAccessToken(), 
                    new GraphRequest.GraphJSONArrayCallback() 
                    {
                        @Override
                        public void onCompleted (final JSONArray jFriends, GraphResponse graphResponse)
                        {
                            if (jFriends != null)
                            {
                                // Parsing runs on its own thread; the finished list is published
                                // through the volatile mFriendList, so other threads see it whole.
                                new Thread(new Runnable ()
                                {
                                    @Override
                                    public void run()
                                    {
                                        // Filled here and handed over once parsing has ended, so
                                        // TryConfirmLogin never sees a partial list.
                                        ArrayList<CFacebookUser> friendList = new ArrayList<CFacebookUser>();
                                        try
                                        {
                                            for (int i=0; i<jFriends.length(); ++i)
                                            {
                                                JSONObject jUser = jFriends.getJSONObject(i);

                                                if (jUser != null)
                                                {
                                                    final CFacebookUser user = new CFacebookUser();
                                                    
                                                    // getString throws JSONException when a field is
                                                    // missing, which ends parsing for that friend and
                                                    // all later ones.
                                                    user.sID        = jUser.getString("id");
                                                    user.sName      = jUser.getString("name");
                                                    user.sFirstName = jUser.getString("first_name");
                                                    user.sLastName  = jUser.getString("last_name");
                                                    user.sPictureURL = "";

                                                    JSONObject jPicture = jUser.getJSONObject("picture");
                                                    if (jPicture != null)
                                                    {
                                                        JSONObject jData = jPicture.getJSONObject("data");
                                                        if (jData != null)
                                                        {
                                                            user.sPictureURL = jData.getString("url");
                                                        }
                                                    }

                                                    friendList.add(i, user);
                                                }
                                            }
                                            // The native side gets the count here, before
                                            // TryConfirmLogin, so the friend getters already
                                            // answer by the time the login is reported.
                                            mFriendList = friendList;

                                            if (mFriendList != null)
                                            {
                                                FTTJNI.getFriendsComplete(mFriendList.size());
                                            }
                                            else
                                            {
                                                FTTJNI.getFriendsComplete(0);
                                            }
                                        }
                                        catch (JSONException e)
                                        {
                                            // On a parse error the entries read so far are still
                                            // published, so login can still be confirmed, but
                                            // getFriendsComplete is not called on this path.
                                            android.util.Log.e("Facebook", "Friend exception: " + e.toString());
                                            mFriendList = friendList;
                                        }
                                        
                                        TryConfirmLogin();
                                    }
                                }).start();
                            }
                            else
                            {
                                // A failed request leaves no friends, and login goes on without them.
                                mFriendList = new ArrayList<CFacebookUser>();
                                FTTJNI.getFriendsComplete(0);
                                TryConfirmLogin();
                            }
                        }
                    }
                );
                
                Bundle parameters = new Bundle();
                parameters.putString ("fields", "id,name,first_name,last_name,picture.width(100).height(100)");
                // Only the first page of up to 100 friends is read; no later pages are requested.
                parameters.putString ("limit", "100");
                request.setParameters (parameters);
                request.setVersion (m_sAPIVersion);
                
                new GraphRequestAsyncTask(request).execute();
            }
        }
    }

    /**
     * Joins each score entry with profile data. The player's own entry takes its name from the
     * profile and its picture from msOurPictureURL; a friend's entry takes both from mFriendList,
     * and that friend entry gets the score and position copied back. Nothing happens without a
     * current profile or a score list, and an entry with no matching friend keeps the values it
     * had.
     */
    private void SetMissingValuesInScoresList ()
    {
        Profile ourProfile = Profile.getCurrentProfile();

        if (ourProfile != null && mScoresList != null)
        {
            for (int i=0; i<mScoresList.size(); ++i)
            {
                CFacebookUser dest = mScoresList.get(i);
                if (dest.sID.equals(ourProfile.getId()))
                {
                    dest.sName = ourProfile.getName();
                    dest.sPictureURL = GetOurPictureURL();
                }
                else if (mFriendList != null)
                {
                    for (int j=0; j<mFriendList.size(); ++j)
                    {
                        CFacebookUser src = mFriendList.get(j);
                        if (src.sID.equals(dest.sID))
                        {
                            dest.sName = src.sName;
                            dest.sPictureURL = src.sPictureURL;

                            // Update friend list with new scores
                            src.iScore = dest.iScore;
                            src.iPosition = dest.iPosition;
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Inserts the new entry before the first one with a higher score, so the list stays in
     * ascending order and equal scores keep their arrival order. Example: scores 30, 20, 10 with
     * positions 1, 2, 3 give [30]; then 20 < 30 goes to index 0, giving [20, 30]; then 10 gives
     * [10, 20, 30], whose positions read 3, 2, 1.
     */
    private void StoreScore (String sID, int iScore, int iPosition)
    {
        CFacebookUser user = new CFacebookUser();

        user.sID        = sID;
        user.iScore     = iScore;
        user.iPosition  = iPosition;
        
        boolean bInserted = false;
        
        // Requires mScoresList to be non-null; both callers create it before calling.
        int iListSize = mScoresList.size();
        
        if (iListSize != 0)
        {
            for (int i=0; i<mScoresList.size(); ++i)
            {
                if (iScore < mScoresList.get(i).iScore)
                {
                    mScoresList.add(i, user);
                    bInserted = true;
                    break;
                }
            }
            
            // No higher score was found, so the entry goes at the end; the empty-list branch below
            // does the same at index 0.
            if (!bInserted)
            {
                mScoresList.add(iListSize, user);
            }
        }
        else
        {
            mScoresList.add(0, user);
        }
    }
    
    /**
     * Gate for reporting a login: it returns until both the profile request and the friends
     * request have stored a non-null value. A non-empty token then reports success; an empty one
     * logs out and reports failure with -2.
     */
    private void TryConfirmLogin ()
    {
        if (msOurPictureURL == null)
            return;
        if (mFriendList == null)
            return;

        String sToken = GetAccessToken();

        if (sToken.length() > 0)
        {
            FTTJNI.areConnectedToFacebook(sToken);
            FTTDeviceManager.SendToastMessage("Facebook Sign-in Complete", Toast.LENGTH_LONG);
        }
        else
        {
            Logout();
            FTTJNI.failedToConnectToFacebook("Missing token", -2);
        }
    }
    
    public abstract void Setup();
    public abstract String GetKeyHash();

    /**
     * Must run before any other method. It initialises the SDK with the application context, keeps
     * the activity and creates the callback manager that OnActivityResult feeds.
     */
    public void Init (Activity activity, int iStringResID)
    {
        FacebookSdk.sdkInitialize(activity.getApplicationContext());

        mActivity = activity;
        m_callbackManager = new CallbackManagerImpl();
        m_iStringResID = iStringResID;

        GetKeyHash();
    }

    public void Shutdown ()
    {

    }

    /**
     * True during an interactive login, before any token exists, as well as while a valid token is
     * held.
     */
    public boolean LoggedOrLoggingIn ()
    {
        return mbLoggingIn || LoggedIn();
    }

    /**
     * A token that exists but has expired counts as logged out.
     */
    public boolean LoggedIn ()
    {
        AccessToken token = AccessToken.getCurrentAccessToken();
        return (token != null && !token.isExpired());
    }

    /**
     * Ignored while a login is in flight. With a valid token it skips the dialog and runs
     * OnLoginCompletion on the UI thread, which reloads the picture and friends; otherwise it
     * starts AttemptLogin.
     */
    public void Login ()
    {
        if (mbLoggingIn)
            return;

        // Check for an Open session
        if (LoggedIn ())
        {
            mActivity.runOnUiThread(new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    OnLoginCompletion();
                }
            }));
        }
        else
        {
            AttemptLogin();
        }
    }

    /**
     * Ends the SDK session only when one is valid, but always resets the permission flags, both
     * lists and the picture URL, so the getters return their empty answers afterwards and the next
     * login reloads everything. mbLoggingIn is left as it is.
     */
    public void Logout ()
    {
        // Check for an Open session
        if (LoggedIn ())
        {
            LoginManager.getInstance().logOut();
        }
        pendingPublishReauthorization = false;
        completedPublishAuthorization = false;
        if (mFriendList != null)
        {
            mFriendList.clear();
            mFriendList = null;
        }
        if (mScoresList != null)
        {
            mScoresList.clear();
            mScoresList = null;
        }
        msOurPictureURL = null;
    }

    /**
     * Must be called from the activity's onActivityResult, or no login, permission or share
     * callback fires. Results that arrive while neither logged in nor logging in are dropped.
     */
    public void OnActivityResult (int iRequestCode, int iResultCode, Intent data)
    {
        if (LoggedOrLoggingIn())
        {
            m_callbackManager.onActivityResult(iRequestCode, iResultCode, data);
        }
    }
    
    /**
     * Looks the Facebook app up by package name; true only if it is installed and enabled, and
     * false when the package is missing.
     */
    public boolean IsFacebookAppInstalled ()
    {
        PackageManager pm = mActivity.getPackageManager();
        
        try
        {
            android.content.pm.ApplicationInfo info = pm.getApplicationInfo ("com.facebook.katana", 0);
            if (info.enabled)
            {
                return true;
            }
            else
            {
                android.util.Log.d("Facebook", "Facebook app not enabled");
            }
        }
        catch (PackageManager.NameNotFoundException exception)
        {
            
        }
        return false;
    }
    
    /**
     * sPictureURL is read as a local file path: BitmapFactory.decodeFile loads the image from disk
     * and returns null when it cannot. Nothing happens when logged out or when the share dialog
     * cannot show photo content; only a successful share is reported to the native side, and a
     * cancel does nothing.
     */
    public void Post(String sURL, String sPictureURL, String sDescription)
    {
        if (!LoggedIn())
            return;
    
        mActivity.runOnUiThread(new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                if (ShareDialog.canShow(SharePhotoContent.class)) 
                {
                    ShareDialog shareDialog = new ShareDialog(mActivity);
                    
                    shareDialog.registerCallback(m_callbackManager, new FacebookCallback<Sharer.Result>() 
                    {
                        @Override
                        public void onSuccess(Sharer.Result result)
                        {
                            if (mbIsTesthook)
                            {
                                FTTDeviceManager.SendToastMessage("Story published: "+result.getPostId(), Toast.LENGTH_SHORT);
                            }
                            FTTJNI.facebookPostSucceeded();
                        }

                        @Override
                        public void onCancel()
                        {

                        }

                        @Override
                        public void onError(FacebookException exception)
                        {
                            FTTDeviceManager.SendToastMessage("Failed to share to Facebook, error: "+exception.toString(), Toast.LENGTH_LONG);
                        }
                    });

                    Bitmap img = BitmapFactory.decodeFile(sPictureURL);

                    SharePhoto photo = new SharePhoto.Builder()
                            .setBitmap(img)
                            .build();


                    SharePhotoContent content = new SharePhotoContent.Builder()
                            .addPhoto(photo)
                            .build();
                            
                    shareDialog.show(content);
                }
            }
        }));
    }

    public void SetAPIVersion (String sAPIVersion)
    {
        m_sAPIVersion = sAPIVersion;
    }

    public void SetIsTesthook (boolean bTesthook)
    {
        mbIsTesthook = bTesthook;
    }

    /**
     * Looks up the SDK event name through the enum's ordinal in sFBEventNames and attaches the
     * parameters each event expects. sValueToSum is sent as a text parameter, not summed; only
     * SPENT_CREDITS passes dValueToSum as the summed value.
     */
    public void LogFacebookEvent (EFacebookPredefinedEvent event, String sValueToSum, double dValueToSum, String sContentType, String sContentID)
    {
        AppEventsLogger logger = AppEventsLogger.newLogger(mActivity);

        // Only these five events log anything. Every other event is ignored.
        switch (event)
        {
            case COMPLETE_REGISTRATION:
            {
                Bundle parameters = new Bundle();
                parameters.putString (AppEventsConstants.EVENT_PARAM_REGISTRATION_METHOD, sValueToSum);
                logger.logEvent (sFBEventNames[event.ordinal()], parameters);
                break;
            }
            case COMPLETE_TUTORIAL:
            {
                Bundle parameters = new Bundle();
                // The content ID is optional here, while the success flag is always 1.
                if(sContentID != null)
                {
                    parameters.putString (AppEventsConstants.EVENT_PARAM_CONTENT_ID, sContentID);
                }
                parameters.putInt (AppEventsConstants.EVENT_PARAM_SUCCESS, 1);
                logger.logEvent (sFBEventNames[event.ordinal()], parameters);
                break;
            }
            case LEVEL_ACHIEVED:
            {
                Bundle dData = new Bundle();
                // The level goes in as text made from the double, so level 3 is sent as "3.0".
                dData.putString (AppEventsConstants.EVENT_PARAM_LEVEL, Double.toString(dValueToSum));
                logger.logEvent (sFBEventNames[event.ordinal()], dData);
                break;
            }
            case SPENT_CREDITS:
            {
                Bundle parameters = new Bundle();
                parameters.putString (AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, sContentType);
                parameters.putString (AppEventsConstants.EVENT_PARAM_CONTENT_ID, sContentID);
                // This overload passes dValueToSum as the event's value to sum, alongside the
                // content type and ID.
                logger.logEvent (sFBEventNames[event.ordinal()], dValueToSum, parameters);
                break;
            }
            case ACHIEVEMENT_UNLOCKED:
            {
                Bundle parameters = new Bundle();
                parameters.putString (AppEventsConstants.EVENT_PARAM_LEVEL, sValueToSum);
                logger.logEvent (sFBEventNames[event.ordinal()], parameters);
                break;
            }
            default:
            {
                break;
            }
        }
    }

    /**
     * Sends a custom event with the string under event_attribute0; the other overloads use the
     * same attribute and metric key names.
     */
    public void LogEvent(String sEventToLog, String sValueToSum)
    {
        AppEventsLogger logger = AppEventsLogger.newLogger(mActivity);
        Bundle bundle = new Bundle();
        bundle.putString("event_attribute0",sValueToSum);
        logger.logEvent(sEventToLog,bundle);
    }

    /**
     * The currency comes from the device locale, so the same amount is logged in another currency
     * on a device set to another region. The string must be a plain decimal such as "4.99", or the
     * BigDecimal constructor throws NumberFormatException.
     */
    public void LogPurchase(String strValueToSum)
    {
        AppEventsLogger logger = AppEventsLogger.newLogger(mActivity);
        Currency currency = Currency.getInstance(mActivity.getApplicationContext().getResources().getConfiguration().locale);
        BigDecimal b = new BigDecimal(strValueToSum);

        logger.logPurchase(b,currency);
    }

    public void LogPurchase(double fValueToSum, String sCurrencyCode)
    {
        AppEventsLogger logger = AppEventsLogger.newLogger(mActivity);

        // The code must be an ISO 4217 code such as "USD"; Currency.getInstance throws
        // IllegalArgumentException for codes it does not know.
        Currency currency = Currency.getInstance(sCurrencyCode);
        // valueOf goes through the double's shortest decimal text, so 0.99 is logged as exactly
        // 0.99 rather than its longer binary expansion.
        BigDecimal b = BigDecimal.valueOf(fValueToSum);

        logger.logPurchase(b,currency);
    }
    public void LogEvent(String sEventToLog,double fValueToSum)
    {
        AppEventsLogger logger = AppEventsLogger.newLogger(mActivity);
        Bundle bundle = new Bundle();
        bundle.putDouble("event_metric0",fValueToSum);
        logger.logEvent(sEventToLog,bundle);
    }

    /**
     * All four attributes and all four metrics are always sent; a null attribute is put into the
     * bundle as it is.
     */
    public void LogEvent(String sEventToLog, String sAttribute0, String sAttribute1, String sAttribute2, String sAttribute3, double fmetric0, double fmetric1, double fmetric2, double fmetric3 )
    {
        AppEventsLogger logger = AppEventsLogger.newLogger(mActivity);
        Bundle bundle = new Bundle();
        bundle.putString("event_attribute0", sAttribute0);
        bundle.putString("event_attribute1", sAttribute1);
        bundle.putString("event_attribute2", sAttribute2);
        bundle.putString("event_attribute3", sAttribute3);

        bundle.putDouble("event_metric0",fmetric0);
        bundle.putDouble("event_metric1",fmetric1);
        bundle.putDouble("event_metric2",fmetric2);
        bundle.putDouble("event_metric3",fmetric3);
        logger.logEvent(sEventToLog,bundle);
    }
    /**
     * Logs the bare event name with no parameters and no value.
     */
    public void LogEvent (String sEventToLog)
    {
        AppEventsLogger logger = AppEventsLogger.newLogger(mActivity);
        logger.logEvent (sEventToLog);
    }

    /**
     * Pause and resume only rebind mActivity, so a recreated activity is the one used for later
     * dialogs and loggers.
     */
    public void onPause (FTTMainActivity activity)
    {
        mActivity = activity;
    }

    public void onResume (FTTMainActivity activity)
    {
        mActivity = activity;
    }

    /**
     * Answers whether the publish permission is held. The cached flag answers first; otherwise the
     * current token is checked, and a match sets the flag. With bAttemptToCorrect true and the
     * permission missing, it starts a publish login on the UI thread and returns false, and
     * OnLoginCompletion later sees pendingPublishReauthorization and resumes the score work. With
     * no token it returns false without asking.
     */
    public boolean HavePermissions (boolean bAttemptToCorrect)
    {
        if (completedPublishAuthorization)
        {
            return true;
        }
        
        AccessToken oToken = AccessToken.getCurrentAccessToken();
        if (oToken != null)
        {
            if (oToken.getPermissions().containsAll(PERMISSIONS)) 
            {
                completedPublishAuthorization = true;
                return true;
            }
            else
            {
                // Request new permissions
                if (bAttemptToCorrect && !completedPublishAuthorization)
                {
                    // Set before the publish login is posted, so OnLoginCompletion takes the
                    // publish branch when the result arrives.
                    pendingPublishReauthorization = true;
                    mActivity.runOnUiThread(new Thread(new Runnable ()
                    {
                        @Override
                        public void run ()
                        {
                            LoginManager.getInstance().logInWithPublishPermissions (mActivity, PERMISSIONS);
                        }
                    }));
                }
            }
        }
        
        return false;
    }

    /**
     * Posting needs publish permission. Without it the score waits in miUpdatedScore while
     * permission is asked for, and OnLoginCompletion sends it once granted.
     */
    public void UpdateScore (final int iScore)
    {
        // Stored before the check so that a permission request can replay it, and reset to -1 only
        // once the post is actually sent. On success mlOurScore takes the new score and the friend
        // scores are read again.
        miUpdatedScore = iScore;
        if (!HavePermissions(true))
        {
            return;
        }

        miUpdatedScore = -1;
        Bundle parameters = new Bundle();
        parameters.putString ("score", Integer.toString(iScore));
        ScoresRequest ("me/scores", parameters, HttpMethod.POST, new GraphRequest.Callback()
        {
            @Override
            public void onCompleted (GraphResponse graphResponse)
            {
                if (graphResponse.getError() == null)
                {
                    mlOurScore = iScore;
                    ReadFriendScores();
                }
            }
        });
    }

    public void ReadScore ()
    {
        // Sets mlOurScore to the first entry's score, or to 0 when the list is empty; an error
        // leaves it unchanged.
        ScoresRequest ("me/scores", null, HttpMethod.GET, new GraphRequest.Callback()
        {
            @Override
            public void onCompleted (GraphResponse graphResponse)
            {
                JSONArray jScores = ScoresData(graphResponse);
                if (jScores != null)
                {
                    mlOurScore = (jScores.length() > 0) ? jScores.optJSONObject(0).optLong("score") : 0;
                }
            }
        });
    }

    public void DeleteScore ()
    {
        // A successful delete sets mlOurScore to 0; a failed one leaves it as it was.
        ScoresRequest ("me/scores", null, HttpMethod.DELETE, new GraphRequest.Callback()
        {
            @Override
            public void onCompleted (GraphResponse graphResponse)
            {
                if (graphResponse.getError() == null)
                {
                    mlOurScore = 0;
                }
            }
        });
    }

    /**
     * Reads the scores of the player and the friends who play into mScoresList, sorted by
     * StoreScore, and tells the native side how many there are.
     */
    public void ReadFriendScores ()
    {
        // app/scores lists the scores for the whole app. An error leaves the old list in place; a
        // good answer replaces the list completely before its entries are joined with profile and
        // friend data.
        ScoresRequest ("app/scores", null, HttpMethod.GET, new GraphRequest.Callback()
        {
            @Override
            public void onCompleted (GraphResponse graphResponse)
            {
                JSONArray jScores = ScoresData(graphResponse);
                if (jScores == null)
                {
                    return;
                }
                mScoresList = new ArrayList<CFacebookUser>();
                for (int i=0; i<jScores.length(); ++i)
                {
                    JSONObject jScore = jScores.optJSONObject(i);
                    // The service lists the highest score first, so the position is the index plus one.
                    StoreScore (jScore.optJSONObject("user").optString("id"), jScore.optInt("score"), i + 1);
                }
                SetMissingValuesInScoresList();
                FTTJNI.haveReceivedFacebookFriendScores(mScoresList.size());
            }
        });
    }

    /**
     * Reads one friend's score again and replaces that friend's entry, keeping its position.
     */
    public void ReadFriendScore (int iIndex)
    {
        // Needs the friend list loaded; an index past its end gives null, and nothing is
        // requested.
        final String sID = GetFriendID(iIndex);
        if (sID == null)
        {
            return;
        }

        ScoresRequest (sID + "/scores", null, HttpMethod.GET, new GraphRequest.Callback()
        {
            @Override
            public void onCompleted (GraphResponse graphResponse)
            {
                JSONArray jScores = ScoresData(graphResponse);
                if (jScores == null)
                {
                    return;
                }
                if (mScoresList == null)
                {
                    mScoresList = new ArrayList<CFacebookUser>();
                }
                // A friend not yet in the list gets position 0. Example: a friend at index 2 with
                // position 4 is removed and reinserted by StoreScore with position 4 again. An
                // empty answer removes the friend's entry without adding one back.
                int iPosition = 0;
                int iOldIndex = GetScoreIndexFromID(sID);
                if (iOldIndex >= 0)
                {
                    iPosition = mScoresList.remove(iOldIndex).iPosition;
                }
                if (jScores.length() > 0)
                {
                    StoreScore (sID, jScores.optJSONObject(0).optInt("score"), iPosition);
                }
                SetMissingValuesInScoresList();
                FTTJNI.haveReceivedFacebookFriendScores(mScoresList.size());
            }
        });
    }

    /**
     * Builds a Graph request on the current token at the configured version and runs it
     * asynchronously; parameters may be null, and the callback runs when the answer arrives.
     */
    private void ScoresRequest (String sGraphPath, Bundle parameters, HttpMethod method, GraphRequest.Callback callback)
    {
        GraphRequest request = new GraphRequest(AccessToken.getCurrentAccessToken(), sGraphPath, parameters, method, callback);
        request.setVersion (m_sAPIVersion);
        new GraphRequestAsyncTask(request).execute();
    }

    /**
     * The "data" array of a scores answer, or null on an error.
     */
    private JSONArray ScoresData (GraphResponse graphResponse)
    {
        // An SDK error and an answer with no JSON body both give null; a body without a data array
        // also gives null through optJSONArray.
        if (graphResponse.getError() != null || graphResponse.getJSONObject() == null)
        {
            return null;
        }
        return graphResponse.getJSONObject().optJSONArray("data");
    }

    /**
     * 0 both before any scores are read and when the list is empty.
     */
    public int GetNumOfScores ()
    {
        if (mScoresList == null)
            return 0;
        return mScoresList.size();
    }

    public String GetScoresID (int iIndex)
    {
        // The index points into the ascending-score list, not the rank; an out-of-range index or
        // an unloaded list gives null here and -1 from the value getters below.
        if (mScoresList != null && mScoresList.size() > iIndex && iIndex >= 0)
        {
            return mScoresList.get(iIndex).sID;
        }
        return null;
    }

    public int GetScoresValue (int iIndex)
    {
        if (mScoresList != null && mScoresList.size() > iIndex && iIndex >= 0)
        {
            return mScoresList.get(iIndex).iScore;
        }
        return -1;
    }
    
    public int GetScoresPosition (int iIndex)
    {
        if (mScoresList != null && mScoresList.size() > iIndex && iIndex >= 0)
        {
            return mScoresList.get(iIndex).iPosition;
        }
        
        return -1;
    }

    /**
     * The player's own entry returns the full profile name without truncation, while a friend's
     * name is cut to iMaxLength characters: "Alexandra" with 5 gives "Alexa", and "Bo" stays "Bo".
     * Null when the index is out of range or the ID is not in mFriendList.
     */
    public String GetScoresName (int iIndex, int iMaxLength)
    {
        if (mScoresList != null && mScoresList.size() > iIndex && iIndex >= 0)
        {
            CFacebookUser user = mScoresList.get(iIndex);
            if (user != null)
            {
                String sID = user.sID;
                
                // Reads the current profile and mFriendList without checking them for null, so
                // both must be loaded before this is called.
                if (sID.equals(Profile.getCurrentProfile().getId()))
                {
                    return GetFacebookName();
                }
                else
                {
                    for (int i=0; i<mFriendList.size(); ++i)
                    {
                        CFacebookUser currentUser = mFriendList.get(i);
                        if (sID.equals(currentUser.sID))
                        {
                            int iNameLength = iMaxLength;
                            
                            if (currentUser.sName.length() <= iMaxLength)
                            {
                                iNameLength = currentUser.sName.length();
                            }
                            
                            String sName = currentUser.sName.substring(0, iNameLength);
                            
                            return sName;
                        }
                    }
                }
            }
        }
        
        return null;
    }
    
    /**
     * Same lookup and truncation as GetScoresName, applied to the first name.
     */
    public String GetScoresFirstName (int iIndex, int iMaxLength)
    {
        if (mScoresList != null && mScoresList.size() > iIndex && iIndex >= 0)
        {
            CFacebookUser user = mScoresList.get(iIndex);
            if (user != null)
            {
                String sID = user.sID;

                if (sID.equals(Profile.getCurrentProfile().getId()))
                {
                    return GetFacebookFirstName();
                }
                else
                {
                    for (int i=0; i<mFriendList.size(); ++i)
                    {
                        CFacebookUser currentUser = mFriendList.get(i);
                        if (sID.equals(currentUser.sID))
                        {
                            int iNameLength = iMaxLength;

                            if (currentUser.sFirstName.length() <= iMaxLength)
                            {
                                iNameLength = currentUser.sFirstName.length();
                            }

                            String sName = currentUser.sFirstName.substring(0, iNameLength);

                            return sName;
                        }
                    }
                }
            }
        }

        return null;
    }

    public String GetFacebookName ()
    {
        Profile profile = Profile.getCurrentProfile();
        if (profile != null)
        {
            return profile.getName();
        }
        else
        {
            return null;
        }
    }

    public String GetFacebookFirstName ()
    {
        Profile profile = Profile.getCurrentProfile();
        if (profile != null)
        {
            return profile.getFirstName();
        }
        else
        {
            return null;
        }
    }

    public String GetFacebookLastName ()
    {
        Profile profile = Profile.getCurrentProfile();
        if (profile != null)
        {
            return profile.getLastName();
        }
        else
        {
            return null;
        }
    }
    
    /**
     * Gives an empty string rather than null when there is no token, which TryConfirmLogin tests
     * by length.
     */
    public String GetAccessToken ()
    {
        AccessToken oToken = AccessToken.getCurrentAccessToken();
        if (oToken != null)
        {
            String sToken = oToken.getToken();
            if (sToken != null)
            {
                return sToken;
            }
        }
        return "";
    }

    public String GetOurPictureURL ()
    {
        // Null both while the profile request is pending and when it gave an empty URL.
        if (msOurPictureURL != null && msOurPictureURL.isEmpty() == false)
        {
            return msOurPictureURL;
        }
        else
        {
            return null;
        }
    }

    public String GetFacebookID()
    {
        Profile profile = Profile.getCurrentProfile();
        if (profile != null)
        {
            return profile.getId();
        }
        else
        {
            return null;
        }
    }

    /**
     * Linear search by ID; -1 when the ID is absent or no list is loaded. ReadFriendScore uses it
     * to find the entry to replace.
     */
    public int GetScoreIndexFromID (String sID)
    {
        if (mScoresList != null)
        {
            for (int i=0; i<mScoresList.size(); ++i)
            {
                if (mScoresList.get(i).sID.equals(sID))
                {
                    return i;
                }
            }
        }
        
        return -1;
    }

    public int GetNumberOfFriends ()
    {
        if (mFriendList != null)
            return mFriendList.size();
        else
            return 0;
    }

    public String GetFriendID (int iIndex)
    {
        // Null when the list is not loaded or iIndex is at or past its end.
        if (mFriendList != null && iIndex < mFriendList.size())
        {
            return mFriendList.get(iIndex).sID;
        }
        return null;
    }

    /**
     * Unlike GetFriendID, these three getters check only that the list is loaded, so the caller
     * must keep the index in range.
     */
    public String GetFriendName (int iIndex)
    {
        if (mFriendList != null)
        {
            return mFriendList.get(iIndex).sName;
        }
        return null;
    }

    public String GetFriendFirstName (int iIndex)
    {
        if (mFriendList != null)
        {
            return mFriendList.get(iIndex).sFirstName;
        }
        return null;
    }

    public String GetFriendLastName (int iIndex)
    {
        if (mFriendList != null)
        {
            return mFriendList.get(iIndex).sLastName;
        }
        return null;
    }

    /**
     * An empty URL, which is what a friend gets when no picture was parsed, is returned as null.
     */
    public String GetFriendPictureURL (int iIndex)
    {
        if (mFriendList != null && iIndex < mFriendList.size())
        {
            CFacebookUser user = mFriendList.get(iIndex);
            if (user.sPictureURL.length() > 0)
            {
                return user.sPictureURL;
            }
        }
        return null;
    }

    /**
     * Returns the friend's index in mFriendList, which follows the service's order, not a score
     * rank; -1 when the friend is absent.
     */
    public int GetFriendPosition (String sID)
    {
        if(mFriendList != null)
        {
            for(int i = 0; i<mFriendList.size();++i)
            {
                CFacebookUser user = mFriendList.get(i);

                if(user.sID.equals(sID))
                {
                    return i;
                }
            }
        }
        return -1;
    }

    public String GetFriendPictureURLFromID (String sID)
    {
        // The player's own ID is answered from msOurPictureURL, which needs a current profile;
        // empty URLs count as none and give null.
        if (sID.equals(Profile.getCurrentProfile().getId()))
        {
            return GetOurPictureURL();
        }
        if (mFriendList != null)
        {
            for (int i=0; i<mFriendList.size(); ++i)
            {
                CFacebookUser user = mFriendList.get(i);

                if (sID.equals (user.sID))
                {
                    if (user.sPictureURL.length() > 0)
                    {
                        return user.sPictureURL;
                    }
                }
            }
        }

        return null;
    }

    public void onSaveInstanceState (Bundle outState)
    {

    }

    /**
     * LogFacebookEvent indexes this array with the enum's ordinal, so the entries must stay in the
     * same order as the EFacebookPredefinedEvent constants.
     */
    private String[] sFBEventNames =
            {
                    "fb_mobile_tutorial_completion",    // COMPLETE_TUTORIAL
                    "fb_mobile_level_achieved",         // LEVEL_ACHIEVED
                    "fb_mobile_spent_credits",          // SPENT_CREDITS
                    "fb_mobile_achievement_unlocked",    // ACHIEVEMENT_UNLOCKED
                    "fb_mobile_add_payment_info",
                    "fb_mobile_add_to_cart",
                    "fb_mobile_add_to_wishlist",
                    "fb_mobile_complete_registration",
                    "fb_mobile_initiated_checkout",
                    "fb_mobile_rate"
            };
}
