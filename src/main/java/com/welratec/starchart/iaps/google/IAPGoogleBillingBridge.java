/*
 * Links the app's item enums to Google Play in-app billing v3 through IabHelper. Calls go in this
 * order: the constructor keeps the Activity, Initialise builds the helper, and ConnectToStore
 * starts asynchronous setup. When setup succeeds, the bridge marks itself connected and queries
 * the inventory, with SKU details, for every mapped SKU; the inventory listener stores the result
 * and notifies the app listener. BuyProduct launches the purchase flow, whose result only arrives
 * if the Activity passes its activity results to handleActivityResult. The purchase listener then
 * maps the SKU string back to its enum. The static enum-to-SKU map is the only link between the
 * two and is shared by all instances.
 */
package com.welratec.starchart.iaps.google;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.welratec.starchart.iaps.IStoreBridge;
import com.welratec.starchart.iaps.IStoreBridgeListener;
import com.welratec.starchart.xplat.AppDataNativeInterface.AppDataElementEnum;
import com.google.android.billingv3.util.IabHelper;
import com.google.android.billingv3.util.IabResult;
import com.google.android.billingv3.util.Inventory;
import com.google.android.billingv3.util.Purchase;
import com.google.android.billingv3.util.SkuDetails;

import java.util.ArrayList;
import java.util.HashMap;

public class IAPGoogleBillingBridge implements IStoreBridge 
{
	public IAPGoogleBillingBridge (Activity xActivity) 
	{
		mxActivity = xActivity;
	}
	
//--------------------------------------------------------------------------- 
// PUBLIC INTERFACE
//---------------------------------------------------------------------------
	
	@Override
	public void Initialise(IStoreBridgeListener xStoreListener) 
	{
		mxStoreListener = xStoreListener;
    	String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
		// ConnectToStore, BuyProduct and handleActivityResult all use mxIabHelper, so Initialise
		// must run before any of them.
		mxIabHelper = new IabHelper(mxActivity, base64EncodedPublicKey);
		mxIabHelper.enableDebugLogging(true);
	}
	
