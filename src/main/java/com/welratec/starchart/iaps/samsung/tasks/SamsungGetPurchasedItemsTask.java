package com.welratec.starchart.iaps.samsung.tasks;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.welratec.starchart.iaps.samsung.IAPSamsungStoreBridge;
import com.welratec.starchart.iaps.samsung.SamsungProgressDialog;
import com.welratec.starchart.iaps.samsung.SamsungStoreConstants;
import com.sec.android.iap.sample.helper.SamsungIapHelper;
import com.sec.android.iap.sample.vo.ErrorVO;
import com.sec.android.iap.sample.vo.ItemVO;

import java.util.ArrayList;
import java.util.concurrent.RejectedExecutionException;

/**
 * Fetches the purchased-items inbox in the background and hands it to the store bridge on the UI
 * thread. At most one fetch is tracked; calling execute() again cancels the running one first.
 */
public class SamsungGetPurchasedItemsTask
{
	// Log Tag
	private static final String TAG = "SamsungGetPurchasedItemsTask";	
	
	private Activity 						mxActivity;
	private IAPSamsungStoreBridge 			mxStoreBridge;
	private SamsungIapHelper 				mSamsungIapHelper;
	private SamsungProgressDialog			mProgressDialog;
	private GetPurchasedItemListTask 		mGetPurchasedItemListTask = null;
	
	public SamsungGetPurchasedItemsTask( Activity _Activity, IAPSamsungStoreBridge _bridge, SamsungIapHelper _samsungIapHelper, SamsungProgressDialog _progressDialog )
	{
		mxActivity = _Activity;
		mxStoreBridge = _bridge;
		mSamsungIapHelper = _samsungIapHelper;				// Helper IAB class for IAP functionality and item management
		mProgressDialog = _progressDialog;
	}
	
	
	public void execute( )
	{
		safeGetPurchasedItemListTask();
	}
	
	
	public void OnAppDestroy( )
	{
		// Only the most recently started task is held, so only it can be cancelled here. A
		// cancelled AsyncTask skips onPostExecute, so neither the dialog dismissal nor the bridge
		// update happens.
		if( mGetPurchasedItemListTask != null && mGetPurchasedItemListTask.getStatus() != AsyncTask.Status.FINISHED )
		{
			mGetPurchasedItemListTask.cancel( true );
		}
	}
	
	/**
	 * Safely executes the GetPurchasedItemListTask.
	 * NOTE: If there is an active GetPurchasedItemListTask then it will be canceled.
	 */
	private void safeGetPurchasedItemListTask() 
	{
		try 
		{
			if ( this.mGetPurchasedItemListTask != null  &&  mGetPurchasedItemListTask.getStatus() != AsyncTask.Status.FINISHED ) 
			{
				// cancel(true) may interrupt the worker during the store call; the replaced task's
				// results are never delivered.
				this.mGetPurchasedItemListTask.cancel( true );
			}
		
			mGetPurchasedItemListTask = new GetPurchasedItemListTask( this.mxActivity );
			// If the executor rejects the task, the catch below only logs it and onPostExecute
			// never runs.
			mGetPurchasedItemListTask.execute( new String[] {} );
		
		} catch (RejectedExecutionException e) {
			Log.e( TAG, "safeGetItemListTask()\n" + e.toString() );
		} catch( Exception e ) {
			e.printStackTrace();
			Log.e( TAG, "safeGetItemListTask()\n" + e.toString() );
		}
	}
	
	
	
	/**
	 * ASyncTask for getting the purchased items from the Samsung Store.
	 * Passes the purchased items list to the store bridge,
	 * or an error will be logged if no items returned.
	 *
	 */
	private class GetPurchasedItemListTask extends AsyncTask<String, Object, Boolean> 
	{
		// member variables
		private Context 			mContext = null;
		private ErrorVO 			mErrorVO = new ErrorVO();
		ArrayList<ItemVO> 			mxPurchasedItemInventory = new ArrayList<ItemVO>();
	
