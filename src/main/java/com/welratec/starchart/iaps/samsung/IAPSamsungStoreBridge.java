/*
 * Connects the app's store-bridge interface to the Samsung in-app purchase helper and keeps the
 * store data the app asks about. Initialise must run first, because it creates the helper that
 * every later call uses. ConnectToStore checks the helper package on the handler's thread and then
 * binds the service. After binding it starts two tasks, whose results come back through
 * SetItemInventory and SetPurchasedItemsList. A purchase starts in BuyProduct and goes on through
 * the account and payment results in handleActivityResult. It ends in a verify task or in
 * OnFinishedPurchasingItem. Every lookup turns store item ids into enum values through
 * SamsungStoreConstants.saxIAP_SKUMap.
 */
package com.welratec.starchart.iaps.samsung;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.welratec.starchart.iaps.IStoreBridge;
import com.welratec.starchart.iaps.IStoreBridgeListener;
import com.welratec.starchart.iaps.samsung.tasks.SamsungGetPurchasedItemsTask;
import com.welratec.starchart.iaps.samsung.tasks.SamsungInitPurchaseTask;
import com.welratec.starchart.iaps.samsung.tasks.SamsungStoreGetItemListTask;
import com.welratec.starchart.iaps.samsung.tasks.SamsungVerifyClientToServerTask;
import com.welratec.starchart.xplat.AppDataNativeInterface.AppDataElementEnum;
import com.sec.android.iap.sample.helper.SamsungIapHelper;
import com.sec.android.iap.sample.vo.ItemVO;
import com.sec.android.iap.sample.vo.PurchaseVO;

import java.util.ArrayList;
import java.util.Iterator;

public class IAPSamsungStoreBridge implements IStoreBridge{
	
	private Activity mxActivity;
	private Handler mxUIThreadHandler;
	private SamsungIapHelper mSamsungIapHelper = null;
	private SamsungProgressDialog mProgressDialog = null; 
	private SamsungStoreGetItemListTask mxGetItemListTask = null;
	private SamsungInitPurchaseTask mxInitPurchaseTask = null;
	private SamsungVerifyClientToServerTask mxVerifyClientToServerTask = null;
	private SamsungGetPurchasedItemsTask mxGetPurchasedItemListTask = null;
	/**
	 * Set by BuyProduct and read only when the account activity result arrives, so the chosen item
	 * survives that round trip.
	 */
	private AppDataElementEnum meSelectedIAPToPurchase = null;
	private static final String TAG = "IAPSamsungBridgeNew";
	
	//Store it for the lifetime of the activity
	private IStoreBridgeListener mxBridgeListener;
	
	//Convenient repesntations of the store data, stored for the lifetime of the activity
	ArrayList<ItemVO> mxItemInventory = null;
	/**
	 * Item ids treated as owned, filled from the purchased-items task and from each finished
	 * purchase; this class only ever appends to it.
	 */
	ArrayList<String> mxPurchasedSkus = new ArrayList<String>();
	
	/**
	 * Set to true as soon as the bind succeeds and the tasks are started, before either task has
	 * delivered data.
	 */
	private boolean mbIsConnected = false;
	
	public IAPSamsungStoreBridge(Activity _app)
	{
		mxActivity = _app;
		// A no-argument Handler binds to the Looper of the thread running this constructor, and
		// ConnectToStore posts its work there.
		mxUIThreadHandler = new Handler();
		mProgressDialog = new SamsungProgressDialog(mxActivity);
	}
	
	@Override
	public void onAppStart() {}

	@Override
	public void onAppResume() {}

	@Override
	public void onAppDestroy()
	{
		// The helper exists only after Initialise, and each task exists only once its step has
		// started, hence the null checks.
		if(mSamsungIapHelper != null)
        {
        	mSamsungIapHelper.dispose();
        }
        if(mxInitPurchaseTask != null)
        {
        	mxInitPurchaseTask.OnAppDestroy();
        }
        if(mxGetItemListTask != null)
        {
        	mxGetItemListTask.OnAppDestroy();
        }
        if(mxVerifyClientToServerTask != null)
        {
        	mxVerifyClientToServerTask.OnAppDestroy();
        }
        if(mxGetPurchasedItemListTask != null)
        {
        	mxGetPurchasedItemListTask.OnAppDestroy();
        }
	}
	
