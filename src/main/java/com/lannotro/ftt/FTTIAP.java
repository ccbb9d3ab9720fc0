/*
 * Static in-app purchase layer that serves either the Amazon store, through PurchasingService and
 * the Amazon manager, or the Google billing helper, chosen on each call by
 * FTTMainActivity.GetIsAmazon(). Callers give it the activity, public key and SKU list, then call
 * Init to fetch product data. Asynchronous listeners fill the shared mInventory and report
 * progress only by setting eStatus, which callers poll with GetStatus or GetStatusValue. Buy,
 * Consume and the price and purchase getters all read that one inventory. SetActivity, then
 * SetPublicKeyAndSkuCount with AddSku, must run before Init, and OnCreate must run before
 * SkuEnabled or an Amazon Consume.
 */
package com.lannotro.ftt;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.amazon.device.iap.PurchasingService;
import com.lannotro.util.FTTAmazonIAPListener;
import com.lannotro.util.FTTAmazonIAPManager;
import com.lannotro.util.FTTIabHelper;
import com.lannotro.util.FTTIabResult;
import com.lannotro.util.FTTInventory;
import com.lannotro.util.FTTPurchase;
import com.lannotro.util.FTTSkuDetails;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

public class FTTIAP {

    /**
     * Progress values that callers poll. Ordinals cross as plain ints through GetStatusValue and
     * SetStatusValue (EAIAP_NONE 0 up to EAIAP_CONSUME_SUCCESS 10), so reordering members changes
     * those numbers. EAIAP_COUNT, ordinal 11, is a bound and not a state.
     */
    public enum EAndroidIAPState {
        EAIAP_NONE(),
        EAIAP_PRODUCTREQUEST(),
        EAIAP_PRODUCTREQUEST_FAILED(),
        EAIAP_PRODUCTREQUEST_SUCCESS(),
        EAIAP_PURCHASE(),
        EAIAP_PURCHASE_SUCCESS(),
        EAIAP_PURCHASE_FAILED(),
        EAIAP_PURCHASE_CANCELLED(),
        EAIAP_CONSUME(),
        EAIAP_CONSUME_FAILED(),
        EAIAP_CONSUME_SUCCESS(),
        EAIAP_COUNT()
    }

    /**
     * Not used as a status here; the only member this class reads is EIAP_STATE_COUNT, whose
     * ordinal 14 GetIAPStatusCount returns.
     */
    public enum EIAPState {
        EIAP_STATE_UNINITIALISED(),
        EIAP_STATE_INITIALISED(),
        EIAP_STATE_READY(),
        EIAP_STATE_READY2(),
        EIAP_STATE_PURCHASE_INPROGRESS(),
        EIAP_STATE_PURCHASE_REFRESHINVENTORY(),
        EIAP_STATE_PURCHASE_COMPLETE(),
        EIAP_STATE_PURCHASE_FAILED(),
        EIAP_STATE_VALIDATION(),
        EIAP_STATE_CONSUME_COMPLETE(),
        EIAP_STATE_CONSUME_INPROGRESS(),
        EIAP_STATE_CONSUME_FAILED(),
        EIAP_STATE_PURCHASE_REFRESHINVENTORYPROGRESS(),
        EIAP_STATE_INVENTORYFAIL(),
        EIAP_STATE_COUNT()
    }

    public static boolean ms_bServerValidating = false;

    /**
     * Logs the message at debug level under TAG; ctx is not used.
     */
    public static void temp(Context ctx, String message) {
        Log.d(TAG, message);
    }
    // Variable used for adding debugging output

    static boolean mbDebug = false;
    // variable used for keeping track of status

    static EAndroidIAPState eStatus = EAndroidIAPState.EAIAP_NONE;

    /**
     * Set by DisableAllPurchases and never cleared in this class; callers read it through
     * AllPurchasesDisabled.
     */
    static boolean mbAllPurchasesDisabled = false;

    /**
     * Every status change in this class goes through here and is logged with its old and new
     * value, which gives a trace of the purchase flow in logcat.
     */
    public static void SetStatus(EAndroidIAPState status)
    {
        Log.d( TAG, "SetStatus: from " + eStatus + " to " + status );
        eStatus = status;
    }

