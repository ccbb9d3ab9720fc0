/*
 * Registers itself with Amazon's PurchasingService on construction and turns each asynchronous
 * reply into FTTIAP state. User data goes to the manager, or null on failure; product data becomes
 * sku details, with unavailable skus disabled, before the success status is set. Purchases and
 * purchase updates add each receipt as a pending purchase, while a failed request only sets a
 * failure status, or does nothing for updates.
 */
package com.lannotro.util;

import android.app.Activity;

import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserDataResponse;
import com.lannotro.ftt.FTTIAP;

import java.util.Map;

/**
 * Registers with Amazon's PurchasingService and feeds its answers to FTTIAP: product details,
 * unavailable skus, purchases with their status, and the user.
 */
public class FTTAmazonIAPListener implements PurchasingListener
{
	final FTTAmazonIAPManager mManager;

	public FTTAmazonIAPListener(Activity activity, FTTAmazonIAPManager manager)
	{
		mManager = manager;
		// Registered with the application context, so the listener isn't bound to the activity
		// passed in.
		PurchasingService.registerListener(activity.getApplicationContext(), this);
	}

	@Override
	public void onUserDataResponse(UserDataResponse response)
	{
		if (response.getRequestStatus() == UserDataResponse.RequestStatus.SUCCESSFUL)
		{
			mManager.setUserIapData(new FTTAmazonIAPManager.UserIapData(response.getUserData().getUserId(), response.getUserData().getMarketplace()));
		}
		else
		{
			// Any unsuccessful status clears the stored user, so getUserIapData then returns null.
			mManager.setUserIapData(null);
		}
	}

	@Override
	public void onProductDataResponse(ProductDataResponse response)
	{
		if (response.getRequestStatus() != ProductDataResponse.RequestStatus.SUCCESSFUL)
		{
			FTTIAP.SetStatus(FTTIAP.EAndroidIAPState.EAIAP_PRODUCTREQUEST_FAILED);
			return;
		}

		for (Map.Entry<String, Product> entry : response.getProductData().entrySet())
		{
			FTTIAP.AddSkuDetails(new FTTSkuDetails("inapp", entry));
		}
		FTTIAP.DisablePurchaseForSkus(response.getUnavailableSkus());
		// Set last, so the skus are added and the unavailable ones disabled before the success
		// status is seen.
		FTTIAP.SetStatus(FTTIAP.EAndroidIAPState.EAIAP_PRODUCTREQUEST_SUCCESS);
	}

	@Override
	public void onPurchaseResponse(PurchaseResponse response)
	{
		PurchaseResponse.RequestStatus status = response.getRequestStatus();
		if (status == PurchaseResponse.RequestStatus.SUCCESSFUL)
		{
			FTTIAP.AddPurchase(new FTTPurchase(response.getReceipt(), status.toString(), FTTPurchase.PurchaseStatus.PENDING));
			FTTIAP.SetStatus(FTTIAP.EAndroidIAPState.EAIAP_PURCHASE_SUCCESS);
		}
		else
		{
			FTTIAP.SetStatus(FTTIAP.EAndroidIAPState.EAIAP_PURCHASE_FAILED);
		}
	}

	@Override
	public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse response)
	{
		if (response.getRequestStatus() != PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL)
		{
			return;
		}

		for (Receipt receipt : response.getReceipts())
		{
			// Cancelled receipts are skipped rather than added.
			if (!receipt.isCanceled())
			{
				FTTIAP.AddPurchase(new FTTPurchase(receipt, response.getRequestStatus().toString(), FTTPurchase.PurchaseStatus.PENDING));
			}
		}
		if (response.hasMore())
		{
			// Asks for the next batch; reset false continues after the updates already delivered,
			// and this method runs again with them.
			PurchasingService.getPurchaseUpdates(false);
		}
	}
}
