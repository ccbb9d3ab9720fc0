package com.lannotro.util;

import com.amazon.device.iap.model.Receipt;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase: from the Play Store's purchase JSON and its signature, or from an Amazon receipt.
 */
public class FTTPurchase
{
	/**
	 * Where an Amazon purchase stands locally.
	 */
	public enum PurchaseStatus
	{
		PENDING,
		FULFILLED,
		UNAVAILABLE
	}

	String mItemType;
	String mOrderId;
	String mSku;
	String mDeveloperPayload;
	String mToken;
	String mOriginalJson;
	String mSignature;
	String mStatus;
	PurchaseStatus mPurchaseStatus;

	public FTTPurchase(String itemType, String jsonPurchaseInfo, String signature) throws JSONException
	{
		mItemType = itemType;
		mOriginalJson = jsonPurchaseInfo;
		JSONObject o = new JSONObject(mOriginalJson);
		mOrderId = o.optString("orderId");
		mSku = o.optString("productId");
		mDeveloperPayload = o.optString("developerPayload");
		mToken = o.optString("token", o.optString("purchaseToken"));
		mSignature = signature;
	}

	/**
	 * An Amazon purchase: the receipt id is the order id and the token; status is the purchase
	 * response's status name.
	 */
	public FTTPurchase(Receipt receipt, String status, PurchaseStatus purchaseStatus)
	{
		mItemType = receipt.getProductType().toString();
		mSku = receipt.getSku();
		mOrderId = receipt.getReceiptId();
		mToken = receipt.getReceiptId();
		mDeveloperPayload = "";
		mOriginalJson = receipt.toJSON().toString();
		mSignature = "";
		mStatus = status;
		mPurchaseStatus = purchaseStatus;
	}

	public String getOrderId() { return mOrderId; }
	public String getSku() { return mSku; }
	public String getDeveloperPayload() { return mDeveloperPayload; }
	public String getToken() { return mToken; }
	public String getOriginalJson() { return mOriginalJson; }
	public String getSignature() { return mSignature; }
	public String getStatus() { return mStatus; }
}
