/*
 * Builds analytics events as JSON, stores them in a local Kinesis Firehose recorder, and uploads
 * them in the background. onCreate must run first to create the recorder in the app cache
 * directory, and SetStreamName must be called before any record is accepted; until both are done
 * SaveRecord refuses every event. Event builders go through CreateEvent, which pulls session,
 * install source, device and user metrics from the native layer and returns null if metrics are
 * not ready. SaveRecord writes the pretty-printed JSON, remembers its hash in eventsList to skip
 * repeats, and starts a SubmitEventsTask, whose success clears that hash list.
 */
package com.lannotro.ftt;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import com.amazonaws.AmazonClientException;
import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.mobileconnectors.kinesis.kinesisrecorder.KinesisFirehoseRecorder;
import com.amazonaws.regions.Regions;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FTTAWSKinesisFirehose
{
    protected static final String LOG_TAG = "FTTAWSKinesisFirehose";
    protected Activity mActivity = null;
    protected String mStreamName = null;    

    KinesisFirehoseRecorder mFirehoseRecorder = null;

    /**
     * Hash codes of records saved since the last successful upload. SaveRecord refuses a record
     * whose string hash is already here. SubmitEventsTask empties the list only after
     * submitAllRecords returns without an exception.
     */
    protected List<Integer> eventsList = new ArrayList<Integer>();


    /**
     * An event to rebuild later, holding its type name and the timestamp to stamp it with, so a
     * retried event keeps its original time instead of the current server time.
     */
    private class CUnsentEvent
    {
        String  sName;
        long    lTimestamp;
    }

    /**
     * Pending events for RetryUnsentEvents; an entry leaves this list only once its rebuilt record
     * has been saved.
     */
    protected List<CUnsentEvent> unsentEvents = new ArrayList<CUnsentEvent>();

    /**
     * Assembles one event object with event_type, event_timestamp, and nested application,
     * attributes, metrics and device objects. Returns null when any user metric is not ready or a
     * JSONException occurs, and every caller treats null as "skip this event". A non-zero
     * overrideTimestamp replaces the server time, so passing 0 means "now".
     */
    private JSONObject CreateEvent(String eventType, String s1, String s2, String s3, String s4, long overrideTimestamp)
    {
        JSONObject eventJSON = new JSONObject();
        try {
            eventJSON.put("event_type", eventType);

            long timestamp = FTTJNI.GetServerTimeMillseconds();
            if (overrideTimestamp != 0)
                timestamp = overrideTimestamp;

            eventJSON.put("event_timestamp", timestamp);

            String sessionID = FTTJNI.GetSessionID();
            String trackerName = FTTJNI.GetInstallSourceTracker();
            String campaignName = FTTJNI.GetInstallSourceCampaign();
            long   installTimestamp = FTTJNI.GetInstallTimestamp();

            JSONObject applicationJSON = new JSONObject();

            FTTMainActivity.IsTesthook();

            // The package name gets a suffix so rooted and off-store installs can be told apart.
            // Rooted devices get _jb whatever their store status, other off-store builds get _ns,
            // and store builds send the plain name.
            if (FTTRootUtil.DeviceRooted())
            {
                applicationJSON.put("package_name", FTTMainActivity.GetPackageName() + "_jb");
            }
            else
            {
                // Submit different package name from Google Play Store version
                if (!FTTDeviceManager.IsStoreVersion())
                    applicationJSON.put("package_name", FTTMainActivity.GetPackageName() + "_ns");
                else
                    applicationJSON.put("package_name", FTTMainActivity.GetPackageName());
            }

            applicationJSON.put("title", FTTMainActivity.GetApplicationName());
            applicationJSON.put("version_name", FTTMainActivity.GetVersionNumber());
            applicationJSON.put("version_code", FTTMainActivity.GetVersionCode());
            eventJSON.put("application", applicationJSON);

            JSONObject attributesJSON = new JSONObject();
            attributesJSON.put("device_advertising_id", FTTDeviceManager.sGAID);
            attributesJSON.put("device_id", FTTDeviceManager.sDeviceID);
            attributesJSON.put("session_id", sessionID);
            attributesJSON.put("install_source", trackerName);
            attributesJSON.put("install_campaign", campaignName);

            // Only non-empty extras become attributes, numbered by argument position with no gap
            // filling. For example, s1 = "x" and s2 = "" yields event_attribute0 only, and
            // event_attribute1 is absent.
            if (s1 != null && !s1.isEmpty())
                attributesJSON.put("event_attribute0", s1);

            if (s2 != null && !s2.isEmpty())
                attributesJSON.put("event_attribute1", s2);

            if (s3 != null && !s3.isEmpty())
                attributesJSON.put("event_attribute2", s3);

            if (s4 != null && !s4.isEmpty())
                attributesJSON.put("event_attribute3", s4);

            eventJSON.put("attributes", attributesJSON);

            double userProgress;
            double userGroup;
            double userType;
            double userID;
            boolean bMetricsAreValid = true;

            // Each native callback returns -1.0 to mean "not available yet". The flag is ANDed, so
            // a single -1.0 among the four drops the whole event. For example, progress 5, group
            // 2, type 1 and id -1 gives false, and CreateEvent returns null.
            userProgress = FTTJNI.AnalyticsUserProgressCB();
            bMetricsAreValid &= (userProgress != -1.0);

            userGroup = FTTJNI.AnalyticsUserGroupCB();
            bMetricsAreValid &= (userGroup != -1.0);

            userType = FTTJNI.AnalyticsUserTypeCB();
            bMetricsAreValid &= (userType != -1.0);

            userID = FTTJNI.AnalyticsUserIDCB();
            bMetricsAreValid &= (userID != -1.0);

            if (bMetricsAreValid)
            {
                JSONObject metricsJSON = new JSONObject();
                metricsJSON.put("user_progress", userProgress);
                metricsJSON.put("user_group", userGroup);
                metricsJSON.put("user_type", userType);
                metricsJSON.put("user_id", userID);
                metricsJSON.put("install_timestamp", installTimestamp);
                eventJSON.put("metrics", metricsJSON);
            }
            else
            {
                // Metrics not yet available, don't create the event
                return null;
            }

            JSONObject deviceJSON = new JSONObject();
            deviceJSON.put("make", android.os.Build.MANUFACTURER);
            deviceJSON.put("model", android.os.Build.MODEL);

            JSONObject localeJSON = new JSONObject();
            localeJSON.put("code", FTTDeviceManager.GetDefaultLanguageISO3());
            localeJSON.put("language", FTTDeviceManager.GetLanguage());
            localeJSON.put("country", FTTDeviceManager.GetCountryCode());

            deviceJSON.put("locale", localeJSON);

            JSONObject platformJSON = new JSONObject();
            platformJSON.put("name", "ANDROID");
            platformJSON.put("version", android.os.Build.VERSION.SDK_INT);

            deviceJSON.put("platform", platformJSON);
            eventJSON.put("device", deviceJSON);
        }
        catch (JSONException e)
        {
            android.util.Log.e(LOG_TAG, "JSONException in CreateEvent event" + e);
            return null;
        }

        return eventJSON;
    }


    /**
     * Returns true only when the recorder accepted the record. Duplicates, a missing stream name
     * or recorder, and recorder exceptions all return false without recording the hash. Each
     * successful save immediately starts a background submit.
     */
    private boolean SaveRecord(String event)
    {

        if (eventsList.contains(event.hashCode()) == true)
            return false;   // don't save event if it already exists

        if (mStreamName == null || mFirehoseRecorder == null)
            return false;       // can't save events until stream name has been set and firehose recorder has been created without error

        try
        {
            mFirehoseRecorder.saveRecord(event, mStreamName);
            // The hash is recorded only after saveRecord succeeds, so a record that threw can be
            // saved again later.
            eventsList.add(event.hashCode());
        }
        catch (AmazonClientException ace)
        {
            Log.e(LOG_TAG, "AmazonClientException" + ace);
            return false;
        }

        SubmitEvents();
        return true;
    }


    /**
     * Takes an already-formatted event string and passes it straight to SaveRecord; whether it was
     * accepted is not reported to the caller.
     */
    public void LogEvent(String event)
    {
        if (mFirehoseRecorder != null)
            SaveRecord(event);
    }


    public void LogKinesisInstallSourceEvent(String trackerName, String network, String campaignName, String adgroupName)
    {
        // Maps attribution fields to attributes by position: tracker name to event_attribute0,
        // network to 1, campaign to 2 and the fourth argument to 3.
        JSONObject eventJSON = CreateEvent("INSTALL_SOURCE", trackerName, network, campaignName, adgroupName, 0);

        if (eventJSON != null)
        {
            try
            {
                // toString(4) indents with four spaces, so both the stored record and its dedupe
                // hash are based on the pretty-printed text.
                SaveRecord(eventJSON.toString(4));
            } catch (JSONException e) {
                Log.e(LOG_TAG, "JSONException" + e);
            }
        }
    }


    public void LogNegativeIAPRevenueEvent(String tracker, long revenue)
    {
        // Revenue is sent as text in event_attribute0; the empty strings keep the other three
        // attributes out of the event.
        JSONObject eventJSON = CreateEvent("NEGATIVE_IAP_FOUND", String.valueOf(revenue), "", "", "", 0);

        if (eventJSON != null)
        {
            try
            {
                SaveRecord(eventJSON.toString(4));
            } catch (JSONException e) {
                Log.e(LOG_TAG, "JSONException" + e);
            }
        }
    }


    /**
     * Rebuilds each pending event with no extra attributes and its stored timestamp, then saves
     * it. Entries whose event can't be built yet, because metrics are missing, or whose save fails
     * stay in the list for a later call. Saved entries are removed through the iterator, which
     * allows deleting while looping without a ConcurrentModificationException.
     */
    public void RetryUnsentEvents()
    {
        Iterator<CUnsentEvent> it = unsentEvents.iterator();
        if (it.hasNext() == false) return;

        CUnsentEvent currentEvent;

        while(it.hasNext())
        {
            currentEvent = it.next();
            JSONObject eventJSON = CreateEvent(currentEvent.sName, null, null, null, null, currentEvent.lTimestamp);

            if (eventJSON != null)
            {
                try
                {
                    boolean bSavedEventSuccessfully = SaveRecord(eventJSON.toString(4));
                    if (bSavedEventSuccessfully)
                    {
                        // target event successfully saved, remove it from the unsentEvents list and get next event
                        it.remove();
                    }
                } catch (JSONException e) {
                    Log.e(LOG_TAG, "JSONException" + e);
                }
            }
        }

        // One more submit after the loop, in addition to the one each successful SaveRecord
        // starts.
        SubmitEvents();
    }


    public FTTAWSKinesisFirehose()
    {
    }


    /**
     * Must be set before SaveRecord will accept anything; while the name is null, every save is
     * refused.
     */
    public void SetStreamName(String streamName)
    {
        mStreamName = streamName;
    }

    /**
     * Starts a new AsyncTask per call. Does nothing while the recorder is null, for example when
     * onCreate failed or has not run.
     */
    public void SubmitEvents()
    {
        if (mFirehoseRecorder != null) {
            SubmitEventsTask submitTask = new SubmitEventsTask(this);
            submitTask.execute();
        }
    }

    /**
     * Creates the recorder, which keeps records on disk in the app cache directory until they are
     * submitted. Credentials come from a Cognito caching provider in US_EAST_1, while records go
     * to Firehose in EU_WEST_1. Uses mActivity's application context, so mActivity must be set
     * before this runs. On AmazonClientException the recorder stays null, and every later save and
     * submit is skipped.
     */
    public void onCreate()
    {
        Regions myRegion = Regions.EU_WEST_1;

        File myDirectory = null;
        CognitoCachingCredentialsProvider credentialsProvider = null;

        myDirectory = mActivity.getApplicationContext().getCacheDir();

        credentialsProvider = new CognitoCachingCredentialsProvider(
            mActivity.getApplicationContext(),
            "YOUR_COGNITO_IDENTITY_POOL_ID",
            Regions.US_EAST_1                                    // Region
        );

        try
        {
            mFirehoseRecorder = new KinesisFirehoseRecorder(
                myDirectory,
                myRegion,
                credentialsProvider
            );
        }
        catch (AmazonClientException ace)
        {
            Log.e(LOG_TAG, "AmazonClientException " + ace);
            mFirehoseRecorder = null;
        }

    }

    /**
     * Asks the native layer to set a session ID, which CreateEvent then reads into each event's
     * session_id.
     */
    public void onStart()
    {
        FTTJNI.SetSessionID();
    }

    public void onPause()
    {
    }

    public void onResume()
    {
    }

    public void onStop()
    {
    }


    /**
     * Static and holding only a weak reference, so a pending upload does not keep the owning
     * object alive. doInBackground runs the network upload off the main thread. onPostExecute runs
     * on the main thread and clears eventsList only when the upload threw no
     * AmazonClientException, so the duplicate filter resets only after the saved records were
     * sent.
     */
    private static class SubmitEventsTask extends AsyncTask<Void, Void, Boolean>
    {
        private WeakReference<FTTAWSKinesisFirehose> kinesisFirehoseWeakReference;

        SubmitEventsTask(FTTAWSKinesisFirehose kf) {
            kinesisFirehoseWeakReference = new WeakReference<FTTAWSKinesisFirehose>(kf);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                kinesisFirehoseWeakReference.get().mFirehoseRecorder.submitAllRecords();
            }
            catch (AmazonClientException ace)
            {
                Log.e(LOG_TAG, "AmazonClientException ace = "  + ace);
                return false;
            }

            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {

            if (result)
            {
                // Clear event list only if submission succeeded

                (kinesisFirehoseWeakReference.get()).eventsList.clear();
                Log.d(LOG_TAG, "SubmitEvents() onPostExecute() success");
            }

        }

    }


}
