package com.lannotro.util;

import com.amazon.device.iap.model.Product;
import com.lannotro.ftt.FTTAnalyticsManager;
import com.lannotro.ftt.FTTMainActivity;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Product details built either from store JSON or from an Amazon Product entry. Only the JSON path
 * fills in price micros, currency code and revenue.
 */
public class FTTSkuDetails
{
	String mItemType;
	String mSku;
	String mType;
	String mPrice;
	long mPriceAmountMicros;
	double mRevenueValue = 0.0;
	String mCurrencyCode;
	String mTitle;
	String mDescription;
	String mJson;

	/**
	 * Generates a {@link FTTSkuDetails} object from a string of JSON, assumes the productKey was IAP (as opposed to a subscription)
	 *
	 * @param jsonSkuDetails a JSON representation of in-app purchase details
	 * @throws JSONException on JSON errors decoding the details or product keys
	 */
	public FTTSkuDetails(String jsonSkuDetails) throws JSONException {
		this("inapp", jsonSkuDetails);
	}

	/**
	 * Generates a {@link FTTSkuDetails} object from a JSON object and product type
	 *
	 * @param itemType IAB product type ("inapp") or subscription
	 * @param jsonSkuDetails a JSON representation of in-app purchase details
	 * @throws JSONException on JSON errors decoding the details or product keys
	 */
	public FTTSkuDetails(String itemType, String jsonSkuDetails) throws JSONException {
		mItemType = itemType;
		mJson = jsonSkuDetails;
		// Only malformed JSON throws here. Missing keys do not throw: optString gives an empty
		// string and optLong gives 0.
		JSONObject o = new JSONObject(mJson);
		mSku = o.optString("productId");
		mType = o.optString("type");
		mPrice = o.optString("price");
		mPriceAmountMicros = o.optLong("price_amount_micros");
		mCurrencyCode = o.optString("price_currency_code");
		mTitle = o.optString("title");
		mDescription = o.optString("description");

		// A negative amount is reported but not rejected, so the revenue computed below comes out
		// negative too. Nothing is logged when no analytics manager is available.
		if (mPriceAmountMicros < 0)
		{
			FTTAnalyticsManager Manager = (FTTAnalyticsManager) FTTMainActivity.GetAnalyticsManager();
			if (null != Manager)
			{
				Manager.LogNegativeIAPRevenueEvent(mSku, mPriceAmountMicros);
			}
		}

		// Adjust raw revenue value to account for a 30% store commission, then apply the VAT multiplier
		// for the currency.
		mRevenueValue = (double)mPriceAmountMicros;
		// Example: 1,990,000 micros becomes 1,393,000 after commission and 1.393 units after
		// scaling, before the VAT multiplier is applied.
		mRevenueValue = mRevenueValue * 0.70;
		mRevenueValue = mRevenueValue / 1000000.0;
		
		float vatMultiplier = CCurrencyCodeVATLookup.GetVATMultiplier(mCurrencyCode);
		mRevenueValue = mRevenueValue * vatMultiplier;
	}

	/**
	 * On this path mPriceAmountMicros, mRevenueValue and mCurrencyCode keep their defaults of 0,
	 * 0.0 and null. mJson holds the entry's toString text rather than JSON.
	 */
	public FTTSkuDetails(String itemType, Map.Entry<String, Product> jsonSkuDetails) {
		mItemType = itemType;
		mSku = jsonSkuDetails.getKey();
		mJson = jsonSkuDetails.toString();
		mType = jsonSkuDetails.getValue().getProductType().toString();
		mPrice = jsonSkuDetails.getValue().getPrice();
		mDescription = jsonSkuDetails.getValue().getDescription();
		mTitle = jsonSkuDetails.getValue().getTitle();
	}

	/**
	 * The product ID for this product
	 * 
	 * @return string description of item sku
	 */
	public String getSku() { return mSku; }

	/**
	 * The type of this product
	 * 
	 * @return string description of item type
	 */
	public String getType() { return mType; }

	/**
	 * Human readable price string for the product e.g. US$1.0
	 * 
	 * @return string description of item price
	 */
	public String getPrice() { return mPrice; }

	/**
	 * The numeric price of this product expressed in micro-unit.  This needs to be multiplied by 10^-6 to get
	 * the value in floating point.
	 *
	 * @return item price expressed as a long number
	 */
	public long getPriceAmountMicros() { return mPriceAmountMicros; }

	/**
	 * The revenue value of this product taking into account store commission and the VAT multiplier for the currency.
	 * As the currency will vary this is a unit value not a currency amount.
	 *
	 * @return The per sale revenue, in units, for this product
	 */
	public double getRevenueValue() { return mRevenueValue; }

	/**
	 * The currency code used to define the price of this product
	 *
	 * @return The currency code used to define the price of this product
	 */
	public String getCurrencyCode() { return mCurrencyCode; }

	/**
	 * The product Title for this product.
	 *
	 * @return The product Default Title for this product
	 */
	public String getTitle() { return mTitle; }

	/**
	 * The product Description for this product.
	 *
	 * @return The product Default Description for this product
	 */
	public String getDescription() { return mDescription; }

/**
	 * Returns a description of the product
	 * 
	 * @return Description of the product
	 */
	@Override
	public String toString() {
		return "SkuDetails:" + mJson;
	}
}