		/**
		 * Constructor for the task.
		 * @param _context: Application Context
		 */
		public GetPurchasedItemListTask( Context _context )
		{
			mContext = _context;
		}
	
	
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute( );
			Log.d( TAG, "Connecting to Store..." );
		}
	
	
		/**
		 * Attempts to get the items inbox from the Samsung Store and fills the purchased item list
		 * with the returned items.
		 */
		@Override
		protected Boolean doInBackground( String... params )
		{
			Bundle saxBundle = null;
			try
			{
				// Get the items inbox from the Samsung Store
				saxBundle = mSamsungIapHelper.getItemsInbox( "YOUR_ITEM_GROUP_ID" );
				Log.d( TAG, "Got Items inbox bundle." );
				// Status, error text and upgrade URL are copied before the status check so the
				// failure path in onPostExecute can still show them.
				mErrorVO.setErrorCode( saxBundle.getInt( "STATUS_CODE" ) );
				mErrorVO.setErrorString( saxBundle.getString( "ERROR_STRING" ) );
				mErrorVO.setExtraString( saxBundle.getString( "IAP_UPGRADE_URL" ) );
				
				// There was an error
				if( mErrorVO.getErrorCode() != 0 )
				{                            
					Log.d( TAG, "error occurred." );
					Log.d( TAG, saxBundle.getString( "ERROR_STRING" ) );
					return false;
				}
	
				Log.d( TAG, "Getting Items..." );
				ArrayList<String> resultList = saxBundle.getStringArrayList( "RESULT_LIST" );
				// A missing RESULT_LIST is not a failure: the task still returns true with an
				// empty inventory.
				if( resultList != null )
				{
					for ( String item : resultList ) 
					{
						mxPurchasedItemInventory.add( new ItemVO( item ) );
					}
				}
					
				else
				{
					Log.d( TAG, "Bundle Value 'RESULT_LIST' is null.\n" );
				} 
			} catch( Exception e ) {
				e.printStackTrace();
				// Any exception, including a null bundle, reports false; mErrorVO then holds only
				// the fields set before the throw.
				return false;
			}
	
			mProgressDialog.dismiss();
			return true;
		}
	
	
		/**
		 * Dismisses the progress dialog, then passes the purchased items to the store bridge
		 * or handles the error.
		 */
		@Override
		protected void onPostExecute( Boolean _result )
		{
			mProgressDialog.dismiss();
			
			if( true == _result )
			{
				try
				{
					// The inventory starts as an empty list, so no null check is needed. An empty
					// list leaves the bridge untouched and logs the store's error text only if
					// there is some.
					if( this.mxPurchasedItemInventory.size() > 0 ) 
					{  		
						mxStoreBridge.SetPurchasedItemsList( mxPurchasedItemInventory );
					}
					else if ( !TextUtils.isEmpty( mErrorVO.getErrorString( )) )
					{
						Log.e( TAG, mxActivity.getString( SamsungStoreConstants.DLG_TITLE_ERROR ) + " : " + mErrorVO.getErrorString( ) );
					}
				} catch( Exception e ) {
					e.printStackTrace();
					
					Log.e( TAG, e.getMessage() );
				}
			} else {
				// Only status -1001 offers the upgrade dialog, whose OK button opens the URL read
				// from IAP_UPGRADE_URL.
				if( mErrorVO.getErrorCode() == -1001 )
				{
					// Show the latest version setup dialog
					Runnable OkBtnRunnable = new Runnable( )
					{
						public void run( )
						{
							Intent intent = new Intent( );
							intent.setData( Uri.parse( mErrorVO.getExtraString( ) ) );
							intent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
	
							// Catches the case where no installed app can handle the upgrade URL.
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
				} else if( !TextUtils.isEmpty( mErrorVO.getErrorString( ) ) ) {
					Log.e( TAG, "Unknown error occurred: " + mErrorVO.getErrorString( ) );
				}
			}
		}
	}
}