	/**
	 * Linear search over the map values that returns the first key whose item id matches, or null
	 * for an id not in the map. For example, "000001001398" returns ExtendedSolarSystem. Since the
	 * ids in the map are distinct, the unspecified HashMap order cannot change the result.
	 */
	private AppDataElementEnum GetIAPEnumForSKU(String _strSKU)
	{
		Iterator<AppDataElementEnum> mapIterator = SamsungStoreConstants.saxIAP_SKUMap.keySet().iterator();
		while (mapIterator.hasNext())
		{
			AppDataElementEnum currentKey = mapIterator.next();
			String currentValue = SamsungStoreConstants.saxIAP_SKUMap.get(currentKey);
			
			if (currentValue.compareTo(_strSKU) == 0)
			{
				return currentKey;
			}
		}
		
		return null;
	}

	@Override
	public void Initialise(IStoreBridgeListener _listener)
	{
		mxBridgeListener = _listener;
		// Creating the helper here is why Initialise must come before ConnectToStore, BuyProduct
		// or handleActivityResult.
		mSamsungIapHelper = new SamsungIapHelper(mxActivity);
	}


	@Override
	public void ConnectToStore()
	{
		// Runs later on the handler's thread, not inside this call.
		mxUIThreadHandler.post(new Runnable() { @Override
		public void run()
		{
			if(mSamsungIapHelper.isInstalledIapPackage(mxActivity))
	        {
	        	getItemListService();
	        }
	        else
	        {
	        	// When the package is missing, only the install path runs, so no item list is
	        	// fetched and the connection flag stays false.
	        	mSamsungIapHelper.installIapPackage(mxActivity);
	        }
		} });
	}
	
	/**
	 * Sets the mode before binding, and the bind callback decides the rest: status 0 is treated as
	 * success, and any other value shows the bind-failed dialog.
	 */
	public void getItemListService() 
    {
    	//Set IAP mode
    	mSamsungIapHelper.setMode(SamsungStoreConstants.SELECTED_MODE);
    	
    	// Bind to IAP service
    	mSamsungIapHelper.bindIapService(new SamsungIapHelper.OnIapBindListener()
    	{ @Override
    	public void onBindIapFinished(int statusCode) 
    	{
    		// Bind to IAP service is successful
    		if (statusCode == 0)
    		{
    			//Publish our item list
    			mxGetItemListTask = new SamsungStoreGetItemListTask(mxActivity, IAPSamsungStoreBridge.this, mSamsungIapHelper, mProgressDialog);
                // The two tasks are started back to back and both receive this bridge and the
                // shared progress dialog.
                mxGetItemListTask.execute();
                
                //And our purchased item list
                mxGetPurchasedItemListTask = new SamsungGetPurchasedItemsTask(mxActivity, IAPSamsungStoreBridge.this, mSamsungIapHelper, mProgressDialog);
                mxGetPurchasedItemListTask.execute();
                
                //We are now connected successfully
            	mbIsConnected = true;
    		}
    		else
    		{
    			// The shared dialog is dismissed before the error dialog is shown, so no spinner
    			// is left over it.
    			mProgressDialog.dismiss();
    			mSamsungIapHelper.showIapDialog(mxActivity, mxActivity.getString(SamsungStoreConstants.IAP_TITLE), mxActivity.getString(SamsungStoreConstants.IAP_SERVICE_BIND_FAILED_MSG), false, null);
    		}
    	} });
    }

	/**
	 * Keeps the list reference as given; GetItemPrice searches it.
	 */
	public void SetItemInventory(ArrayList<ItemVO> _skuList) {
		mxItemInventory = _skuList;
	}

