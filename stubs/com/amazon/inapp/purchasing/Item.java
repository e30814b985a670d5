// Stand-in for the Amazon in-app purchasing SDK (v1), which no registry serves. The Amazon
// Appstore is not on this device: nothing is owned, items are unavailable and purchases fail.
package com.amazon.inapp.purchasing;

public class Item
{
	public enum ItemType { CONSUMABLE, ENTITLED }

	private final String msSku, msTitle, msDescription, msPrice;
	private final ItemType meType;

	public Item(String sku, ItemType type, String price, String title, String description)
	{
		msSku = sku;
		meType = type;
		msPrice = price;
		msTitle = title;
		msDescription = description;
	}

	public String getSku()
	{
		return msSku;
	}

	public ItemType getItemType()
	{
		return meType;
	}

	public String getPrice()
	{
		return msPrice;
	}

	public String getTitle()
	{
		return msTitle;
	}

	public String getDescription()
	{
		return msDescription;
	}
}
