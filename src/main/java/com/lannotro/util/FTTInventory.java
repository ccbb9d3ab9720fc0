package com.lannotro.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Product details and purchases by sku, and the one purchase stored while it is consumed.
 */
public class FTTInventory
{
	Map<String, FTTSkuDetails> mSkuMap = new HashMap<String, FTTSkuDetails>();
	Map<String, FTTPurchase> mPurchaseMap = new HashMap<String, FTTPurchase>();
	FTTPurchase mStoredPurchase = null;

	public FTTSkuDetails getSkuDetails(String sku) { return mSkuMap.get(sku); }

	public FTTPurchase getPurchase(String sku) { return mPurchaseMap.get(sku); }

	public boolean hasPurchase(String sku) { return mPurchaseMap.containsKey(sku); }

	public void erasePurchase(String sku) { mPurchaseMap.remove(sku); }

	public void addSkuDetails(FTTSkuDetails d) { mSkuMap.put(d.getSku(), d); }

	public void addPurchase(FTTPurchase p) { mPurchaseMap.put(p.getSku(), p); }

	public void storePurchase(FTTPurchase p) { mStoredPurchase = p; }

	public FTTPurchase GetStoredPurchase() { return mStoredPurchase; }

	/**
	 * Any purchase still owned, that is, not yet consumed; null when there is none.
	 */
	public FTTPurchase getOwnedSku()
	{
		return mPurchaseMap.isEmpty() ? null : mPurchaseMap.values().iterator().next();
	}

	/**
	 * The Amazon purchase of that sku with that status and order id, or null.
	 */
	public FTTPurchase getPurchase(String sku, String status, String orderId)
	{
		FTTPurchase p = mPurchaseMap.get(sku);
		if (p != null && status.equals(p.getStatus()) && orderId.equals(p.getOrderId()))
		{
			return p;
		}
		return null;
	}

	public boolean updatePurchaseStatus(String sku, String status, String orderId, FTTPurchase.PurchaseStatus purchaseStatus)
	{
		FTTPurchase p = getPurchase(sku, status, orderId);
		if (p == null)
		{
			return false;
		}
		p.mPurchaseStatus = purchaseStatus;
		return true;
	}
}