    public static EAndroidIAPState GetStatus()
    {
        return eStatus;
    }

    public static String GetStatusString()
    {
        return eStatus.toString();
    }

    /**
     * Maps a state name back to its value by comparing it with each name below EAIAP_COUNT, so
     * "EAIAP_CONSUME" selects ordinal 8. "EAIAP_COUNT", a name in the wrong case or an unknown
     * name leaves the status unchanged and only logs an error; a null status throws.
     */
    public static void SetStatusString(String status)
    {
        int nCount = EAndroidIAPState.EAIAP_COUNT.ordinal();
        for ( int index = 0; index < nCount; ++index ) {
            EAndroidIAPState effectStatus = EAndroidIAPState.values()[ index ];
            if ( status.equals( effectStatus.toString() ) ) {
                SetStatus( effectStatus );
                return;
            }
        }
        
        android.util.Log.e( TAG, "Set Status to: " + status + "Unhandled in FTTIAP" );
    }
    
    public static int GetStatusValue() {
        return eStatus.ordinal();
    }
    
    /**
     * Inverse of GetStatusValue: 5 gives EAIAP_PURCHASE_SUCCESS and 11 gives EAIAP_COUNT, while
     * anything below 0 or above 11 throws ArrayIndexOutOfBoundsException.
     */
    public static void SetStatusValue(int status) {
        SetStatus(EAndroidIAPState.values()[status]);
    }
    
    public static int GetIAPStatusCount() { return EIAPState.EIAP_STATE_COUNT.ordinal(); }

    public static void ResetStatus()
    {
        SetStatus( EAndroidIAPState.EAIAP_NONE );
    }

    public static void DisableAllPurchases()
    {
        mbAllPurchasesDisabled = true;
    }
    
    /**
     * Keeps the caller's set object itself, so later changes to that set change what SkuEnabled
     * reports. SkuEnabled needs this call to have been made first.
     */
    public static void DisablePurchaseForSkus(Set<String> skus)
    {
        mUnavailableSkus = skus;       
    }

    /**
     * Created by Init on the Google path and nulled by Exit. While it is null, Buy on Google
     * fails, and QueryInventoryAsync, HandleActivityResult and GetPublicKey do nothing.
     */
    static FTTIabHelper mHelper;
    /**
     * Created by OnCreate only on Amazon; Consume on Amazon and SkuEnabled dereference it.
     */
    static FTTAmazonIAPManager mAmazonIAPManager;
    
    static FTTMainActivity mActivity;

    static Context mContext;
    // (arbitrary) request code for the purchase flow
    static final int RC_REQUEST = 10001;

    static String base64EncodedPublicKey;
    static List<String> mSkuInfo;

    /**
     * Held as a Set because PurchasingService.getProductData takes one; it stays null until
     * SetPublicKeyAndSkuCount runs on Amazon.
     */
    static Set<String> mAmazonSkuInfo = null;
    static Set<String> mUnavailableSkus;
    
    public static void SetServerValidating( boolean bValidating )
    {
        ms_bServerValidating = bValidating;
    }

    /**
     * count only sets the initial capacity, and the collections still grow past it. mSkuInfo is
     * created on every platform and mAmazonSkuInfo only on Amazon, and each replaces any earlier
     * collection, so SKUs added before are dropped.
     */
    public static void SetPublicKeyAndSkuCount( String publicKey, int count )
    {
        base64EncodedPublicKey = publicKey;
        mSkuInfo = new ArrayList< String >( count );
        if ( FTTMainActivity.GetIsAmazon() ) {
            mAmazonSkuInfo = new HashSet< String >( count );
        } else {
            mSkuInfo = new ArrayList< String >( count );
        }
    }

    /**
     * Adds to the collection of the current platform, so the platform flag must be the same here
     * as in SetPublicKeyAndSkuCount. On Amazon a duplicate SKU is stored once; on Google it is
     * kept twice.
     */
    public static void AddSku( String sku )
    {        
        if ( FTTMainActivity.GetIsAmazon() ) {
            mAmazonSkuInfo.add( sku );
        } else{
            mSkuInfo.add( sku );
        }
    }

