// Stand-in for the Google Play in-app billing v3 helper classes, which no registry serves. The
// stand-in store owns nothing and knows no prices; a purchase ends with billing unavailable.
package com.google.android.billingv3.util;

public class IabResult
{
	public static final int RESULT_OK = 0;
	public static final int RESULT_BILLING_UNAVAILABLE = 3;

	private final int miResponse;
	private final String msMessage;

	public IabResult(int response, String message)
	{
		miResponse = response;
		msMessage = message;
	}

	public boolean isSuccess()
	{
		return miResponse == RESULT_OK;
	}

	public boolean isFailure()
	{
		return !isSuccess();
	}

	@Override
	public String toString()
	{
		return "IabResult: " + msMessage + " (response: " + miResponse + ")";
	}
}
