// Stand-in for the Samsung in-app purchase (v2) sample helper code, which no registry serves.
// Samsung's store is not on this device: the service cannot be reached and nothing can be bought.
package com.sec.android.iap.sample.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import com.sec.android.iap.sample.vo.ErrorVO;

public class SamsungIapHelper
{
	public static final int IAP_ERROR_INITIALIZATION = -1000;

	public interface OnIapBindListener
	{
		void onBindIapFinished(int statusCode);
	}

	public SamsungIapHelper(Context context)
	{
	}

	public void setMode(int mode)
	{
	}

	/** Samsung's store app is not installed. */
	public boolean isInstalledIapPackage(Context context)
	{
		return false;
	}

	public boolean isValidIapPackage(Context context)
	{
		return false;
	}

	/** The store app cannot be installed from here. */
	public void installIapPackage(Activity activity)
	{
	}

	public void bindIapService(OnIapBindListener listener)
	{
		listener.onBindIapFinished(IAP_ERROR_INITIALIZATION);
	}

	public ErrorVO init()
	{
		ErrorVO error = new ErrorVO();
		error.setErrorCode(IAP_ERROR_INITIALIZATION);
		error.setErrorString("The in-app purchase service is not available");
		return error;
	}

	public void startAccountActivity(Activity activity)
	{
	}

	public void startPurchase(Activity activity, int requestCode, String itemGroupId, String itemId)
	{
	}

	private Bundle Failure()
	{
		Bundle result = new Bundle();
		result.putInt("STATUS_CODE", IAP_ERROR_INITIALIZATION);
		result.putString("ERROR_STRING", "The in-app purchase service is not available");
		return result;
	}

	public Bundle getItemList(String itemGroupId, String itemType)
	{
		return Failure();
	}

	public Bundle getItemsInbox(String itemGroupId)
	{
		return Failure();
	}

	public void showIapDialog(Activity activity, String title, String message, boolean finishActivity, final Runnable onOk)
	{
		new AlertDialog.Builder(activity).setTitle(title).setMessage(message)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						if (onOk != null)
						{
							onOk.run();
						}
					}
				}).show();
	}

	public void dispose()
	{
	}
}
