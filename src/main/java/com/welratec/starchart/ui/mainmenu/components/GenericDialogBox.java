/*
 * Shows an alert dialog with a title, a message and a single OK button, all taken from string
 * resources. The show step is posted to the given handler, either at once or after a one-second
 * delay. The static builders can also be called directly, with plain strings or resource IDs. They
 * return the builder without showing it, so callers can add more to it before showing.
 */
package com.welratec.starchart.ui.mainmenu.components;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Handler;

import com.welratec.starchart.R;

public class GenericDialogBox
{
	private Activity mxActivity;
	private Handler mxHandler;
	private int miTitleResID;
	private int miMessageResID;
	
	public GenericDialogBox(Activity vxActivity, Handler vxHandler, int viTitleResID, int viMessageResID)
	{
		mxActivity = vxActivity;
		mxHandler = vxHandler;
		miTitleResID = viTitleResID;
		miMessageResID = viMessageResID;
	}
	
	public void ShowDialogDelayed()
	{
		// The delay is 1000 ms. The activity and resource IDs are read when the runnable runs, not
		// when it is posted.
		mxHandler.postDelayed(new Runnable() 
		{			
			@Override
			public void run() 
			{
				ShowDialogBox();
			}
		}, 1000);
	}
	
	public void ShowDialog()
	{
		mxHandler.post(new Runnable() 
		{			
			@Override
			public void run() 
			{
				ShowDialogBox();
			}
		});
	}
	
	public static AlertDialog.Builder CreateBasicDialogBox(Activity vxActivity, String vsTitle, String vsMessage)
	{
		AlertDialog.Builder xAlertDialogBuilder = new AlertDialog.Builder(vxActivity);
		
		xAlertDialogBuilder.setTitle(vsTitle);
		
		xAlertDialogBuilder.setMessage(vsMessage);
		
		String sOK = vxActivity.getApplicationContext().getString(R.string.OK);
		// With a null listener, pressing OK only dismisses the dialog.
		xAlertDialogBuilder.setPositiveButton(sOK, null);
		
		return xAlertDialogBuilder;
	}
	
	public static AlertDialog.Builder CreateBasicDialogBox(Activity vxActivity, int viTitleResID, int viMessageResID)
	{
		AlertDialog.Builder xAlertDialogBuilder = new AlertDialog.Builder(vxActivity);
		
		xAlertDialogBuilder.setTitle(viTitleResID);
		
		xAlertDialogBuilder.setMessage(viMessageResID);
		
		String sOK = vxActivity.getApplicationContext().getString(R.string.OK);
		xAlertDialogBuilder.setPositiveButton(sOK, null);
		
		return xAlertDialogBuilder;
	}
		
	private void ShowDialogBox()    
	{
		AlertDialog.Builder xAlertDialogBuilder = CreateBasicDialogBox(mxActivity, miTitleResID, miMessageResID);
		xAlertDialogBuilder.show();
	}
}
