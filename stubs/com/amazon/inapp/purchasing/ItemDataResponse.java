// Stand-in for the Amazon in-app purchasing SDK (v1), which no registry serves. The Amazon
// Appstore is not on this device: nothing is owned, items are unavailable and purchases fail.
package com.amazon.inapp.purchasing;

import java.util.Map;
import java.util.Set;

public class ItemDataResponse
{
	public enum ItemDataRequestStatus { SUCCESSFUL, SUCCESSFUL_WITH_UNAVAILABLE_SKUS, FAILED }

	private final String msRequestId;
	private final ItemDataRequestStatus meStatus;
	private final Set<String> mxUnavailableSkus;
	private final Map<String, Item> mxItems;

	public ItemDataResponse(String requestId, ItemDataRequestStatus status, Set<String> unavailableSkus, Map<String, Item> items)
	{
		msRequestId = requestId;
		meStatus = status;
		mxUnavailableSkus = unavailableSkus;
		mxItems = items;
	}

	public String getRequestId()
	{
		return msRequestId;
	}

	public ItemDataRequestStatus getItemDataRequestStatus()
	{
		return meStatus;
	}

	public Set<String> getUnavailableSkus()
	{
		return mxUnavailableSkus;
	}

	public Map<String, Item> getItemData()
	{
		return mxItems;
	}
}