    /**
     * Empties both SKU collections but keeps the objects, so AddSku can refill them without
     * another SetPublicKeyAndSkuCount. mInventory, the helper and the status are left as they are.
     */
    public static void DeinitialiseAndLookLikeWeNeverStarted()
    {
        mSkuInfo.clear();
        mAmazonSkuInfo.clear();
    }

    /**
     * Amazon only: details are pushed in one at a time instead of arriving with an inventory
     * query, so the inventory is created on first use. On Google this does nothing, because
     * details come with the queried inventory.
     */
    public static void AddSkuDetails( FTTSkuDetails details )        
    {
        if ( FTTMainActivity.GetIsAmazon() ) {
            if ( mInventory == null ) {
                mInventory = new FTTInventory();
            }
            mInventory.addSkuDetails( details );
        }
    }

    /**
     * Amazon-only lookup by SKU, status and order id. It returns null on Google, or before any
     * Amazon detail or purchase has created the inventory.
     */
    public static FTTPurchase GetPurchaseRecord(String sku, String status, String orderId)
    {
        if ( FTTMainActivity.GetIsAmazon() ) {
            if ( mInventory != null ) {
                return mInventory.getPurchase( sku, status, orderId );
            }
        }
        return null;
    }

    public static void AddPurchase( FTTPurchase purchase )
    {
        if (FTTMainActivity.GetIsAmazon()) {
            if (mInventory == null) {
                mInventory = new FTTInventory();
            }

            mInventory.addPurchase(purchase);
        }
    }

    /**
     * Returns false without changing anything on Google or when no inventory exists; otherwise it
     * returns the inventory's own result.
     */
    public static boolean UpdatePurchaseStatus(String sku, String status, String orderId, FTTPurchase.PurchaseStatus purchaseStatus )
    {
        if ( FTTMainActivity.GetIsAmazon() ) {
            if ( mInventory != null ) {
                return mInventory.updatePurchaseStatus( sku, status, orderId, purchaseStatus );
            }
        }
        return false;
    }

    /**
     * Returns the stored SKU string that equals temp, or null when that SKU is not registered or
     * the platform is Google.
     */
    public static String GetSku( String temp )
    {
        if ( FTTMainActivity.GetIsAmazon() ) {
            for ( String itemSku : mAmazonSkuInfo ) {
                if ( itemSku.equals( temp ) ) {
                    return itemSku;
                }
            }
        }
        return null;
    }

    /**
     * All price getters read the same details, but each has its own fallback when details are
     * missing: null here and in GetCurrencyCode, -1 from GetPriceAmountMicros, 0 from
     * GetPriceMicros and 0.0 from GetRevenueValue. Callers must test for the right one.
     */
    public static String GetPrice( String sku )
    {
        FTTSkuDetails details = GetSkuDetails( sku );
        if ( details != null ) {
            android.util.Log.d( TAG, "GetPrice: " + details.getPrice() );
            return details.getPrice();
        } else {
            return null;
        }
    }

    /**
     * The -1 fallback lets a caller tell a missing SKU apart from a zero amount.
     */
    public static long GetPriceAmountMicros( String sku )
    {
        FTTSkuDetails details = GetSkuDetails( sku );
        if ( details != null ) {
            android.util.Log.d( TAG, "GetPriceAmountMicros: " + details.getPriceAmountMicros() );
            return details.getPriceAmountMicros();
        } else {
            return -1;
        }
    }
    
    public static String GetCurrencyCode( String sku )
    {
        FTTSkuDetails details = GetSkuDetails( sku );
        if ( details != null ) {
            android.util.Log.d( TAG, "GetCurrency: " + details.getCurrencyCode() );
            return details.getCurrencyCode();
        } else {
            return null;
        }
    }

