/*
 * Receives the Amazon in-app purchasing SDK's responses and forwards their results to an
 * AmazonPurchaseListener. Each SDK callback logs the response and hands it to its own AsyncTask,
 * whose doInBackground inspects the status on a background thread and, on success, calls the
 * listener with SKU strings or item data. The observer must be registered with PurchasingManager
 * before requests are made; SDK availability triggers a user-id request, and purchase-update
 * responses can trigger further requests when more pages remain.
 */
package com.welratec.starchart.iaps.amazon;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import com.amazon.inapp.purchasing.BasePurchasingObserver;
import com.amazon.inapp.purchasing.GetUserIdResponse;
import com.amazon.inapp.purchasing.Item;
import com.amazon.inapp.purchasing.ItemDataResponse;
import com.amazon.inapp.purchasing.Offset;
import com.amazon.inapp.purchasing.PurchaseResponse;
import com.amazon.inapp.purchasing.PurchaseUpdatesResponse;
import com.amazon.inapp.purchasing.PurchasingManager;
import com.amazon.inapp.purchasing.Receipt;

import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * This is the class that is called by the Amazon I.A.P interface - by
 * delegating the call, the Amazon SDK is allowed to create a background
 * thread in which to (ironically) spawn this Listener. Calls made in this
 * period are allowed to be as long as you like as they are just divert
 * to IAPAmazonBridge     
 * 
 */
public class AmazonPurchaseObserver extends BasePurchasingObserver {

	private static final String TAG = "Amazon-IAP";
	/**
	 * Receives every forwarded result; it is set once in the constructor and called from AsyncTask
	 * background threads, so listener code runs off the UI thread.
	 */
	private AmazonPurchaseListener mxCallback;
	
	/**
	 * The contract the owner implements: a set of purchased SKUs, item data keyed by SKU, and
	 * single completed SKUs.
	 */
	public abstract static class AmazonPurchaseListener
	{
		public abstract void OnReceivedPurchasedItems (Set<String> maxPurchasedItems);
		public abstract void OnReceivedItems (Map<String, Item> maxItemDataMap);
		public abstract void OnPurchaseComplete (String strSKU);
	}
	
	public AmazonPurchaseObserver(Activity activity, AmazonPurchaseListener rxCallback) {
		super(activity);
		mxCallback = rxCallback;
		
	}


	@Override
	public void onSdkAvailable(boolean isSandboxMode) {
		  Log.v(TAG, "onSdkAvailable recieved: Response -" 
				  + isSandboxMode); 
		  
		  // Once the SDK reports itself available, this asks for the user id; the answer arrives
		  // in onGetUserIdResponse.
		  PurchasingManager.initiateGetUserIdRequest();
		  

		
	}


	@Override
	public void onGetUserIdResponse(GetUserIdResponse getUserIdResponse) {
	    Log.v(TAG, "onGetUserIdResponse recieved: Response -" 
					  + getUserIdResponse);
		Log.v(TAG, "RequestId:" + getUserIdResponse.getRequestId()); 
		Log.v(TAG, "IdRequestStatus:" + getUserIdResponse
					.getUserIdRequestStatus()); 
		// The user-id task only checks the status and logs a failure; no listener call depends on
		// it.
		new GetUserIdAsyncTask().execute(getUserIdResponse);
		
	}


	@Override
	public void onItemDataResponse(ItemDataResponse itemDataResponse) {
		Log.v(TAG, "onItemDataResponse recieved");
		Log.v(TAG, "ItemDataRequestStatus" + itemDataResponse
				.getItemDataRequestStatus()); 
		Log.v(TAG, "ItemDataRequestId" 
				+ itemDataResponse.getRequestId()); 
		new ItemDataAsyncTask().execute(itemDataResponse);
	}


	@Override
	public void onPurchaseResponse(PurchaseResponse purchaseResponse) {
		Log.v(TAG, "onPurchaseResponse recieved");
		Log.v(TAG, "PurchaseRequestStatus:" + 
				purchaseResponse.getPurchaseRequestStatus());
		// Purchase results are judged in PurchaseAsyncTask, which reports granted entitlements by
		// SKU.
		new PurchaseAsyncTask().execute(purchaseResponse);
		
	}


