/*
 * Wires the Adjust SDK and its purchase-verification add-on into the app and relays results to the
 * native layer and to Kinesis. Init configures Adjust once with the app token and event tokens,
 * hooks attribution changes and activity resume/pause, and starts the purchase SDK; the other
 * methods assume it has run. ValidatePurchase hands a stored purchase to Adjust. Its asynchronous
 * result arrives in onVerificationFinished on the most recently constructed instance, which calls
 * into native code and tracks the matching token event. The static mbUseAdjust gates only purchase
 * validation.
 */
package com.lannotro.ftt;

import android.app.Activity;
import android.app.Application;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.LogLevel;
import com.adjust.sdk.OnAttributionChangedListener;
import com.adjust.sdk.purchase.ADJPConfig;
import com.adjust.sdk.purchase.ADJPLogLevel;
import com.adjust.sdk.purchase.ADJPVerificationInfo;
import com.adjust.sdk.purchase.ADJPVerificationState;
import com.adjust.sdk.purchase.AdjustPurchase;
import com.adjust.sdk.purchase.OnADJPVerificationFinished;
import com.lannotro.util.FTTPurchase;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

public class FTTAdjustTracker implements OnADJPVerificationFinished
{
    private static final String LOG_TAG = "Adjust";
    protected String m_sAppToken = null;
    protected String m_sVerificationPassedToken = null;
    protected String m_sVerificationFailedToken = null;
    protected String m_sVerificationUnknownToken = null;
    protected String m_sVerificationNotVerifiedToken = null;
    protected String m_sVideoAdWatchedToken = null;
    protected boolean m_bAdjustVerificationPassed = false;
    protected Application mGlobalApp = null;
    /**
     * Static, so the switch is shared by all instances. When it is false, ValidatePurchase reports
     * failure at once without contacting Adjust.
     */
    public static boolean mbUseAdjust = false;
    /**
     * Set by each constructor call and passed as the verification listener, so the latest instance
     * receives every verification result.
     */
    private static FTTAdjustTracker mThis = null;

    public FTTAdjustTracker(Application globalApp)
    {
        mGlobalApp = globalApp;
        mThis = this;
    }

    public void EnableAdjust(boolean enable)
    {
        mbUseAdjust = enable;
    }


    /**
     * Stores the event tokens, then starts Adjust. The sandbox environment and verbose logging are
     * chosen when bTesthook is true, and production otherwise. FTTMainActivity.mThis must already
     * exist, because its launch intent is read for a deep link.
     */
    public void Init(String sAppToken, String sVerificationPassedToken, String sVerificationFailedToken, String sVerificationUnknownToken, String sVerificationNotVerifiedToken, String sVideoAdWatchedToken, boolean bTesthook)
    {
        m_sAppToken = sAppToken;
        m_sVerificationPassedToken = sVerificationPassedToken;
        m_sVerificationFailedToken = sVerificationFailedToken;
        m_sVerificationUnknownToken = sVerificationUnknownToken;
        m_sVerificationNotVerifiedToken = sVerificationNotVerifiedToken;
        m_sVideoAdWatchedToken = sVideoAdWatchedToken;

        // Add Google Analytics Client ID to Adjust as a session partner parameter
        Tracker tracker = GoogleAnalytics.getInstance(mGlobalApp).newTracker(0);
        String cid = tracker.get("&cid");
        Adjust.addSessionPartnerParameter("cid", cid);

        String environment = bTesthook ? AdjustConfig.ENVIRONMENT_SANDBOX : AdjustConfig.ENVIRONMENT_PRODUCTION;
        AdjustConfig config = new AdjustConfig(mGlobalApp, m_sAppToken, environment);

        if (bTesthook)
        {
            config.setLogLevel(LogLevel.VERBOSE);
        }

        // Fires when Adjust reports a new or changed attribution. The four fields become Kinesis
        // attributes 0 to 3 (tracker, network, campaign, adid), while the native side receives
        // only the tracker name and campaign.
        config.setOnAttributionChangedListener(new OnAttributionChangedListener() {
            @Override
            public void onAttributionChanged(AdjustAttribution attribution)
            {
                // Send install source attribution data to Kinesis and to the native side
                FTTAnalyticsManager analyticsManager = (FTTAnalyticsManager)FTTMainActivity.GetAnalyticsManager();
                analyticsManager.LogKinesisInstallSourceEvent(attribution.trackerName, attribution.network, attribution.campaign, attribution.adid );

                FTTJNI.InstallSourceCB(attribution.trackerName, attribution.campaign);
            }
        });


        Adjust.onCreate(config);
        // Forwards each activity's resume and pause to Adjust, so its session tracking follows the
        // app's foreground state.
        mGlobalApp.registerActivityLifecycleCallbacks(new AdjustLifecycleCallbacks());

        // The main activity's launch URI, which may be null, is handed to Adjust for deep-link
        // attribution.
        Uri adjustDeeplink = FTTMainActivity.mThis.getIntent().getData();
        Adjust.appWillOpenUrl(adjustDeeplink);


        // start purchase SDK
        ADJPConfig purchaseConfig = new ADJPConfig(m_sAppToken, environment);
        // The purchase SDK logs verbosely in every environment, unlike the main SDK above, which
        // does so only when bTesthook is set.
        purchaseConfig.setLogLevel(ADJPLogLevel.VERBOSE);
        AdjustPurchase.init(purchaseConfig);
    }


