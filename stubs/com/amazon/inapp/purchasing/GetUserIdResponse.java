// Stand-in for the Amazon in-app purchasing SDK (v1), which no registry serves. The Amazon
// Appstore is not on this device: nothing is owned, items are unavailable and purchases fail.
package com.amazon.inapp.purchasing;

public class GetUserIdResponse
{
	public enum GetUserIdRequestStatus { SUCCESSFUL, FAILED }

	private final String msRequestId;
	private final GetUserIdRequestStatus meStatus;

	public GetUserIdResponse(String requestId, GetUserIdRequestStatus status)
	{
		msRequestId = requestId;
		meStatus = status;
	}

	public String getRequestId()
	{
		return msRequestId;
	}

	public GetUserIdRequestStatus getUserIdRequestStatus()
	{
		return meStatus;
	}
}