	public void ConnectToStore() 
	{
		Log.d(TAG, "Starting setup.");
		// Start setup. This is asynchronous and the specified listener
		// will be called once setup completes.
		mxIabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				Log.d(TAG, "Setup finished.");

				// If setup fails, the method returns before setting the connected flag or
				// querying, so the app listener never gets OnReceivedPurchasedItems.
				if (!result.isSuccess()) {
					// Oh noes, there was a problem.
					Log.e(TAG, "Problem setting up in-app billing: " + result);
					return;
				}

				// Hooray, IAB is fully set up. Now, let's get an inventory of stuff we own.
				Log.d(TAG, "Setup successful. Querying inventory.");	
				// The flag is set before the inventory query finishes, so for a while
				// IsConnectionEstablished is true while mxInventory is still null. During that
				// time IsBought returns false and GetItemPrice returns null.
				mbConnectionEstablished = true;
				
				// Create the list of SKU's to query
				ArrayList<String> xskuList = new ArrayList<String>();
				for (String sku : saxIAP_SKUMap.values()) {
		            xskuList.add(sku);
		        }		
				// The true argument asks for SKU details as well as purchases, and GetItemPrice
				// later reads the price from those details. The listed SKUs come from the HashMap
				// in no fixed order.
				mxIabHelper.queryInventoryAsync(true, xskuList, mGotInventoryListener);
			}
		});
	}
	
	public boolean IsConnectionEstablished () 
	{
		return mbConnectionEstablished;
	}
	
	public boolean IsBought(AppDataElementEnum eIAPId) 
	{
		boolean bIsBought = false;
		if(mxInventory != null) {
			String sku = saxIAP_SKUMap.get(eIAPId);
			// The inventory has a purchase only for owned SKUs, so an item that is not owned
			// leaves bIsBought false.
			Purchase pPurchase = mxInventory.getPurchase(sku);
			if(pPurchase != null) {
	        	// An owned purchase counts as bought only if verifyDeveloperPayload accepts it.
	        	bIsBought = verifyDeveloperPayload(pPurchase);
	        }
		} else {
			Log.e(TAG, "Inventory is not yet initialised.");
		}
		return bIsBought;
	}
	
	@Override
	public void BuyProduct(AppDataElementEnum eReferenceSKU) 
	{
		String sku = saxIAP_SKUMap.get(eReferenceSKU);
		Log.d(TAG, "Buying " + sku + "...");
		
		String payload = "";
		// The outcome comes later through mPurchaseFinishedListener, once the Activity passes the
		// matching result to handleActivityResult with RC_REQUEST as the request code.
		mxIabHelper.launchPurchaseFlow(mxActivity, sku, RC_REQUEST, mPurchaseFinishedListener, payload);
	}
	
	private boolean verifyDeveloperPayload(Purchase pPurchase) 
	{
	    pPurchase.getDeveloperPayload();
		return true;
	}
	
	@Override
	public void onAppStart ()
	{
	}
	
	public void onAppResume() 
	{
	}
	
	public void onAppDestroy() 
	{
		Log.d(TAG, "Destroying helper.");
        // The helper is released and cleared, so no helper-using method may be called after
        // onAppDestroy unless Initialise runs again.
        if (mxIabHelper != null) mxIabHelper.dispose();
		mxIabHelper = null;
	}
	
	/**
	 * The helper's return value is passed back: true means it consumed the result for its purchase
	 * flow, false means the caller should handle it.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) 
	{
		// Pass on the activity result to the helper for handling
	    return mxIabHelper.handleActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public String GetItemPrice (AppDataElementEnum eIAPId) 
	{
		// The result stays null when the enum has no SKU, when no inventory has arrived yet, or
		// when the store returned no details for that SKU. Otherwise it is the store's price
		// string.
		String sPrice = null;
		String sku = saxIAP_SKUMap.get(eIAPId);
		if (sku != null)
		{
			if(mxInventory != null) {
				SkuDetails pSkuDet = mxInventory.getSkuDetails(sku);
				if(pSkuDet != null) {
					sPrice = pSkuDet.getPrice();
				}
			}
		}
		return sPrice;
	}
	
	@Override
	public ArrayList<AppDataElementEnum> GetCompleteInventory () 
	{
		// Only enums present in saxIAP_SKUMap are returned, in HashMap iteration order.
		ArrayList<AppDataElementEnum> xInventory = new ArrayList<AppDataElementEnum>();
		
		// Create the list of IAP's to query
		for (AppDataElementEnum eIAP : saxIAP_SKUMap.keySet()) {
			xInventory.add(eIAP);
        }	
		
		return xInventory;
	}
	
//---------------------------------------------------------------------------
// PRIVATE DATA
//---------------------------------------------------------------------------
	
	// request code for the purchase flow
	private static final int RC_REQUEST = 10001;
	private static final String TAG = "IAPGoogleBillingBridge";
	
	private IStoreBridgeListener mxStoreListener;
	private IabHelper mxIabHelper;
	private Activity mxActivity;
	
	/**
	 * This is null until the first successful inventory query, and each later successful query
	 * replaces it.
	 */
	private Inventory mxInventory = null;
	private boolean mbConnectionEstablished = false;
	
	/**
	 * Keys are the app's item enums and values are the Play product IDs. Lookups go forward in
	 * IsBought, BuyProduct and GetItemPrice, and in reverse in the purchase listener.
	 */
	private static final HashMap<AppDataElementEnum, String> saxIAP_SKUMap = new HashMap<AppDataElementEnum, String>();
	static
	{
		saxIAP_SKUMap.put(AppDataElementEnum.MeteorShowers,		 		"meteor_showers");
		saxIAP_SKUMap.put(AppDataElementEnum.Satellites,			 		"satellites");
		saxIAP_SKUMap.put(AppDataElementEnum.ExtendedSolarSystem,	 		"extended_solar_system");
		saxIAP_SKUMap.put(AppDataElementEnum.Comets_IAP,	 				"comets");	
	}
	
//---------------------------------------------------------------------------
// INAPP PURCHASE LISTENERS
//---------------------------------------------------------------------------
	
	// Listener that's called when we finish querying the items and subscriptions we own
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) 
        {
        	Log.d(TAG, "Query inventory finished.");

            // Is it a failure?
            if (result.isFailure()) {
            	Log.e(TAG, "Query inventory failed.");
                return;
            }
            else {
            	Log.d(TAG, "Query inventory was successful.");
            }
            
            // Store the inventory data internally
            mxInventory = inventory;
            
            // Forward the information to the app-logic
            mxStoreListener.OnReceivedPurchasedItems();	
        }
    };
    
    // Callback for when a purchase is finished
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) 
        {
            Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);

            // Failed or cancelled purchases end here silently, and the app listener gets no
            // callback.
            if (result.isFailure()) {
                return;
            }      
            if (!verifyDeveloperPayload(purchase)) {
                return;
            }

            // To find the enum, the loop scans every entry for an equal SKU. For example, "comets"
            // matches Comets_IAP and the listener is told about Comets_IAP. An unmapped SKU
            // notifies nothing. mxInventory is not updated here, so IsBought still reflects the
            // last inventory query.
            String sSKU = purchase.getSku();
        	Log.d(TAG, "Purchase successful: Bought " + sSKU);
        	for (AppDataElementEnum eIAP : saxIAP_SKUMap.keySet()) {
        		String skuEnum = saxIAP_SKUMap.get(eIAP);
        		if(sSKU.compareTo(skuEnum) == 0) {
        			mxStoreListener.OnFinishedPurchasingItem(eIAP);
        		}
        	}
        }
    };

}
