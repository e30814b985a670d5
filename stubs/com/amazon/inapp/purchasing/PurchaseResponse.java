// Stand-in for the Amazon in-app purchasing SDK (v1), which no registry serves. The Amazon
// Appstore is not on this device: nothing is owned, items are unavailable and purchases fail.
package com.amazon.inapp.purchasing;

public class PurchaseResponse
{
	public enum PurchaseRequestStatus { SUCCESSFUL, ALREADY_ENTITLED, FAILED, INVALID_SKU }

	private final String msRequestId;
	private final PurchaseRequestStatus meStatus;
	private final Receipt mxReceipt;

	public PurchaseResponse(String requestId, PurchaseRequestStatus status, Receipt receipt)
	{
		msRequestId = requestId;
		meStatus = status;
		mxReceipt = receipt;
	}

	public String getRequestId()
	{
		return msRequestId;
	}

	public PurchaseRequestStatus getPurchaseRequestStatus()
	{
		return meStatus;
	}

	public Receipt getReceipt()
	{
		return mxReceipt;
	}
}