    /**
     * Copies the static field into a local, so the null test and the lookup use the same reference
     * even if a listener replaces mInventory in between.
     */
    public static FTTSkuDetails GetSkuDetails( String sku )
    {
        FTTInventory mInventory = FTTIAP.mInventory;
        if(mInventory == null)
            return null;
        return mInventory.getSkuDetails( sku );
    }
    
    public static double GetRevenueValue( String sku )
    {
        FTTSkuDetails details = GetSkuDetails( sku );
        if ( details != null ) {
            android.util.Log.d( TAG, "GetPriceAmountMicros: " + details.getRevenueValue() );
            return details.getRevenueValue();
        } else {
            return 0.0;
        }
    }
    
    /**
     * Returns the same value as GetPriceAmountMicros but falls back to 0. The log line shows the
     * formatted price, not the micros.
     */
    public static long GetPriceMicros( String sku )
    {
        FTTSkuDetails details = GetSkuDetails( sku );
        if ( details != null ) {
            android.util.Log.d( TAG, "GetPriceMicros: " + details.getPrice() );
            return details.getPriceAmountMicros();
        } else {
            return 0;
        }
    }

    /**
     * Null while no inventory exists; otherwise whatever the inventory holds for the SKU.
     */
    public static FTTPurchase GetPurchase( String sku )
    {
        if ( mInventory != null ) {
            return mInventory.getPurchase( sku );
        }
        return null;
    }

    /**
     * Precondition for this getter and the two below: the SKU must have a purchase in the
     * inventory, because the result of getPurchase is dereferenced without a test. Check
     * HasPurchased first.
     */
    public static String GetPurchaseData( String sku )
    {
        if ( mInventory != null ) {
            return mInventory.getPurchase( sku ).getOriginalJson();
        }
        return null;
    }

    public static String GetDataSignature( String sku )
    {
        if ( mInventory != null ) {
            return mInventory.getPurchase( sku ).getSignature();
        }
        return null;
    }

    public static String GetOrderID( String sku )
    {
        if ( mInventory != null ) {
            return mInventory.getPurchase( sku ).getOrderId();
        }
        return null;
    }

    /**
     * On Amazon this only requests product data, and nothing happens if no SKUs were added. On
     * Google the first call creates the helper and starts asynchronous setup, and the inventory
     * query runs only after setup succeeds. A failed setup is only logged and leaves the status
     * unchanged. Later calls skip setup and query again, and results arrive in
     * mGotInventoryListener.
     */
    public static void Init()
    {
        mbDebug = false;
        if ( FTTMainActivity.GetIsAmazon() ) {
            GetProductData();
        } else {
            if ( mHelper == null ) {
                // The helper is built from the activity, context, key and debug flag, so
                // SetActivity and SetPublicKeyAndSkuCount must already have run.
                mHelper = new FTTIabHelper( mContext, mActivity, base64EncodedPublicKey, mbDebug );
                mHelper.startSetup( new FTTIabHelper.OnIabSetupFinishedListener()
                {
                    @Override
                    public void onIabSetupFinished( FTTIabResult result )
                    {

                        if ( !result.isSuccess() ) {
                            complain( "Problem setting up in-app billing: " + result );
                            return;
                        }

                        // IAB is fully set up. Now, let's get an inventory of stuff we own.

                        // the inventory query posts its results through this handler
                        mHelper.handler = new Handler();

                        mHelper.queryInventoryAsync( true, mSkuInfo, mGotInventoryListener );
                    }
                } );

                mHelper.enableDebugLogging( false );

            } else {
                // The helper already exists, so setup is skipped and the inventory is queried
                // again with the same listener.
                mHelper.queryInventoryAsync( true, mSkuInfo, mGotInventoryListener );
            }
        }
    }

    public static String GetPublicKey()
    {
        if ( mHelper != null ) {
            return mHelper.GetPublicKey();
        }

        return null;
    }

    /**
     * Refreshes the Google inventory. It does nothing on Amazon, before Init has created the
     * helper, or after Exit.
     */
    public static void QueryInventoryAsync()
    {
        if ( mHelper != null ) {
            mHelper.queryInventoryAsync( true, mSkuInfo, mGotInventoryListener );
        }
    }

