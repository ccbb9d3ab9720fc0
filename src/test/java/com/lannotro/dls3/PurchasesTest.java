/*
 * Tests FTTIAP's store flows against faked Play Store and Amazon billing. Purchase data is signed
 * with a key pair generated per run, whose public half is given to FTTIAP. startGoogle binds the
 * billing service, registers SKUs, runs Init and waits for the product request. buy then replays
 * the store's buy-screen answer through onActivityResult. FTTIAP and the Amazon flag are static,
 * so tearDown clears them after each test.
 */
package com.lannotro.dls3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import com.android.vending.billing.PlayStoreBillingService;
import com.lannotro.ftt.FTTIAP;
import com.lannotro.ftt.FTTIAP.EAndroidIAPState;
import com.lannotro.ftt.FTTMainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class PurchasesTest
{
	/**
	 * RSA keys made once when the class loads; the private key signs purchase data and the public
	 * key is given to FTTIAP.
	 */
	static final KeyPair KEYS;
	static
	{
		try
		{
			KEYS = KeyPairGenerator.getInstance("RSA").generateKeyPair();
		}
		catch (Exception e)
		{
			throw new IllegalStateException(e);
		}
	}
	/**
	 * X.509-encoded public key in Base64 without line breaks, the form SetPublicKeyAndSkuCount
	 * receives.
	 */
	static final String PUBLIC_KEY = Base64.encodeToString(KEYS.getPublic().getEncoded(), Base64.NO_WRAP);

	/** A Play Store where the buyer has paid: owned purchases stay until consumed. */
	static class PaidBillingService extends PlayStoreBillingService
	{
		/**
		 * Parallel lists: entry i of the data list is signed by entry i of the signature list.
		 */
		final ArrayList<String> mOwnedData = new ArrayList<String>();
		final ArrayList<String> mOwnedSignatures = new ArrayList<String>();

		PaidBillingService(Application app) { super(app); }

		@Override
		public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken)
		{
			// Keeps the base class's other bundle entries and replaces only the owned-purchase
			// lists.
			Bundle result = super.getPurchases(apiVersion, packageName, type, continuationToken);
			result.putStringArrayList("INAPP_PURCHASE_DATA_LIST", mOwnedData);
			result.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", mOwnedSignatures);
			return result;
		}

		@Override
		public int consumePurchase(int apiVersion, String packageName, String purchaseToken)
		{
			// 0 is the billing API's OK response code, the same value the buy results below put in
			// RESPONSE_CODE.
			return 0;
		}
	}

	/**
	 * Signs the UTF-8 bytes with SHA1withRSA and Base64-encodes the result without wrapping,
	 * matching PUBLIC_KEY.
	 */
	static String sign(String data) throws Exception
	{
		Signature signature = Signature.getInstance("SHA1withRSA");
		signature.initSign(KEYS.getPrivate());
		signature.update(data.getBytes("UTF-8"));
		return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
	}

	@After
	public void tearDown()
	{
		// Static IAP state and the Amazon flag would otherwise leak into the next test.
		FTTIAP.Exit();
		ReflectionHelpers.setStaticField(FTTMainActivity.class, "ms_bAmazon", false);
	}

	static MainActivity startGoogle(PlayStoreBillingService service, String... skus)
	{
		MainActivity a = GameHost.start().get();
		// Rebinding after start replaces GameHost's default service with this one; null keeps the
		// default, which reports nothing owned.
		if (service != null)
		{
			Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
			shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
					new ComponentName("com.android.vending", "Paid"), service);
		}
		// The count must match the number of AddSku calls that follow.
		FTTIAP.SetPublicKeyAndSkuCount(PUBLIC_KEY, skus.length);
		for (String sku : skus)
		{
			FTTIAP.AddSku(sku);
		}
		FTTIAP.Init();
		// Product details arrive through work posted back to the main looper, so the test waits
		// for them rather than reading at once.
		GameHost.await(() -> FTTIAP.GetStatus() == EAndroidIAPState.EAIAP_PRODUCTREQUEST_SUCCESS);
		return a;
	}

	/** The engine buys; the store's buy screen answers with that result. */
	static void buy(MainActivity a, String sku, int resultCode, Intent data)
	{
		// Buy is issued from the purchase state, as the engine would issue it.
		FTTIAP.SetStatus(EAndroidIAPState.EAIAP_PURCHASE);
		FTTIAP.Buy(sku);
		// Buy launched the store screen for a result; its request code is reused so
		// onActivityResult routes the answer to the purchase.
		int requestCode = shadowOf(a).getLastIntentSenderRequest().requestCode;
		// Called by reflection because onActivityResult is protected.
		ReflectionHelpers.callInstanceMethod(a, "onActivityResult", ClassParameter.from(int.class, requestCode),
				ClassParameter.from(int.class, resultCode), ClassParameter.from(Intent.class, data));
	}

	@Test
	public void productDetailsAndAnUnpaidBuy()
	{
		MainActivity a = startGoogle(null, "coins_small", "coins_large");

		assertEquals("£1.99", FTTIAP.GetPrice("coins_small"));
		assertEquals(1990000, FTTIAP.GetPriceAmountMicros("coins_small"));
		assertEquals("GBP", FTTIAP.GetCurrencyCode("coins_small"));
		// 70% after the store's commission, less UK VAT of 20%.
		assertEquals(1.99 * 0.7 / 1.2, FTTIAP.GetRevenueValue("coins_small"), 0.0001);
		assertEquals(-1, FTTIAP.GetPriceAmountMicros("unknown"));

		buy(a, "coins_small", Activity.RESULT_CANCELED, PlayStoreBillingService.BuyResult());
		assertEquals(EAndroidIAPState.EAIAP_PURCHASE_CANCELLED, FTTIAP.GetStatus());
		assertFalse(FTTIAP.HasPurchased("coins_small"));
		// A second buy in the session opens the store's screen for its own product.
		buy(a, "coins_large", Activity.RESULT_CANCELED, PlayStoreBillingService.BuyResult());
		// Sending the recorded intent sender starts the store screen, whose sku extra shows which
		// product this second buy asked for.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		shadowOf(a).getLastIntentSenderRequest().send();
		assertEquals("coins_large", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getStringExtra("sku"));
		// A product never bought cannot be consumed, and the status records that failure.
		assertFalse(FTTIAP.CheckPurchaseAndConsume("coins_small"));
		assertEquals(EAndroidIAPState.EAIAP_CONSUME_FAILED, FTTIAP.GetStatus());
	}

	@Test
	public void paidBuyWithAGoodSignatureSucceedsAndIsConsumed() throws Exception
	{
		MainActivity a = startGoogle(new PaidBillingService(RuntimeEnvironment.getApplication()), "coins_small");
		String data = "{\"orderId\":\"GPA.1\",\"productId\":\"coins_small\",\"purchaseToken\":\"token-1\",\"developerPayload\":\"p\"}";

		buy(a, "coins_small", Activity.RESULT_OK, new Intent().putExtra("RESPONSE_CODE", 0)
				.putExtra("INAPP_PURCHASE_DATA", data).putExtra("INAPP_DATA_SIGNATURE", sign(data)));
		assertEquals(EAndroidIAPState.EAIAP_PURCHASE_SUCCESS, FTTIAP.GetStatus());
		assertEquals("GPA.1", FTTIAP.GetOrderID("coins_small"));
		// The purchase stays reported as incomplete until it is consumed.
		assertEquals("coins_small", FTTIAP.GetIncompletePurchase());

		assertTrue(FTTIAP.CheckPurchaseAndConsume("coins_small"));
		// Consuming completes asynchronously; afterwards the product is no longer owned, but its
		// order ID is kept.
		GameHost.await(() -> FTTIAP.GetStatus() == EAndroidIAPState.EAIAP_CONSUME_SUCCESS);
		assertFalse(FTTIAP.HasPurchased("coins_small"));
		assertEquals("GPA.1", FTTIAP.GetStoredOrderID("coins_small"));
	}

	@Test
	public void badSignaturesAreRejected() throws Exception
	{
		PaidBillingService service = new PaidBillingService(RuntimeEnvironment.getApplication());
		String owned = "{\"orderId\":\"GPA.2\",\"productId\":\"coins_large\",\"purchaseToken\":\"token-2\"}";
		service.mOwnedData.add(owned);
		// The signature covers different text, so this owned purchase fails verification at
		// startup.
		service.mOwnedSignatures.add(sign(owned.replace("GPA.2", "GPA.3")));
		MainActivity a = startGoogle(service, "coins_small", "coins_large");
		assertFalse(FTTIAP.HasPurchased("coins_large"));

		String data = "{\"orderId\":\"GPA.1\",\"productId\":\"coins_small\",\"purchaseToken\":\"token-1\"}";
		// A signature over unrelated text turns a paid answer into PURCHASE_FAILED.
		buy(a, "coins_small", Activity.RESULT_OK, new Intent().putExtra("RESPONSE_CODE", 0)
				.putExtra("INAPP_PURCHASE_DATA", data).putExtra("INAPP_DATA_SIGNATURE", sign("something else")));
		assertEquals(EAndroidIAPState.EAIAP_PURCHASE_FAILED, FTTIAP.GetStatus());
		assertFalse(FTTIAP.HasPurchased("coins_small"));
	}

	@Test
	public void amazonBuildProductDataUnpaidBuyAndConsumeWithoutUser()
	{
		FTTMainActivity.SetIsAmazon();
		// Only create runs here, so the product request and the first consume happen before the
		// activity has started or resumed.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
		assertTrue(GameHost.engineWasTold("setIsAmazon() = true"));
		// The Amazon path is given an empty public key.
		FTTIAP.SetPublicKeyAndSkuCount("", 2);
		FTTIAP.AddSku("coins_small");
		FTTIAP.AddSku("retired_pack");
		FTTIAP.Init();
		GameHost.await(() -> FTTIAP.GetStatus() == EAndroidIAPState.EAIAP_PRODUCTREQUEST_SUCCESS);
		assertEquals("£1.99", FTTIAP.GetPrice("coins_small"));

		// Before resume there is no user yet, so consuming fails.
		FTTIAP.Consume("coins_small");
		assertEquals(EAndroidIAPState.EAIAP_CONSUME_FAILED, FTTIAP.GetStatus());

		// After start and resume, the product data marks coins_small as enabled and retired_pack
		// as not.
		controller.start().resume();
		GameHost.idle();
		assertTrue(FTTIAP.SkuEnabled("coins_small"));
		assertFalse(FTTIAP.SkuEnabled("retired_pack"));
		FTTIAP.Buy("coins_small");
		GameHost.await(() -> FTTIAP.GetStatus() == EAndroidIAPState.EAIAP_PURCHASE_FAILED);
		assertFalse(FTTIAP.HasPurchased("coins_small"));
	}
}
