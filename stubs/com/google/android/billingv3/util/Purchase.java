// Stand-in for the Google Play in-app billing v3 helper classes, which no registry serves. The
// stand-in store owns nothing and knows no prices; a purchase ends with billing unavailable.
package com.google.android.billingv3.util;

public class Purchase
{
	private final String msSku;
	private final String msDeveloperPayload;

	public Purchase(String sku, String developerPayload)
	{
		msSku = sku;
		msDeveloperPayload = developerPayload;
	}

	public String getSku()
	{
		return msSku;
	}

	public String getDeveloperPayload()
	{
		return msDeveloperPayload;
	}
}