    /**
     * Amazon only. The listener is built from the activity and the manager, and it is not kept in
     * any field here.
     */
    public static void OnCreate()
    {
        android.util.Log.d( TAG, "OnCreate()" );

        if ( FTTMainActivity.GetIsAmazon() ) {
            mAmazonIAPManager = new FTTAmazonIAPManager( mActivity );
            new FTTAmazonIAPListener( mActivity, mAmazonIAPManager );
        }
    }

    /**
     * PurchasingService answers asynchronously, and no status is set here.
     */
    public static void GetProductData()
    {
        if ( FTTMainActivity.GetIsAmazon() ) {
            android.util.Log.d( TAG, "GetProductData()" );
            if ( mAmazonSkuInfo != null && !mAmazonSkuInfo.isEmpty() ) {
                PurchasingService.getProductData( mAmazonSkuInfo );
            }
        }
    }

    /**
     * Requests user data and then purchase updates, both answered asynchronously outside this
     * class. SkuEnabled and Consume read the user data through the Amazon manager.
     */
    public static void GetUserData()
    {
        if ( FTTMainActivity.GetIsAmazon() ) {
            android.util.Log.d( TAG, "GetUserData()" );
            PurchasingService.getUserData();
            PurchasingService.getPurchaseUpdates( false );
        }
    }

    /**
     * Starts a purchase without waiting for it. On Amazon the request always counts as started. On
     * Google it needs the helper and sends a 36-character random payload with RC_REQUEST, and the
     * outcome arrives in mPurchaseFinishedListener. Only a missing helper sets
     * EAIAP_PURCHASE_FAILED here, and Buy never sets EAIAP_PURCHASE, which HandleActivityResult
     * requires.
     */
    public static void Buy( String sku )
    {
        Log.d( TAG, "Buy" );
        boolean bSucceeded = false;

        if ( FTTMainActivity.GetIsAmazon() ) {
            PurchasingService.purchase( sku );

            bSucceeded = true;
        } else {
            if ( mHelper != null ) {
                String payload = CreateRandomPayloadString( 36 );
                mHelper.launchPurchaseFlow( mActivity, sku, RC_REQUEST, mPurchaseFinishedListener, payload );

                bSucceeded = true;
            }
        }

        if ( !bSucceeded ) {
            SetStatus( EAndroidIAPState.EAIAP_PURCHASE_FAILED );
        }
    }

    /**
     * Builds a string of exactly iMaxLength characters, each drawn by SecureRandom from codes 33
     * to 125. nextInt(93) gives 0 to 92 and adding 33 shifts that range, so 0 becomes '!' and 92
     * becomes '}'. A zero or negative length returns an empty string.
     */
    static public String CreateRandomPayloadString( int iMaxLength )
    {
        Random random = new SecureRandom();
        String validationSecurePayload = "";
        while ( iMaxLength > 0 ) {
            int charCode = random.nextInt( 93 );
            if ( charCode < 0 ) {
                charCode *= -1;
            }
            charCode += 33;
            validationSecurePayload += Character.toString( (char) charCode );
            iMaxLength--;
        }
        return validationSecurePayload;
    }

    /**
     * Forwards the activity result to the helper only while the status is EAIAP_PURCHASE, so
     * callers must set that status before the purchase screen returns. A false result tells the
     * caller to handle the intent itself.
     */
    public static boolean HandleActivityResult( int requestCode, int resultCode, Intent data )
    {
        if ( mHelper != null && eStatus == EAndroidIAPState.EAIAP_PURCHASE ) {
            return mHelper.handleActivityResult( requestCode, resultCode, data );
        }

        // return false if no mHelper, or our eStatus is not purchase
        return false;
    }

