package com.lannotro.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Takes VAT out of store prices: the standard VAT (or GST) rate of each currency's main country.
 */
public class CCurrencyCodeVATLookup
{
	private static final Map<String, Float> mRates = new HashMap<String, Float>();

	static
	{
		String[] codes = { "EUR", "GBP", "SEK", "DKK", "NOK", "PLN", "CZK", "HUF", "CHF", "RON", "BGN", "ISK",
				"TRY", "RUB", "UAH", "INR", "JPY", "KRW", "AUD", "NZD", "CAD", "ZAR", "MXN", "CLP", "COP", "ARS", "PEN",
				"IDR", "THB", "SGD", "TWD", "PHP", "VND", "SAR", "AED", "EGP", "ILS", "KZT", "NGN" };
		float[] rates = { 0.19f, 0.20f, 0.25f, 0.25f, 0.25f, 0.23f, 0.21f, 0.27f, 0.081f, 0.21f, 0.20f, 0.24f,
				0.20f, 0.20f, 0.20f, 0.18f, 0.10f, 0.10f, 0.10f, 0.15f, 0.05f, 0.15f, 0.16f, 0.19f, 0.19f, 0.21f, 0.18f,
				0.11f, 0.07f, 0.09f, 0.05f, 0.12f, 0.10f, 0.15f, 0.05f, 0.14f, 0.18f, 0.12f, 0.075f };
		for (int i = 0; i < codes.length; i++)
		{
			mRates.put(codes[i], rates[i]);
		}
	}

	/**
	 * 1/(1+rate); 1.0 where no VAT applies or the code is unknown.
	 */
	public static float GetVATMultiplier(String currencyCode)
	{
		Float rate = (currencyCode == null) ? null : mRates.get(currencyCode);
		return (rate == null) ? 1.0f : 1.0f / (1.0f + rate);
	}
}
