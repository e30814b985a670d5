// Stand-in for the Amazon in-app purchasing SDK (v1), which no registry serves. The Amazon
// Appstore is not on this device: nothing is owned, items are unavailable and purchases fail.
package com.amazon.inapp.purchasing;

public class Receipt
{
	private final String msSku;
	private final Item.ItemType meType;
	private final String msSubscriptionPeriod;

	public Receipt(String sku, Item.ItemType type, String subscriptionPeriod)
	{
		msSku = sku;
		meType = type;
		msSubscriptionPeriod = subscriptionPeriod;
	}

	public String getSku()
	{
		return msSku;
	}

	public Item.ItemType getItemType()
	{
		return meType;
	}

	public String getSubscriptionPeriod()
	{
		return msSubscriptionPeriod;
	}
}