    /**
     * Tracks revenue under the verification-passed event token, using the revenue and currency
     * given by the caller.
     */
    public void LogPurchase(double revenue, String currency)
    {
        AdjustEvent event = new AdjustEvent(m_sVerificationPassedToken);
        event.setRevenue(revenue, currency);
        Adjust.trackEvent(event);
    }


    public void TrackEvent(String sEventTrackedToken)
    {
        AdjustEvent event = new AdjustEvent(sEventTrackedToken);
        Adjust.trackEvent(event);
    }


    /**
     * Both paths end in a native callback. With Adjust disabled, failure is reported right away.
     * Otherwise the purchase's SKU, token and developer payload go to Adjust, and the answer
     * arrives later in onVerificationFinished. The SKU must have a purchase known to FTTIAP.
     */
    public void ValidatePurchase(String sSKU)
    {
        if (!mbUseAdjust)
        {
            FTTJNI.AdjustVerificationFailed();
            return;
        }

        FTTPurchase ftpPurchase = FTTIAP.GetPurchase(sSKU);
        AdjustPurchase.verifyPurchase(ftpPurchase.getSku(), ftpPurchase.getToken(), ftpPurchase.getDeveloperPayload(), mThis);
    }


    @Override
    public void onVerificationFinished(ADJPVerificationInfo verificationInfo)
    {
        Log.d(LOG_TAG, "Validation state = " + verificationInfo.getVerificationState().toString());
        Log.d(LOG_TAG, "Message = " + verificationInfo.getMessage());
        Log.d(LOG_TAG, "Status code = " + verificationInfo.getStatusCode().toString());

        // The flag is reset first so it reflects only the latest result. Passed sets the flag and
        // notifies native success without tracking an event. Failed notifies native failure and
        // tracks the failed token. Unknown and NotVerified only track their tokens, so native code
        // gets no callback for them. NotVerified tracks only when its token is non-empty.
        m_bAdjustVerificationPassed = false;
        ADJPVerificationState verificationState = verificationInfo.getVerificationState();

        if (verificationState == ADJPVerificationState.ADJPVerificationStatePassed)
        {
            m_bAdjustVerificationPassed = true;
            FTTJNI.AdjustVerificationSucceeded();
        }
        else if (verificationState == ADJPVerificationState.ADJPVerificationStateFailed)
        {
            FTTJNI.AdjustVerificationFailed();
            Adjust.trackEvent(new AdjustEvent(m_sVerificationFailedToken));
        }
        else if (verificationState == ADJPVerificationState.ADJPVerificationStateUnknown)
        {
            Adjust.trackEvent(new AdjustEvent(m_sVerificationUnknownToken));
        }
        else if (verificationState == ADJPVerificationState.ADJPVerificationStateNotVerified)
        {
            if (m_sVerificationNotVerifiedToken != null && m_sVerificationNotVerifiedToken.length() > 0)
                Adjust.trackEvent(new AdjustEvent(m_sVerificationNotVerifiedToken));
        }
    }


    /**
     * Only resume and pause are passed on to Adjust; the other callbacks are left empty.
     */
    private static final class AdjustLifecycleCallbacks implements Application.ActivityLifecycleCallbacks
    {

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState)
        {
        }


        @Override
        public void onActivityStarted(Activity activity)
        {
        }


        @Override
        public void onActivityResumed(Activity activity)
        {
            Adjust.onResume();
        }


        @Override
        public void onActivityPaused(Activity activity)
        {
            Adjust.onPause();
        }


        @Override
        public void onActivityStopped(Activity activity)
        {
        }


        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState)
        {
        }


        @Override
        public void onActivityDestroyed(Activity activity)
        {
        }
    }


}
