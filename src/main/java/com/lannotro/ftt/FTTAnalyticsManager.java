/*
 * Front for the app's analytics. It forwards Kinesis events and lifecycle calls to the Firehose
 * wrapper, and purchases to the Adjust tracker and the Facebook manager. Every Kinesis path is
 * skipped while mAWSKinesisFirehose is null. The logging, retry and pause paths call
 * CheckSubmitAWSEvents, which uses a static timestamp to limit their uploads to one per 30
 * seconds. Init passes the stream name down and starts Adjust.
 */
package com.lannotro.ftt;

import android.app.Activity;
import android.util.Log;

import java.sql.Timestamp;
import java.util.Date;

public class FTTAnalyticsManager
{
    protected Activity mActivity = null;
    protected FTTAWSKinesisFirehose mAWSKinesisFirehose = null;

    boolean m_bTesthook;

    String m_sDeviceAdvertisingID;
    String m_sDeviceID;

    private static int SECONDS_PER_SUBMIT = 30;

    /**
     * Static, so the 30-second window is shared by all instances; 0 means nothing has been
     * submitted yet.
     */
    private static long mLastSubmittedTimestamp = 0;


    public void EnableAdjust(boolean enable)
    {
        FTTAdjustTracker tracker = (FTTAdjustTracker)FTTGlobalApplication.GetAdjustTracker();
        if (tracker != null)
        {
            tracker.EnableAdjust(enable);
        }
    }


    /**
     * The stream name is passed to the Firehose wrapper before Adjust starts, since the wrapper
     * accepts no records without it.
     */
    public void Init(String sDeviceAdvertisingID, String sStreamName, String sAppToken, String sVerificationPassed, String sVerificationFailed, String sVerificationUnknown, String sVerificationNotVerified, String sVideoAdWatched, boolean bTesthook)
    {
        m_bTesthook = bTesthook;
        m_sDeviceAdvertisingID = FTTDeviceManager.sGAID;
        m_sDeviceID = FTTDeviceManager.sDeviceID;

        Log.d(this.getClass().getName(), "FTTAnalyticsManager Init()");

        if (mAWSKinesisFirehose != null)
            mAWSKinesisFirehose.SetStreamName(sStreamName);

        FTTAdjustTracker tracker = (FTTAdjustTracker)FTTGlobalApplication.GetAdjustTracker();

        if (tracker != null)
        {
            tracker.Init(sAppToken, sVerificationPassed, sVerificationFailed, sVerificationUnknown, sVerificationNotVerified, sVideoAdWatched, bTesthook);
        }
    }


    public FTTAnalyticsManager()
    {
    }


    /**
     * Submits only when more than 30 * 1000 = 30,000 ms have passed since the last submit. The
     * first call always submits because the stored timestamp starts at 0.
     */
    private void CheckSubmitAWSEvents()
    {
        Date date = new Date();
        Timestamp timestamp = new Timestamp(date.getTime());
        long nowTime = timestamp.getTime();

        if (nowTime - mLastSubmittedTimestamp > SECONDS_PER_SUBMIT * 1000L)
        {
            SubmitAWSEvents();
            // The time is stored after the upload is queued, not after it finishes, because
            // SubmitEvents only starts a background task.
            mLastSubmittedTimestamp = timestamp.getTime();
        }
    }


    /**
     * preEvent is an ordinal into EFacebookPredefinedEvent.values(); a value outside 0 to length-1
     * throws ArrayIndexOutOfBoundsException.
     */
    public void LogFacebookPredefinedEvent(int preEvent, String parameters, double value, String currency, String content)
    {
        FTTFacebookManager fbmgr = (FTTFacebookManager)FTTMainActivity.GetFacebookManager();
        fbmgr.LogFacebookEvent(EFacebookPredefinedEvent.values()[preEvent], parameters, value, currency, content);
    }


    public void LogKinesisEvent(String event)
    {
        if (mAWSKinesisFirehose != null)
        {
            mAWSKinesisFirehose.LogEvent(event);
            CheckSubmitAWSEvents();
        }
    }


    public void LogKinesisInstallSourceEvent(String tracker, String network, String campaign, String adid)
    {
        if (mAWSKinesisFirehose != null)
        {
            mAWSKinesisFirehose.LogKinesisInstallSourceEvent(tracker, network, campaign, adid);
        }
    }


    public void LogNegativeIAPRevenueEvent(String tracker, long revenue)
    {
        if (mAWSKinesisFirehose != null)
        {
            mAWSKinesisFirehose.LogNegativeIAPRevenueEvent(tracker, revenue);
        }
    }


    /**
     * Price and currency for the SKU come from FTTIAP. Adjust receives them only if a tracker
     * exists, while the Facebook manager always does.
     */
    public void LogPurchase(String sSKU)
    {
        FTTAdjustTracker tracker = (FTTAdjustTracker)FTTGlobalApplication.GetAdjustTracker();
        double fPriceDouble = FTTIAP.GetRevenueValue(sSKU);
        String fPriceCurrency = FTTIAP.GetCurrencyCode(sSKU);
        String sOrderID = "No order id";
        if (FTTIAP.GetStoredPurchase(sSKU) != null)
            sOrderID = FTTIAP.GetStoredPurchase(sSKU).getOrderId();

        if (tracker != null)
            tracker.LogPurchase(fPriceDouble, fPriceCurrency);

        FTTFacebookManager fbmgr = (FTTFacebookManager)FTTMainActivity.GetFacebookManager();
        fbmgr.LogPurchase(fPriceDouble, fPriceCurrency);
    }


    /**
     * Retries pending Firehose events, then applies the same 30-second submit throttle as
     * LogKinesisEvent.
     */
    public void RetryUnsentEvents()
    {
        if (mAWSKinesisFirehose != null)
        {
            mAWSKinesisFirehose.RetryUnsentEvents();
            CheckSubmitAWSEvents();
        }
    }


    public void SubmitAWSEvents()
    {
        if (mAWSKinesisFirehose != null)
            mAWSKinesisFirehose.SubmitEvents();
    }



    /**
     * Updates only this field; events built by the Firehose wrapper read FTTDeviceManager.sGAID
     * instead.
     */
    public void UpdateDeviceAdvertiserID(String sDeviceAdvertisingID)
    {
        m_sDeviceAdvertisingID = sDeviceAdvertisingID;
    }


    public void onCreate()
    {
        if (mAWSKinesisFirehose != null)
            mAWSKinesisFirehose.onCreate();
    }

    public void onStart()
    {
        if (mAWSKinesisFirehose != null)
            mAWSKinesisFirehose.onStart();
    }

    /**
     * Gives queued records a throttled chance to upload as the app goes to the background, then
     * forwards the pause.
     */
    public void onPause()
    {
        if (mAWSKinesisFirehose != null)
        {
            CheckSubmitAWSEvents();
            mAWSKinesisFirehose.onPause();
        }
    }

    public void onResume()
    {
        if (mAWSKinesisFirehose != null)
            mAWSKinesisFirehose.onResume();
    }

    public void onStop()
    {
        if (mAWSKinesisFirehose != null)
            mAWSKinesisFirehose.onStop();
    }


}
