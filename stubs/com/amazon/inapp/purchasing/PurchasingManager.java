// Stand-in for the Amazon in-app purchasing SDK (v1), which no registry serves. The Amazon
// Appstore is not on this device: nothing is owned, items are unavailable and purchases fail.
package com.amazon.inapp.purchasing;

import java.util.Collections;
import java.util.HashMap;
import java.util.Set;

public class PurchasingManager
{
	private static BasePurchasingObserver spxObserver;
	private static int siRequests;

	private static String NextRequestId()
	{
		return Integer.toString(++siRequests);
	}

	public static void registerObserver(BasePurchasingObserver observer)
	{
		spxObserver = observer;
	}

	public static String initiateGetUserIdRequest()
	{
		String id = NextRequestId();
		// The observer is called synchronously, before the request id is returned, unlike the
		// Amazon SDK, which delivers responses later.
		spxObserver.onGetUserIdResponse(new GetUserIdResponse(id, GetUserIdResponse.GetUserIdRequestStatus.FAILED));
		return id;
	}

	public static String initiateItemDataRequest(Set<String> skus)
	{
		String id = NextRequestId();
		spxObserver.onItemDataResponse(new ItemDataResponse(id, ItemDataResponse.ItemDataRequestStatus.SUCCESSFUL_WITH_UNAVAILABLE_SKUS,
				skus, new HashMap<String, Item>()));
		return id;
	}

	public static String initiatePurchaseUpdatesRequest(Offset offset)
	{
		String id = NextRequestId();
		spxObserver.onPurchaseUpdatesResponse(new PurchaseUpdatesResponse(id, PurchaseUpdatesResponse.PurchaseUpdatesRequestStatus.SUCCESSFUL,
				Collections.<Receipt>emptySet(), Collections.<String>emptySet(), offset, false));
		return id;
	}

	public static String initiatePurchaseRequest(String sku)
	{
		String id = NextRequestId();
		spxObserver.onPurchaseResponse(new PurchaseResponse(id, PurchaseResponse.PurchaseRequestStatus.FAILED, null));
		return id;
	}
}
