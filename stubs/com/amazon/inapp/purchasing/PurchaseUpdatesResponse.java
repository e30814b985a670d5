// Stand-in for the Amazon in-app purchasing SDK (v1), which no registry serves. The Amazon
// Appstore is not on this device: nothing is owned, items are unavailable and purchases fail.
package com.amazon.inapp.purchasing;

import java.util.Set;

public class PurchaseUpdatesResponse
{
	public enum PurchaseUpdatesRequestStatus { SUCCESSFUL, FAILED }

	private final String msRequestId;
	private final PurchaseUpdatesRequestStatus meStatus;
	private final Set<Receipt> mxReceipts;
	private final Set<String> mxRevokedSkus;
	private final Offset mxOffset;
	private final boolean mbMore;

	public PurchaseUpdatesResponse(String requestId, PurchaseUpdatesRequestStatus status, Set<Receipt> receipts, Set<String> revokedSkus,
	                               Offset offset, boolean more)
	{
		msRequestId = requestId;
		meStatus = status;
		mxReceipts = receipts;
		mxRevokedSkus = revokedSkus;
		mxOffset = offset;
		mbMore = more;
	}

	public String getRequestId()
	{
		return msRequestId;
	}

	public PurchaseUpdatesRequestStatus getPurchaseUpdatesRequestStatus()
	{
		return meStatus;
	}

	public Set<Receipt> getReceipts()
	{
		return mxReceipts;
	}

	public Set<String> getRevokedSkus()
	{
		return mxRevokedSkus;
	}

	public Offset getOffset()
	{
		return mxOffset;
	}

	public boolean isMore()
	{
		return mbMore;
	}
}
