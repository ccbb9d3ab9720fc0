/*
 * Binds to the Play Store billing service in startSetup and uses the bound mService for every
 * later call. Inventory queries and consumes each run on a new thread and hand their result to
 * post, while a purchase goes out through launchPurchaseFlow and comes back through
 * handleActivityResult, which the activity has to call with its results. Only in-app items are
 * used. Replies are Bundles read by getResponseCode, and purchase data from a buy or an inventory
 * query is kept only when verifyPurchase accepts its signature. dispose unbinds and drops the
 * service and any pending buy listener.
 */
package com.lannotro.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

/**
 * Talks to the Play Store's billing service (version 3): binds to it, queries products and owned
 * purchases, launches the buy flow and consumes. Every purchase's signature must verify against
 * the app's public key, or the purchase is rejected.
 */
public class FTTIabHelper
{
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
	/**
	 * This helper's own error codes are negative, apart from the service's codes of 0 and up, so
	 * listeners can tell the two apart.
	 */
	public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
	public static final int IABHELPER_BAD_RESPONSE = -1002;
	public static final int IABHELPER_VERIFICATION_FAILED = -1003;
	public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
	public static final int IABHELPER_USER_CANCELLED = -1005;
	public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;
	public static final int IABHELPER_MISSING_TOKEN = -1007;

	public static final String ITEM_TYPE_INAPP = "inapp";
	/**
	 * Billing API version passed on every service call.
	 */
	static final int API_VERSION = 3;
	static final String TAG = "FTTIabHelper";

	public interface OnIabSetupFinishedListener
	{
		void onIabSetupFinished(FTTIabResult result);
	}

	public interface QueryInventoryFinishedListener
	{
		void onQueryInventoryFinished(FTTIabResult result, FTTInventory inventory);
	}

	public interface OnIabPurchaseFinishedListener
	{
		void onIabPurchaseFinished(FTTIabResult result, FTTPurchase purchase);
	}

	public interface OnConsumeFinishedListener
	{
		void onConsumeFinished(FTTPurchase purchase, FTTIabResult result);
	}

	/**
	 * Where set, asynchronous results are posted through it; otherwise they are given on the
	 * worker thread.
	 */
	public Handler handler = null;

	/**
	 * Application context, so the binding and the package name don't depend on any one activity.
	 */
	Context mContext;
	String mSignatureBase64;
	boolean mDebugLog;
	IInAppBillingService mService;
	ServiceConnection mServiceConn;
	/**
	 * Request code and listener of the one buy flow in progress; a new launch replaces both.
	 */
	int mRequestCode;
	OnIabPurchaseFinishedListener mPurchaseListener;

	public FTTIabHelper(Context ctx, Activity activity, String base64PublicKey, boolean debug)
	{
		mContext = ctx.getApplicationContext();
		mSignatureBase64 = base64PublicKey;
		mDebugLog = debug;
	}

	public void enableDebugLogging(boolean enable)
	{
		mDebugLog = enable;
	}

	public String GetPublicKey()
	{
		return mSignatureBase64;
	}

	public void startSetup(final OnIabSetupFinishedListener listener)
	{
		// Android calls these on the main thread once binding succeeds or the service goes away.
		mServiceConn = new ServiceConnection()
		{
			@Override
			public void onServiceDisconnected(ComponentName name)
			{
				// Cleared so that dispose won't unbind a connection that is gone.
				mService = null;
			}

			@Override
			public void onServiceConnected(ComponentName name, IBinder service)
			{
				mService = IInAppBillingService.Stub.asInterface(service);
				// Stays unavailable when the binder yields no interface, so the listener still
				// hears a result.
				int response = BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE;
				try
				{
					if (mService != null)
					{
						response = mService.isBillingSupported(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP);
					}
				}
				catch (Exception e)
				{
					// A failed isBillingSupported call is reported with this helper's
					// remote-exception code.
					response = IABHELPER_REMOTE_EXCEPTION;
				}
				listener.onIabSetupFinished(new FTTIabResult(response, response == BILLING_RESPONSE_RESULT_OK ? "Setup successful." : "Billing unavailable."));
			}
		};

		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		serviceIntent.setPackage("com.android.vending");
		// When binding fails, the listener is told at once here.
		if (!mContext.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE))
		{
			listener.onIabSetupFinished(new FTTIabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device."));
		}
	}

	public void dispose()
	{
		// Unbinds only while a service is connected; the fields are cleared either way.
		if (mServiceConn != null && mService != null)
		{
			mContext.unbindService(mServiceConn);
		}
		mServiceConn = null;
		mService = null;
		mPurchaseListener = null;
	}