	public void SetPurchasedItemsList(ArrayList<ItemVO> _purchasedList)
	{
		// Appends without clearing, so a second call repeats ids; IsBought only tests for
		// presence, so its answers are unchanged.
		for(ItemVO xCurrItem: _purchasedList)
		{
			mxPurchasedSkus.add(xCurrItem.getItemId());
		}
		
		// The listener is called only after the ids are stored, so IsBought already reflects them.
		mxBridgeListener.OnReceivedPurchasedItems();
	}

	public void OnFinishedPurchasingItem(String _strItemSKU)
	{
		// An id that is not in the SKU map is dropped silently: it is neither stored nor reported
		// to the listener.
		AppDataElementEnum xItemEnum = GetIAPEnumForSKU(_strItemSKU);
		if (xItemEnum != null)
		{
			mxPurchasedSkus.add(_strItemSKU);
			mxBridgeListener.OnFinishedPurchasingItem(xItemEnum);
		}
	}

	/////////////////Functions for processing purchases
	@Override
	public void BuyProduct(AppDataElementEnum _ePayloadEnum)
	{
		// Call Intent for start Samsung Account Activity
    	meSelectedIAPToPurchase = _ePayloadEnum;
        // The selection is stored before this check, so it stays set even when the package is
        // invalid.
        if(mSamsungIapHelper.isValidIapPackage(mxActivity))
        {
            mSamsungIapHelper.startAccountActivity(mxActivity);
        }
        else
        {
            mSamsungIapHelper.showIapDialog(mxActivity, mxActivity.getString(SamsungStoreConstants.IAP_TITLE), mxActivity.getString(SamsungStoreConstants.INVALID_IAP_PACKAGE), true, null);
        }
	}

	@Override
	public boolean IsBought(AppDataElementEnum _ePayloadEnum) 
	{
		// Each stored id is mapped back to its enum, and the loop returns true at the first match.
		if (mxPurchasedSkus != null)
		{
			for(String strCurrSKU : mxPurchasedSkus)
			{
				if (GetIAPEnumForSKU(strCurrSKU) == _ePayloadEnum)
				{
					return true;
				}
			}
			
			return false;
		}
		else
		{
			return false;
		}
	}

