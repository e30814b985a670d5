// Stand-in for the Google Play in-app billing v3 helper classes, which no registry serves. The
// stand-in store owns nothing and knows no prices; a purchase ends with billing unavailable.
package com.google.android.billingv3.util;

public class SkuDetails
{
	private final String msPrice;

	public SkuDetails(String price)
	{
		msPrice = price;
	}

	public String getPrice()
	{
		return msPrice;
	}
}