	@Override
	public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse response) {
		Log.v(TAG, "onPurchaseUpdatesRecived recieved: Response -" 
			    + response); 
		Log.v(TAG, "PurchaseUpdatesRequestStatus:" + 
		 response.getPurchaseUpdatesRequestStatus()); 
		Log.v(TAG, "RequestID:" + response.getRequestId());
		new PurchaseUpdatesAsyncTask().execute(response);
	}
	
	
	private void printReceipt(final Receipt receipt) {
		Log.v(TAG, String.format("Receipt: ItemType: %s Sku: %s SubscriptionPeriod: %s", 
				receipt.getItemType(), 
				receipt.getSku(),
				receipt.getSubscriptionPeriod()));
	}

	
	private class PurchaseUpdatesAsyncTask
    extends AsyncTask<PurchaseUpdatesResponse, Void, Boolean>
{

		@Override
		protected Boolean doInBackground(PurchaseUpdatesResponse... params) {
			Boolean bResult = false;
			PurchaseUpdatesResponse response = params [0];
			switch (response.getPurchaseUpdatesRequestStatus()) { 
			case SUCCESSFUL:
				// Callback to display/flag those items that have been bought (revoked ones excluded)
				Set<String> xPurchasedSKUs = new HashSet<String>();
				// Receipts and revocations may each be absent; a null collection is skipped rather
				// than iterated.
				if (response.getReceipts() != null) {
					for (Receipt receipt : response.getReceipts()) {
						xPurchasedSKUs.add(receipt.getSku());
					}
				}
				if (response.getRevokedSkus() != null) {
					// Revoked SKUs are taken out after the receipts are added, so with receipts
					// for a and b and b revoked, the listener receives only {a}.
					xPurchasedSKUs.removeAll(response.getRevokedSkus());
				}
				// The listener gets this page's set before any follow-up request, so with several
				// pages it is called once per page, each time with only that page's SKUs.
				mxCallback.OnReceivedPurchasedItems(xPurchasedSKUs);
				
				final Offset newOffset = response.getOffset(); 					
			    // When more updates remain, a new request from the returned offset is issued; its
			    // response comes back through onPurchaseUpdatesResponse and this task again.
			    if (response.isMore()){
			           Log.v(TAG, "Initiating Another Purchase Updates with offset: " 
			                + newOffset.toString()); 
			           PurchasingManager.initiatePurchaseUpdatesRequest(
			                    newOffset); 
			    }
			    bResult = true;
				break;			
			case FAILED:
				bResult=false;
				break;		
			default:
				bResult = false;
				break;
			}
			return bResult;
		}
}

	
	private class PurchaseAsyncTask
    extends AsyncTask<PurchaseResponse, Void, Boolean>
	{

		@Override
		protected Boolean doInBackground(PurchaseResponse... params)
		{
			Boolean bResult = false;
			PurchaseResponse response = params [0];
			
			switch (response.getPurchaseRequestStatus()) { 
			case SUCCESSFUL:
				final Receipt receipt = response.getReceipt(); 
				// Only entitled items reach the listener; consumable and other item types are
				// logged but not reported.
				switch (receipt.getItemType()) {
				case ENTITLED:
					// Tell the store that the item/feature is now enabled
					mxCallback.OnPurchaseComplete(receipt.getSku());
					
					break;
				case CONSUMABLE:
					
					break;
				default:
					break;
				}
				
				printReceipt(response.getReceipt());
				bResult = true;
				break;
				
			// An item that is already owned still counts as completed, so the listener is told the
			// same as for a fresh purchase; a missing receipt just skips the callback.
			case ALREADY_ENTITLED:
				// Item has already been bought
				Receipt receiptCheck = response.getReceipt();
				if (receiptCheck != null) {
					mxCallback.OnPurchaseComplete(receiptCheck.getSku());
				}
				bResult = true;
				break;
				
			// Failed and invalid-SKU requests are only logged, so the listener hears nothing for
			// them.
			case FAILED:
				Log.v(TAG, "Failed purchase for request " 
						+ response.getRequestId()); 
				bResult = false;
				break;
			case INVALID_SKU:
				Log.v(TAG, "Invalid Sku for request " 
						+ response.getRequestId()); 
				
				bResult = false;
				break;
			default:
				bResult = false;
				break;
			}
			return bResult;
		}
		
	}
	
	private class ItemDataAsyncTask
    extends AsyncTask<ItemDataResponse, Void, Void>
	{
		@Override
		protected Void doInBackground(ItemDataResponse... params)
		{
			ItemDataResponse response = params [0];
			switch (response.getItemDataRequestStatus()){
	               // Unavailable SKUs are logged and control falls into the SUCCESSFUL case, so
	               // the listener still receives the item data map for the available ones.
	               case SUCCESSFUL_WITH_UNAVAILABLE_SKUS: 
	                     // Skus that you can not use until they become available 
	                     // in the marketplace
	                     final Collection<String> unavailableSkus = response.getUnavailableSkus();
	                     for (final String sku : unavailableSkus){
	                           Log.v(TAG, "Unavailable SKU:" + sku);
	                     }
	                     // falls through to pass on the available items
	                    
	               case SUCCESSFUL: 
	            	   final Map<String, Item> items = response.getItemData();
	            	   mxCallback.OnReceivedItems(items);
	                    break;
	               // Other statuses produce no callback, leaving the listener without item data.
	               default: break;
	         } 
			return null;
		}
	}
	

    private class GetUserIdAsyncTask
    extends AsyncTask<GetUserIdResponse, Void, Boolean>
    {
        @Override
        protected Boolean doInBackground(final GetUserIdResponse... params) {
        
              final GetUserIdResponse response = params[0];
              boolean result = false;
              // Any status other than SUCCESSFUL is treated as a failure and logged.
              if (response.getUserIdRequestStatus() == GetUserIdResponse.GetUserIdRequestStatus.SUCCESSFUL)
              {
                    result = true;
              }
              else
              {
                    Log.v(TAG, "onGetUserIdResponse: Unable to get user ID.");
                    result = false;
              }
              return result;
        }
    }
	
	
}