	@Override
	public boolean handleActivityResult(int _requestCode, int _resultCode, Intent _data)
	{
		 String thirdPartyName  = "";
	     // The defaults hold when the result has no extras; a status of 1 means such a result is
	     // never taken as a success.
	     int statusCode      = 1; // != 0 fail.
	     String errorString     = "";
	     String itemId          = "";
	     
	     PurchaseVO purchaseVO = null;
	     
	     // The return value tells the caller whether this bridge handled the request code.
	     switch(_requestCode) 
	     {
	     	case 2: // Samsung account activity
	     		
	     		// The dialog is shown before the result is checked; on success it is handed to the
	     		// init task, and on cancel it is dismissed.
	     		mProgressDialog.show();
	     		// -1 and 0 are Activity.RESULT_OK and Activity.RESULT_CANCELED.
	     		if ( -1 == _resultCode) 
	     		{
	     			// After Samsung account is validated, start InitPurchaseTask
	     			// Used to check if the user account and device can be used for IAP and get a unique id for this transaction.
	     			mxInitPurchaseTask = new SamsungInitPurchaseTask(mxActivity, mSamsungIapHelper, mProgressDialog, meSelectedIAPToPurchase);
	     			mxInitPurchaseTask.execute();
	     		}
	     		else if (_resultCode == 0)
	     		{
	     			mProgressDialog.dismiss();
	     			mSamsungIapHelper.showIapDialog(mxActivity, mxActivity.getString(SamsungStoreConstants.DLG_TITLE_SAMSUNG_ACCOUNT_AUTHENT), mxActivity.getString(SamsungStoreConstants.MSG_AUTHENT_CANCELLED), false, null);
	     		}
	             break;

	     	case 1: // IAP payment activity
	     		// With null data nothing happens, but the method still returns true.
	     		if (_data != null)
	     		{
	     			Bundle extras = _data.getExtras();
	     			if(extras != null) 
	     			{
	     				thirdPartyName = extras.getString("THIRD_PARTY_NAME");
	     				statusCode = extras.getInt("STATUS_CODE");
	     				errorString = extras.getString("ERROR_STRING");
	     				itemId = extras.getString("ITEM_ID");
	     				purchaseVO = new PurchaseVO(extras.getString("RESULT_OBJECT"));
	     			} 
	     			else 
	     			{
	     				//No result data returned
	     				mSamsungIapHelper.showIapDialog(mxActivity, mxActivity.getString(SamsungStoreConstants.DLG_TITLE_PAYMENT_ERROR), mxActivity.getString(SamsungStoreConstants.MSG_PAYMENT_PROCESS_FAILURE), false, null);	                    
	     			}
	     			
	     			// With RESULT_OK, status 0 goes to server verification and -1003 completes at
	     			// once. Any other status, such as the default 1, shows the error dialog and is
	     			// logged.
	     			if(-1 == _resultCode)
	     			{
	     				if(statusCode == 0) 
	     				{ 
	     					// Purchase was successful - verify it with the server
	     					mxVerifyClientToServerTask = new SamsungVerifyClientToServerTask(mxActivity, this, mSamsungIapHelper, mProgressDialog);
	     					// The PurchaseVO parsed from RESULT_OBJECT above is what gets
	     					// verified.
	     					mxVerifyClientToServerTask.execute(purchaseVO);
	     				}
	     				else if(statusCode == -1003) 
	     				{
	     					//Treat the item as purchased without verifying
	     					OnFinishedPurchasingItem(itemId);
	     				} 
	     				else 
	     				{
	     					// Purchase process was failed. Report to user that failure occured. 
	     					mSamsungIapHelper.showIapDialog(mxActivity, mxActivity.getString(SamsungStoreConstants.DLG_TITLE_PAYMENT_ERROR), mxActivity.getString(SamsungStoreConstants.MSG_PAYMENT_PROCESS_FAILURE), false, null);
	     					Log.e(TAG, "Payment processing failed: "+ "-itemId : "+ itemId +"\n"+
	     		                                        "-thirdPartyName : "+ thirdPartyName +"\n"+
	     		                                        "-statusCode : "+ statusCode + "\n"+
	     		                                        "-errorString : "+ errorString);
	     				}
	     			} 
	     			else if(_resultCode == 0) 
	     			{
	     				// Payment process was canceled.
	     				mSamsungIapHelper.showIapDialog(mxActivity, mxActivity.getString(SamsungStoreConstants.DLG_TITLE_PAYMENT_CANCELLED), ("-itemId : "+ itemId +"\n"+
	     																													"-thirdPartyName : "+ thirdPartyName +"\n"+
	     																													"-statusCode : "+ statusCode), false, null);
	             } 
	     		}
	             break;
	             
	         // Unknown request codes return false, so the caller can pass them to other handlers.
	         default:
	        	 //Return false if it isn't a Samsung intent
	        	 return false;
	     }

	     //If we get here, then above return wasn't called, so it was a Samsung intent
	     return true;
	}

	@Override
	public boolean IsConnectionEstablished() 
	{
		// Reflects only the bind result, not whether the item or purchase lists have arrived.
		return mbIsConnected;
	}

	@Override
	public String GetItemPrice(AppDataElementEnum _ePayloadEnum)
	{
		// The method returns null until the item list task has delivered, and also for an item not
		// in the inventory.
		if (mxItemInventory != null)
		{
			for(ItemVO xCurrItem : mxItemInventory)
			{
				if (GetIAPEnumForSKU(xCurrItem.getItemId()) == _ePayloadEnum)
				{
					return xCurrItem.getItemPriceString();
				}
			}
		}
		
		return null;
	}

	@Override
	public ArrayList<AppDataElementEnum> GetCompleteInventory()
	{
		// A new list is built on each call, so callers may change it. Its order follows HashMap
		// iteration and is unspecified.
		ArrayList<AppDataElementEnum> xNewList = new ArrayList<AppDataElementEnum>();
		
		Iterator<AppDataElementEnum> mapIterator = SamsungStoreConstants.saxIAP_SKUMap.keySet().iterator();
		while (mapIterator.hasNext())
		{
			xNewList.add(mapIterator.next());
		}
		
		return xNewList;
	}
}