	public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData)
	{
		try
		{
			Bundle buyIntentBundle = mService.getBuyIntent(API_VERSION, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
			int response = getResponseCode(buyIntentBundle);
			// A non-OK code ends the flow here, before any intent is sent or any state is stored.
			if (response != BILLING_RESPONSE_RESULT_OK)
			{
				listener.onIabPurchaseFinished(new FTTIabResult(response, "Unable to buy item"), null);
				return;
			}

			PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
			// Stored only once the buy intent exists, so handleActivityResult ignores results of
			// flows that never started.
			mRequestCode = requestCode;
			mPurchaseListener = listener;
			// The result comes back to act's onActivityResult with this request code and has to be
			// passed on to handleActivityResult.
			act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
		}
		catch (Exception e)
		{
			// Any failure, including having no bound service, is reported as a send failure with
			// no purchase.
			Log.e(TAG, "launchPurchaseFlow failed: " + e);
			listener.onIabPurchaseFinished(new FTTIabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent."), null);
		}
	}

	/**
	 * Reads the buy flow's result. Returns false when the request code is not the buy flow's.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Results for other request codes, or with no buy flow pending, are left for the caller to
		// handle.
		if (requestCode != mRequestCode || mPurchaseListener == null)
		{
			return false;
		}

		OnIabPurchaseFinishedListener listener = mPurchaseListener;
		// Cleared before the listener runs, so a repeated result for this code returns false and
		// no flow is reported twice.
		mPurchaseListener = null;

		if (data == null)
		{
			listener.onIabPurchaseFinished(new FTTIabResult(IABHELPER_BAD_RESPONSE, "Null data in IAB result"), null);
			return true;
		}

		// A missing RESPONSE_CODE extra counts as OK, as getResponseCode reads it.
		int responseCode = getResponseCode(data.getExtras());
		String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
		String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");

		// Success needs both the activity result and the service code to be OK.
		if (resultCode == Activity.RESULT_OK && responseCode == BILLING_RESPONSE_RESULT_OK)
		{
			try
			{
				// Data without a verifiable signature is refused even though the store reported
				// success.
				if (purchaseData == null || !verifyPurchase(purchaseData, dataSignature))
				{
					listener.onIabPurchaseFinished(new FTTIabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed"), null);
					return true;
				}
				listener.onIabPurchaseFinished(new FTTIabResult(BILLING_RESPONSE_RESULT_OK, "Success"), new FTTPurchase(ITEM_TYPE_INAPP, purchaseData, dataSignature));
			}
			catch (Exception e)
			{
				// Any exception in this branch is reported as a bad response with no purchase.
				listener.onIabPurchaseFinished(new FTTIabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data."), null);
			}
		}
		else if (resultCode == Activity.RESULT_OK)
		{
			// The activity finished normally but the service refused, so its own code is passed
			// on.
			listener.onIabPurchaseFinished(new FTTIabResult(responseCode, "Problem purchasing item."), null);
		}
		else if (resultCode == Activity.RESULT_CANCELED)
		{
			listener.onIabPurchaseFinished(new FTTIabResult(IABHELPER_USER_CANCELLED, "User canceled."), null);
		}
		else
		{
			listener.onIabPurchaseFinished(new FTTIabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase response."), null);
		}
		return true;
	}

	public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreSkus, final QueryInventoryFinishedListener listener)
	{
		new Thread(new Runnable()
		{
			public void run()
			{
				// Delivered even on failure, holding whatever was added before the error.
				FTTInventory inventory = new FTTInventory();
				FTTIabResult result = new FTTIabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
				try
				{
					int response = queryPurchases(inventory);
					// Sku details are fetched only when asked for, and only after owned purchases
					// loaded without error.
					if (response == BILLING_RESPONSE_RESULT_OK && querySkuDetails)
					{
						response = querySkuDetails(inventory, moreSkus);
					}
					if (response != BILLING_RESPONSE_RESULT_OK)
					{
						result = new FTTIabResult(response, "Error refreshing inventory.");
					}
				}
				catch (Exception e)
				{
					result = new FTTIabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.");
				}
				// Goes through post, so with a handler set the listener runs on the handler's
				// thread.
				deliver(listener, result, inventory);
			}
		}).start();
	}

	public void consumeAsync(final FTTPurchase purchase, final OnConsumeFinishedListener listener)
	{
		new Thread(new Runnable()
		{
			public void run()
			{
				FTTIabResult result;
				try
				{
					String token = purchase.getToken();
					// Without a token nothing is sent to the service.
					if (token == null || token.isEmpty())
					{
						result = new FTTIabResult(IABHELPER_MISSING_TOKEN, "No token for " + purchase.getSku());
					}
					else
					{
						// The service's code is passed back unchanged; only 0 counts as success.
						int response = mService.consumePurchase(API_VERSION, mContext.getPackageName(), token);
						result = new FTTIabResult(response, response == BILLING_RESPONSE_RESULT_OK ? "Successful consume of sku " + purchase.getSku() : "Error consuming sku " + purchase.getSku());
					}
				}
				catch (Exception e)
				{
					result = new FTTIabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming.");
				}
				final FTTIabResult consumeResult = result;
				post(new Runnable()
				{
					public void run()
					{
						listener.onConsumeFinished(purchase, consumeResult);
					}
				});
			}
		}).start();
	}

	void deliver(final QueryInventoryFinishedListener listener, final FTTIabResult result, final FTTInventory inventory)
	{
		post(new Runnable()
		{
			public void run()
			{
				listener.onQueryInventoryFinished(result, inventory);
			}
		});
	}

	void post(Runnable r)
	{
		if (handler != null)
		{
			handler.post(r);
		}
		else
		{
			r.run();
		}
	}

	/**
	 * Owned purchases whose signature verifies go into the inventory; others are rejected.
	 */
	int queryPurchases(FTTInventory inventory) throws Exception
	{
		// Null asks for the first page; each reply may carry a token for the next.
		String continueToken = null;
		do
		{
			Bundle ownedItems = mService.getPurchases(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, continueToken);
			int response = getResponseCode(ownedItems);
			if (response != BILLING_RESPONSE_RESULT_OK)
			{
				return response;
			}

			ArrayList<String> purchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
			ArrayList<String> signatureList = ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
			// A page without a data list adds nothing; signatures are paired with the data by
			// index.
			for (int i = 0; purchaseDataList != null && i < purchaseDataList.size(); ++i)
			{
				if (verifyPurchase(purchaseDataList.get(i), signatureList.get(i)))
				{
					inventory.addPurchase(new FTTPurchase(ITEM_TYPE_INAPP, purchaseDataList.get(i), signatureList.get(i)));
				}
				else
				{
					Log.w(TAG, "Purchase signature verification FAILED, not adding item");
				}
			}
			// Loops while a non-empty continuation token comes back: a first page with a token and
			// a second page without one make two service calls.
			continueToken = ownedItems.getString("INAPP_CONTINUATION_TOKEN");
		}
		while (continueToken != null && !continueToken.isEmpty());

		return BILLING_RESPONSE_RESULT_OK;
	}

	int querySkuDetails(FTTInventory inventory, List<String> moreSkus) throws Exception
	{
		// Copied so the caller's list is neither changed nor held; a null or empty list makes no
		// request and returns OK.
		ArrayList<String> skuList = new ArrayList<String>();
		if (moreSkus != null)
		{
			skuList.addAll(moreSkus);
		}

		// The service takes at most 20 skus a request.
		for (int start = 0; start < skuList.size(); start += 20)
		{
			Bundle querySkus = new Bundle();
			// Batch bounds: 45 skus go out as 0–19, then 20–39, then 40–44, the last batch cut
			// short by Math.min.
			querySkus.putStringArrayList("ITEM_ID_LIST", new ArrayList<String>(skuList.subList(start, Math.min(start + 20, skuList.size()))));
			Bundle skuDetails = mService.getSkuDetails(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, querySkus);
			int response = getResponseCode(skuDetails);
			if (response != BILLING_RESPONSE_RESULT_OK)
			{
				// Details from earlier batches stay in the inventory when a later batch fails.
				return response;
			}
			for (String json : skuDetails.getStringArrayList("DETAILS_LIST"))
			{
				inventory.addSkuDetails(new FTTSkuDetails(ITEM_TYPE_INAPP, json));
			}
		}
		return BILLING_RESPONSE_RESULT_OK;
	}

	static int getResponseCode(Bundle b)
	{
		// A null bundle or an absent key reads as OK; the value is read through Number, so Integer
		// and Long codes both work.
		Object o = (b == null) ? null : b.get("RESPONSE_CODE");
		return (o == null) ? BILLING_RESPONSE_RESULT_OK : ((Number) o).intValue();
	}

	/**
	 * True when the signature is the purchase data's SHA1withRSA signature under the app's key.
	 */
	boolean verifyPurchase(String signedData, String signature)
	{
		// A missing key or signature fails before any crypto is attempted.
		if (mSignatureBase64 == null || mSignatureBase64.isEmpty() || signature == null || signature.isEmpty())
		{
			return false;
		}
		try
		{
			// The key is decoded from its Base64 X.509 form on every call.
			PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(mSignatureBase64, Base64.DEFAULT)));
			Signature sig = Signature.getInstance("SHA1withRSA");
			sig.initVerify(key);
			// Verified over the data's UTF-8 bytes exactly as received.
			sig.update(signedData.getBytes("UTF-8"));
			return sig.verify(Base64.decode(signature, Base64.DEFAULT));
		}
		catch (Exception e)
		{
			Log.e(TAG, "Signature verification failed: " + e);
			// Bad Base64, a malformed key or any crypto error counts as unverified instead of
			// throwing.
			return false;
		}
	}
}