    /**
     * A response of -1005 is reported as EAIAP_PURCHASE_CANCELLED and every other failure as
     * EAIAP_PURCHASE_FAILED. On success the purchase is added to the inventory from the earlier
     * query, which must exist, before the status reports success. A caller that polls the status
     * therefore already finds the purchase through HasPurchased.
     */
    static FTTIabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new FTTIabHelper.OnIabPurchaseFinishedListener()
    {
        public void onIabPurchaseFinished( FTTIabResult result, FTTPurchase purchase )
        {
            if ( result.isFailure() ) {
                if ( result.getResponse() == -1005 ) {
                    SetStatus( EAndroidIAPState.EAIAP_PURCHASE_CANCELLED );
                } else {
                    SetStatus( EAndroidIAPState.EAIAP_PURCHASE_FAILED );
                }
                return;
            }

            mInventory.addPurchase( purchase );
            SetStatus( EAndroidIAPState.EAIAP_PURCHASE_SUCCESS );
        }
    };

    /**
     * A failure keeps the previous inventory. Success replaces mInventory with the whole new one,
     * dropping anything added to the old one, and only then sets EAIAP_PRODUCTREQUEST_SUCCESS, so
     * the getters see the new data once the status changes.
     */
    static FTTIabHelper.QueryInventoryFinishedListener mGotInventoryListener = new FTTIabHelper.QueryInventoryFinishedListener()
    {
        public void onQueryInventoryFinished( FTTIabResult result,
                FTTInventory inventory )
        {

            // Is it a failure?
            if ( result.isFailure() ) {
                complain( "Failed to query inventory: " + result );
                SetStatus( EAndroidIAPState.EAIAP_PRODUCTREQUEST_FAILED );
                return;
            }

            mInventory = inventory;            

            SetStatus( EAndroidIAPState.EAIAP_PRODUCTREQUEST_SUCCESS );

        }
    };

    public static void CompleteIAP()
    {
        SetStatus( EAndroidIAPState.EAIAP_NONE );
    }

    /**
     * Returns false while no inventory exists, which on Google means the first query has not
     * finished.
     */
    public static boolean HasPurchased( String sku )
    {
        if(mInventory != null) {
            return mInventory.hasPurchase( sku );
        }
        return false;
    }

    public static boolean AllPurchasesDisabled()
    {
        return mbAllPurchasesDisabled;
    }

    /**
     * Returns false unless Amazon user data exists and is valid; after that, a SKU is enabled
     * unless it is in the set given to DisablePurchaseForSkus. OnCreate must have created the
     * Amazon manager and that set must have been supplied, on any platform.
     */
    public static boolean SkuEnabled( String sku )
    {
        if (mAmazonIAPManager.getUserIapData() == null) { return false; }        
        if (mAmazonIAPManager.getUserIapData().Valid() == false) { return false; }        
        return mUnavailableSkus.contains( sku ) == false;        
    }
    
    /**
     * Returns whether the SKU is owned. For an owned SKU, the consume outcome comes later through
     * the status; an unowned SKU sets EAIAP_CONSUME_FAILED at once.
     */
    public static boolean CheckPurchaseAndConsume( String sku )
    {
        boolean bResponse = HasPurchased( sku );

        if ( bResponse ) {
            Consume( sku );
        } else {
            SetStatus( EAndroidIAPState.EAIAP_CONSUME_FAILED );
        }

        return bResponse;
    }

    static FTTInventory mInventory = null;

    /**
     * Holds the SKU of the last Google consume that was started, read back by GetConsumed. It is
     * not cleared when the consume finishes and is never set on Amazon.
     */
    static String sConsuming;
    
