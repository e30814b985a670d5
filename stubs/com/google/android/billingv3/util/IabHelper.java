// Stand-in for the Google Play in-app billing v3 helper classes, which no registry serves. The
// stand-in store owns nothing and knows no prices; a purchase ends with billing unavailable.
package com.google.android.billingv3.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.List;

public class IabHelper
{
	private static final String TAG = "IabHelper";

	public interface OnIabSetupFinishedListener
	{
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener
	{
		void onQueryInventoryFinished(IabResult result, Inventory inventory);
	}

	public interface OnIabPurchaseFinishedListener
	{
		void onIabPurchaseFinished(IabResult result, Purchase purchase);
	}

	private boolean mbDebugLogging;

	public IabHelper(Context context, String base64PublicKey)
	{
	}

	public void enableDebugLogging(boolean enable)
	{
		mbDebugLogging = enable;
	}

	public void startSetup(OnIabSetupFinishedListener listener)
	{
		listener.onIabSetupFinished(new IabResult(IabResult.RESULT_OK, "Setup successful."));
	}

	/** Nothing is owned. */
	public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus, QueryInventoryFinishedListener listener)
	{
		listener.onQueryInventoryFinished(new IabResult(IabResult.RESULT_OK, "Inventory refresh successful."), new Inventory());
	}

	public void launchPurchaseFlow(Activity activity, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData)
	{
		if (mbDebugLogging)
		{
			Log.d(TAG, "Purchase of " + sku + ": billing is not available");
		}
		listener.onIabPurchaseFinished(new IabResult(IabResult.RESULT_BILLING_UNAVAILABLE, "Billing unavailable"), null);
	}

	/** No purchase flow is ever waiting for a result. */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data)
	{
		return false;
	}

	public void dispose()
	{
	}
}
