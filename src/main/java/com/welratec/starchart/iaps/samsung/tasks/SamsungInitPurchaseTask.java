/*
 * Initializes the Samsung IAP service on a background AsyncTask. Back on the UI thread it
 * dismisses the shared progress dialog, then either starts buying the chosen element or shows a
 * dialog. execute() goes through safeInitTask(), which cancels any unfinished earlier InitTask
 * before it starts a new one. OnAppDestroy() cancels the task held in the field. Each InitTask's
 * ErrorVO is written in doInBackground and read in onPostExecute, where the error code picks the
 * outcome: 0 starts a purchase, -1001 offers an upgrade link, and any other code shows a failure
 * dialog.
 */
package com.welratec.starchart.iaps.samsung.tasks;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.welratec.starchart.iaps.samsung.SamsungProgressDialog;
import com.welratec.starchart.iaps.samsung.SamsungStoreConstants;
import com.welratec.starchart.xplat.AppDataNativeInterface;
import com.sec.android.iap.sample.helper.SamsungIapHelper;
import com.sec.android.iap.sample.vo.ErrorVO;

import java.util.concurrent.RejectedExecutionException;

public class SamsungInitPurchaseTask
{
	// Log Tag
	private static final String TAG = "SamsungInitPurchaseTask";	
	
	private Activity 							mxActivity;
	private SamsungIapHelper 					mSamsungIapHelper;
	private SamsungProgressDialog 				mProgressDialog;
	/**
	 * Element to buy once init succeeds; if null, init still runs and the success toast appears,
	 * but no purchase starts.
	 */
	private AppDataNativeInterface.AppDataElementEnum 	meSelectedIAPToPurchase;
	/**
	 * Latest InitTask started here; null until execute() is first called.
	 */
	private InitTask 							mInitIAPServiceTask = null;
	
	
	public SamsungInitPurchaseTask( Activity _Activity, SamsungIapHelper _samsungIapHelper, SamsungProgressDialog _progressDialog, AppDataNativeInterface.AppDataElementEnum _selectedIapToPurchase )
	{
		mxActivity = _Activity;
		mSamsungIapHelper = _samsungIapHelper;				// Helper IAB class for IAP functionality and item management
		mProgressDialog = _progressDialog;
		meSelectedIAPToPurchase = _selectedIapToPurchase;
	}
	
	
	public void execute( )
	{
		safeInitTask();
	}
	
	
	public void OnAppDestroy( )
	{
		if( mInitIAPServiceTask != null && mInitIAPServiceTask.getStatus() != AsyncTask.Status.FINISHED )
		{
			// A cancelled AsyncTask skips onPostExecute, so no dialog, toast or purchase follows.
			mInitIAPServiceTask.cancel( true );
		}
	}
	
	/**
	 * Safely executes the InitTask.
	 * NOTE: If there is an active InitTask then it will be canceled.
	 */
	private void safeInitTask( ) 
	{
		try 
		{
			// The old task is cancelled before the field is replaced, because after that it can no
			// longer be reached.
			if( this.mInitIAPServiceTask != null  &&  mInitIAPServiceTask.getStatus() != AsyncTask.Status.FINISHED ) 
			{
				this.mInitIAPServiceTask.cancel( true );
			}
		
			mInitIAPServiceTask = new InitTask( );
			mInitIAPServiceTask.execute( new String[] {} );
		
		} catch (RejectedExecutionException e) {
			Log.e( TAG, "safeInitTask()\n" + e.toString() );
		} catch( Exception e ) {
			e.printStackTrace();
			Log.e( TAG, "safeInitTask()\n" + e.toString() );
		}
	}
	
	/**
	 * ASyncTask for initializing the Samsung IAP service.
	 * On success it starts the purchase of the selected item,
	 * otherwise an error dialog is shown.
	 *
	 */
	private class InitTask extends AsyncTask<String, Object, Boolean> 
	{
		// member variables
		private ErrorVO 					mErrorVO = new ErrorVO();
	
