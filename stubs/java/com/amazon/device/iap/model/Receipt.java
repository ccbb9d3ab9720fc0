/* Stand-in for Amazon In-App Purchasing (billing services are not rebuilt here): called members only. Product data comes from stubs/data/catalogue.json; the user is a local one; nothing is paid, so a purchase fails and no purchases are owned. */
package com.amazon.device.iap.model;

import org.json.JSONException;
import org.json.JSONObject;

public class Receipt
{
    final String mReceiptId;
    final String mSku;
    final boolean mCanceled;

    public Receipt(String receiptId, String sku, boolean canceled)
    {
        mReceiptId = receiptId;
        mSku = sku;
        mCanceled = canceled;
    }

    public String getReceiptId() { return mReceiptId; }

    public String getSku() { return mSku; }

    public ProductType getProductType() { return ProductType.CONSUMABLE; }

    public boolean isCanceled() { return mCanceled; }

    public JSONObject toJSON()
    {
        try
        {
            return new JSONObject().put("receiptId", mReceiptId).put("sku", mSku).put("canceled", mCanceled);
        }
        catch (JSONException e)
        {
            throw new IllegalStateException(e);
        }
    }
}
