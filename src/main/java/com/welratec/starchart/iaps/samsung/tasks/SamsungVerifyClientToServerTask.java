/*
 * Runs each verification as a new AsyncTask: execute starts one for the purchase, and OnAppDestroy
 * cancels the latest one if it has not finished. When the task ends, onPostExecute runs on the UI
 * thread, closes the progress dialog and shows an error dialog through the Samsung helper.
 */
package com.welratec.starchart.iaps.samsung.tasks;

import android.app.Activity;
import android.os.AsyncTask;

import com.sec.android.iap.sample.helper.SamsungIapHelper;
import com.sec.android.iap.sample.vo.PurchaseVO;
import com.welratec.starchart.iaps.samsung.IAPSamsungStoreBridge;
import com.welratec.starchart.iaps.samsung.SamsungProgressDialog;
import com.welratec.starchart.iaps.samsung.SamsungStoreConstants;

/**
 * Has Samsung's server confirm a purchase before the item is unlocked. No verification server
 * can be reached from this app, so a purchase is never confirmed: the user is told it is invalid.
 */
public class SamsungVerifyClientToServerTask
{
	private final Activity mxActivity;
	private final SamsungIapHelper mSamsungIapHelper;
	private final SamsungProgressDialog mProgressDialog;
	/**
	 * Only the most recent task is kept, so OnAppDestroy can cancel only that one.
	 */
	private VerifyTask mxTask;

	public SamsungVerifyClientToServerTask(Activity _activity, IAPSamsungStoreBridge _bridge, SamsungIapHelper _samsungIapHelper,
	                                       SamsungProgressDialog _progressDialog)
	{
		mxActivity = _activity;
		mSamsungIapHelper = _samsungIapHelper;
		mProgressDialog = _progressDialog;
	}

	public void execute(PurchaseVO _purchase)
	{
		mxTask = new VerifyTask();
		mxTask.execute(_purchase);
	}

	public void OnAppDestroy()
	{
		if (mxTask != null && mxTask.getStatus() != AsyncTask.Status.FINISHED)
		{
			mxTask.cancel(true);
		}
	}

	private class VerifyTask extends AsyncTask<PurchaseVO, Void, Boolean>
	{
		@Override
		protected Boolean doInBackground(PurchaseVO... _purchases)
		{
			return false;
		}

		@Override
		protected void onPostExecute(Boolean _verified)
		{
			// The result is not read: the progress dialog closes and the invalid-purchase message
			// shows in every case.
			mProgressDialog.dismiss();
			mSamsungIapHelper.showIapDialog(mxActivity, mxActivity.getString(SamsungStoreConstants.DLG_TITLE_ERROR),
					mxActivity.getString(SamsungStoreConstants.MSG_INVALID_PURCHASE), false, null);
		}
	}
}