		/**
		 * Default constructor for the task.
		 */
		public InitTask()
		{
		}
	
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute( );
		}
	
		/**
		 * Attempts to initialize the Samsung IAP service.
		 */
		@Override
		protected Boolean doInBackground( String... params )
		{
			// This stays true unless init throws. A non-zero error code returned by init still
			// yields true, and onPostExecute sorts out the codes.
			Boolean xbResult = true;
			try
			{
				// 1.  Initialize the service
			    mErrorVO = mSamsungIapHelper.init( );
			} catch( Exception e ) {
				e.printStackTrace();
				
				Log.e( TAG, e.getMessage() );
				// mErrorVO is not replaced in this case, so the final branch of onPostExecute
				// shows the error string of the ErrorVO created with the task.
				xbResult = false;
			}
			
			return xbResult;
		}
	
	
		/**
		 * Dismisses the progress dialog, then starts the purchase or shows an error dialog.
		 */
		@Override
		protected void onPostExecute( Boolean _result )
		{
			// Dismissed before any branch, so it closes on every outcome, including a thrown init.
			mProgressDialog.dismiss();
	
			if( true == _result )
			{
				if( mErrorVO.getErrorCode( ) == 0 )
				{
					Toast.makeText( mxActivity, SamsungStoreConstants.MSG_SUCCESS_INIT_IAP, Toast.LENGTH_SHORT ).show();
	
					// The item ID comes from saxIAP_SKUMap keyed by this enum, and the group ID is
					// the same literal used by the other Samsung store tasks.
					if( meSelectedIAPToPurchase != null )
					{
						
						// 2.  Initiate the purchase
						mSamsungIapHelper.startPurchase( mxActivity,						// Activity 
															1,								// Mode
															"YOUR_ITEM_GROUP_ID",			// Item GroupID
															SamsungStoreConstants.saxIAP_SKUMap.get( meSelectedIAPToPurchase ) );	// Item ID
						
					}					
				}
				
				else if( mErrorVO.getErrorCode( ) == -1001 ) 
				{
					//Show the latest version setup dialog
					Runnable OkBtnRunnable = new Runnable( )
					{
						public void run( )
						{
							Intent intent = new Intent( );
							// The OK action opens the URI held in the ErrorVO's extra string. If
							// no activity can handle it, the exception is caught and printed
							// instead of propagating.
							intent.setData( Uri.parse( mErrorVO.getExtraString( ) ) );
							intent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
							
							try
							{
								mxActivity.startActivity( intent );
							} catch( ActivityNotFoundException e ) {
								e.printStackTrace();
							}
						}
					};
					mSamsungIapHelper.showIapDialog( mxActivity, 
														mxActivity.getString( SamsungStoreConstants.IAP_TITLE ),
														mxActivity.getString( SamsungStoreConstants.IAP_UPGRADE_IS_REQUIRED )
																+ "\n\n" + mErrorVO.getErrorString( ), true, OkBtnRunnable );
					
					Log.e( TAG, mErrorVO.getErrorString( ) );
				} else {
					mSamsungIapHelper.showIapDialog( mxActivity, 
														mxActivity.getString( SamsungStoreConstants.IAP_TITLE ),
														mxActivity.getString( SamsungStoreConstants.MSG_FAILED_INIT_IAP )
																+ "\n\n" + mErrorVO.getErrorString( ), false, null );
					Log.e( TAG, mErrorVO.getErrorString( ) );
				}
			} else {
				// Reached only when init threw; it shows the same failure dialog as an
				// unrecognized error code.
				mSamsungIapHelper.showIapDialog( mxActivity, 
													mxActivity.getString(SamsungStoreConstants.IAP_TITLE),
													mxActivity.getString(SamsungStoreConstants.MSG_FAILED_INIT_IAP) + "\n\n" + mErrorVO.getErrorString(), false, null );
				Log.e( TAG, mErrorVO.getErrorString( ) );
			}
		} // END : onPostExecute
	}
}