    /**
     * Sets EAIAP_CONSUME first, then stores the purchase so GetStoredPurchase and GetStoredOrderID
     * still find it after it is erased; mInventory must not be null. On Amazon the consume
     * completes here: with user data it reports success, validates the SKU with the tracker and
     * erases it. On Google it starts an asynchronous consume when the purchase exists, and
     * otherwise ends with EAIAP_CONSUME_FAILED.
     */
    public static void Consume( String sku )
    {
        SetStatus( EAndroidIAPState.EAIAP_CONSUME );

        FTTPurchase iabPurchase = GetPurchase( sku );
        
        mInventory.storePurchase( iabPurchase );
                
        boolean bSucceeded = false;

        if ( FTTMainActivity.GetIsAmazon() ) {
            if ( mAmazonIAPManager.getUserIapData() == null ) {
                android.util.Log.e( TAG, "User not logged in to amazon marketplace!" );
                SetStatus( EAndroidIAPState.EAIAP_CONSUME_FAILED );
                return;
            }
            SetStatus( EAndroidIAPState.EAIAP_CONSUME_SUCCESS );
            // GetAdjustTracker returns an Object, so it is cast to FTTAdjustTracker to call
            // ValidatePurchase.
            Object mFTTAdjustTracker = FTTGlobalApplication.GetAdjustTracker();
            ( (FTTAdjustTracker) mFTTAdjustTracker ).ValidatePurchase( sku );
            mInventory.erasePurchase( sku );
            bSucceeded = true;
        } else {

            if ( mHelper != null ) {
                sConsuming = sku;

                if ( iabPurchase != null ) {
                    mHelper.consumeAsync( iabPurchase, mConsumeFinishedListener );
                    bSucceeded = true;
                }

            }
        }

        if ( !bSucceeded ) {
            SetStatus( EAndroidIAPState.EAIAP_CONSUME_FAILED );
        }
    }

    public static String GetConsumed()
    {
        return sConsuming;
    }

    /**
     * The purchase is erased on failure as well as on success, so after any consume attempt
     * HasPurchased returns false for that SKU until the inventory is queried again.
     */
    static FTTIabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new FTTIabHelper.OnConsumeFinishedListener()
    {
        public void onConsumeFinished( FTTPurchase purchase, FTTIabResult result )
        {

            if ( result.isSuccess() ) {
                SetStatus( EAndroidIAPState.EAIAP_CONSUME_SUCCESS );

                mInventory.erasePurchase( purchase.getSku() );
            } else {
                complain( "Error while consuming: " + result );
                SetStatus( EAndroidIAPState.EAIAP_CONSUME_FAILED );
                mInventory.erasePurchase( purchase.getSku() );
            }
        }
    };

    /**
     * Needs an inventory to exist, because mInventory is dereferenced directly.
     */
    public static void ErasePurchase( String sku )
    {
        mInventory.erasePurchase( sku );
    }

    /**
     * Returns the SKU of a purchase that the inventory reports as owned, or null when there is
     * none or no inventory exists.
     */
    public static String GetIncompletePurchase()
    {
        if (mInventory != null) {
            FTTPurchase purchase = mInventory.getOwnedSku();

            if (purchase != null) {
                return purchase.getSku();
            }

        }

        return null;
    }


    static void complain( String message )
    {
        android.util.Log.e( TAG, "**** IAP Error: " + message );
    }

    /**
     * Must run before Init, Buy and OnCreate, which use this activity and its application context.
     * It also resets the status to EAIAP_NONE.
     */
    public static void SetActivity( FTTMainActivity activity )
    {
        mActivity = activity;
        mContext = activity.getApplicationContext();
        SetStatus( EAndroidIAPState.EAIAP_NONE );
    }

    /**
     * Disposes the Google helper and nulls it, so a later Init runs setup again. The inventory and
     * status are kept.
     */
    public static void Exit()
    {
        // Tear down our app stuff
        if ( mHelper != null ) {
            mHelper.dispose();
            mHelper = null;
        }
    }

    /**
     * Reads the purchase stored by the last Consume, calling GetStoredPurchase twice, and returns
     * its order id only when that purchase belongs to the given SKU.
     */
    public static String GetStoredOrderID(String sku)
    {
        if (GetStoredPurchase(sku) != null) {
            return GetStoredPurchase(sku).getOrderId();
        }

        return null;
    }

    /**
     * The inventory hands back a single stored purchase rather than one per SKU, so this matches
     * only the SKU stored last. When an inventory exists, that stored purchase must not be null,
     * because its SKU is read without a test.
     */
    public static FTTPurchase GetStoredPurchase(String sku)
    {
        if ( mInventory != null)
        {
            FTTPurchase purchaseInfo = mInventory.GetStoredPurchase();
            if ( purchaseInfo.getSku().equals( sku ) )
            {
                return purchaseInfo;
            }
        }

        return null;
    }

    static final String TAG = "FTTIAP";
};
