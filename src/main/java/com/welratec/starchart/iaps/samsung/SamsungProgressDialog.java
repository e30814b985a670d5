/*
 * Holds at most one indeterminate progress dialog on the given activity and replaces it on every
 * show.
 */
package com.welratec.starchart.iaps.samsung;

import android.app.Activity;
import android.app.ProgressDialog;

import com.welratec.starchart.R;

public class SamsungProgressDialog 
{
	private Activity mxActivity;
	private ProgressDialog mxDialog = null;
	private static final int WAITING_ING = R.string.waiting_ing;
	
	public SamsungProgressDialog(Activity _activity) {
		mxActivity = _activity;
	}
	
	public void show() {
		// Any earlier dialog is closed first, so repeated show calls never stack dialogs.
		dismiss();
		mxDialog = ProgressDialog.show(mxActivity, "", mxActivity.getString(WAITING_ING), true);		
	}
	
	public void dismiss() {
		if (mxDialog != null) {
			try {
				if (mxDialog.isShowing()) {
					mxDialog.dismiss();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}			
		}

		// The reference is cleared even when dismissing throws.
		mxDialog = null;		
	}
}
