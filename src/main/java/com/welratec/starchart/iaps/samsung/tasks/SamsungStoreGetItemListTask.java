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
 * Fetches the store's item list in the background and passes it to the store bridge's inventory on
 * the UI thread. Calling execute() again cancels the running fetch first.
 */
public class SamsungStoreGetItemListTask
{
	// Log Tag
	private static final String TAG = "SamsungStoreGetItemListTask";	
	
	private Activity 						mxActivity;
	private IAPSamsungStoreBridge 			mxStoreBridge;
	private SamsungIapHelper 				mSamsungIapHelper;
	private SamsungProgressDialog			mProgressDialog;
	private GetItemListTask 				mGetItemListTask = null;

	
	public SamsungStoreGetItemListTask( Activity _Activity, IAPSamsungStoreBridge _bridge, SamsungIapHelper _samsungIapHelper, SamsungProgressDialog _progressDialog )
	{
		mxActivity = _Activity;
		mxStoreBridge = _bridge;
		mSamsungIapHelper = _samsungIapHelper;				// Helper IAB class for IAP functionality and item management
		mProgressDialog = _progressDialog;
	}
	
	public void execute( )
	{
		safeGetItemListTask();
	}
	
	
	public void OnAppDestroy( )
	{
		// Only the latest task is tracked; a cancelled task skips onPostExecute, leaving the
		// bridge inventory as it was.
		if( mGetItemListTask != null && mGetItemListTask.getStatus() != AsyncTask.Status.FINISHED )
		{
			mGetItemListTask.cancel( true );
		}
	}
	
	
	/**
	 * Safely executes the GetItemListTask.
	 * NOTE: If there is an active GetItemListTask then it will be canceled.
	 */
	private void safeGetItemListTask( ) 
	{
		try 
		{
			if ( this.mGetItemListTask != null  &&  mGetItemListTask.getStatus() != AsyncTask.Status.FINISHED ) 
			{
				this.mGetItemListTask.cancel( true );
			}
		
			mGetItemListTask = new GetItemListTask( this.mxActivity );
			// A rejected execution is only logged; no fetch runs and onPostExecute is never
			// called.
			mGetItemListTask.execute( new String[] {} );
		
		} catch (RejectedExecutionException e) {
			Log.e( TAG, "safeGetItemListTask()\n" + e.toString() );
		} catch( Exception e ) {
			e.printStackTrace();
			Log.e( TAG, "safeGetItemListTask()\n" + e.toString() );
		}
	}
	
	
	/**
	 * ASyncTask for getting the items from the Samsung Store.
	 * Populates the store bridge's item inventory,
	 * or an error will be logged if no items returned.
	 *
	 */
	private class GetItemListTask extends AsyncTask<String, Object, Boolean> 
	{
		// member variables
		private Context 			mContext = null;
		private ErrorVO 			mErrorVO = new ErrorVO();
		private ArrayList<ItemVO> 	mInventory = null;
	
		/**
		 * Constructor for the task.
		 * @param _context: Application Context
		 */
		public GetItemListTask( Context _context )
		{
			mContext = _context;
		}
	
	
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute( );
			Log.d( TAG, "Connecting to store..." );
		}
	
	
		/**
		 * Attempts to get the list of Items from the Samsung Store and fills the inventory list
		 * with the returned items.
		 */
		@Override
		protected Boolean doInBackground( String... params )
		{
			Bundle saxBundle = null;
			try
			{
				// Get the item list from the Samsung Store
				saxBundle = mSamsungIapHelper.getItemList( "YOUR_ITEM_GROUP_ID", "01" );

				// Status, error text and upgrade URL are stored before the status check so the
				// failure path in onPostExecute can use them.
				mErrorVO.setErrorCode( saxBundle.getInt( "STATUS_CODE" ) );
				mErrorVO.setErrorString( saxBundle.getString( "ERROR_STRING" ) );
				mErrorVO.setExtraString( saxBundle.getString( "IAP_UPGRADE_URL" ) );
				
				// There was an error
				if( mErrorVO.getErrorCode() != 0 )
				{
					Log.d( TAG, saxBundle.getString( "ERROR_STRING" ) );
					return false;
				}
	
				ArrayList<String> resultList = saxBundle.getStringArrayList( "RESULT_LIST" );
				// mInventory stays null when RESULT_LIST is missing, yet the task still returns
				// true; onPostExecute checks for null before using it.
				if( resultList != null )
				{
					mInventory = new ArrayList<ItemVO>( );
					for ( String item : resultList ) 
					{
						mInventory.add( new ItemVO( item ) );
					}
				} else {
					Log.d( TAG, "Bundle Value 'RESULT_LIST' is null.\n" );
				} 
			} catch( Exception e ) {
				e.printStackTrace();
				// Any exception, including a null bundle, reports false with only the ErrorVO
				// fields set before the throw.
				return false;
			}
	
			return true;
		}
	
	
		/**
		 * Dismisses the progress dialog, then passes the items to the store bridge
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
					// A null or empty inventory never replaces what the store bridge already
					// holds.
					if( mInventory != null && mInventory.size() > 0 ) 
					{
						mxStoreBridge.SetItemInventory( mInventory );
					}
					else if ( !TextUtils.isEmpty( mErrorVO.getErrorString( )) )
					{
						Log.e( TAG, "Error when getting items from Samsung Store server: " + mErrorVO.getErrorString( ) );
					}
				} catch( Exception e ) {
					e.printStackTrace();
					
					Log.e( TAG, e.getMessage() );
					
				}
			} 

			else {
				// Only status -1001 shows the upgrade dialog; its OK button opens the URL read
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
					Log.e( TAG, "Unknown error occured: " + mErrorVO.getErrorString( ) );
				}
			}
		}
	}
}
