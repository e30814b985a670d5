/*
 * Shows an "unlocked" dialog for each purchase it is told about. It looks up the IAPItem for the
 * bought app data value and opens a GenericDialogBox with that item's title and message resource
 * IDs, using the activity and handler given at construction. Model change events are ignored.
 */
package com.welratec.starchart.ui;

import android.app.Activity;
import android.os.Handler;

import com.welratec.starchart.iaps.IAPItem;
import com.welratec.starchart.iaps.IAPItemDatabase;
import com.welratec.starchart.iaps.IAPModelChangedListener;
import com.welratec.starchart.ui.mainmenu.components.GenericDialogBox;
import com.welratec.starchart.xplat.AppDataNativeInterface;

public class NotificationManager implements IAPModelChangedListener
{
	private Activity	mxActivity;
	private Handler		mxHandler;
	
	public NotificationManager( final Activity xActivity, final Handler xHandler)
	{
		this.mxActivity = xActivity;
		this.mxHandler	= xHandler;
	}
	
	
	@Override
	public void OnIAPModelChanged() { }

	
	@Override
	public void OnIAPBought(AppDataNativeInterface.AppDataElementEnum eBoughtIAPValue)
	{
		IAPItem xIAPItem = IAPItemDatabase.GetItemForAppDataEnum( eBoughtIAPValue );

		// Values with no matching item in IAPItemDatabase produce no dialog.
		if( xIAPItem != null )
		{
			int iTitleID = xIAPItem.miUnlockedDlgTitleID;
			int iMsgID	 = xIAPItem.miUnlockedDlgMessageID;

			new GenericDialogBox( this.mxActivity, this.mxHandler, iTitleID, iMsgID ).ShowDialog();
		}
	}

}
