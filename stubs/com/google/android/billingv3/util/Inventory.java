// Stand-in for the Google Play in-app billing v3 helper classes, which no registry serves. The
// stand-in store owns nothing and knows no prices; a purchase ends with billing unavailable.
package com.google.android.billingv3.util;

import java.util.HashMap;

public class Inventory
{
	private final HashMap<String, Purchase> mxPurchases = new HashMap<String, Purchase>();
	private final HashMap<String, SkuDetails> mxDetails = new HashMap<String, SkuDetails>();

	/** The purchase of the item, or null when it is not owned. */
	public Purchase getPurchase(String sku)
	{
		return mxPurchases.get(sku);
	}

	/** The store's details of the item, or null when the store has given none. */
	public SkuDetails getSkuDetails(String sku)
	{
		return mxDetails.get(sku);
	}
}
