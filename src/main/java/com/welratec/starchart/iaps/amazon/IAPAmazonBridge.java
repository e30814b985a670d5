package com.welratec.starchart.iaps.amazon;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.amazon.inapp.purchasing.Item;
import com.amazon.inapp.purchasing.Offset;
import com.amazon.inapp.purchasing.PurchasingManager;
import com.welratec.starchart.iaps.IStoreBridge;
import com.welratec.starchart.iaps.IStoreBridgeListener;
import com.welratec.starchart.iaps.amazon.AmazonPurchaseObserver.AmazonPurchaseListener;
import com.welratec.starchart.xplat.AppDataNativeInterface.AppDataElementEnum;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Amazon store bridge. onAppStart registers the observer; ConnectToStore then requests item data
 * and purchase history. Results come back through the listener on background threads.
 */
public class IAPAmazonBridge implements IStoreBridge {

	private static final String TAG = "IAPAmazonBridge";
	private IStoreBridgeListener mxStoreListener;
	/**
	 * Only the elements in this map are known to the Amazon store. Any other element maps to a
	 * null SKU.
	 */
	private static final HashMap<AppDataElementEnum, String> saxIAP_SKUMap;
	private AmazonPurchaseObserver mxPurchaseObserver = null;
	private Set<String> maxPurchasedItems = null;
	private Activity mxActivity = null;
	private ArrayList<Item> maxInventory = null;

	/**
	 * Maps our app data elements to the Amazon SKU strings.
	 */
	
	static {
		HashMap<AppDataElementEnum, String> xHash = new HashMap<AppDataElementEnum, String>();
		xHash.put(AppDataElementEnum.MeteorShowers, "meteor_showers");
		xHash.put(AppDataElementEnum.Satellites, "satellites");
		xHash.put(AppDataElementEnum.ExtendedSolarSystem, "extended_solar_system");
		xHash.put(AppDataElementEnum.Comets_IAP, "comet");
		saxIAP_SKUMap = xHash;
	}
	
	
	public IAPAmazonBridge(Activity rxActivity)
	{
		mxActivity = rxActivity;
	}

	@Override
	public void Initialise(IStoreBridgeListener rxStoreListener){
		mxStoreListener = rxStoreListener;

	
	}
	/**
	 * The application has been started. Create the listener, register it with the
	 * Amazon purchasing manager and request the user id.
	 */
	@Override
	public void onAppStart() {
		// Set up listener:
		AmazonPurchaseListener rxAmazonBridge = CreateAmazonListener();
		// Registered before the first request, so its response is delivered to this observer.
		mxPurchaseObserver = new AmazonPurchaseObserver(mxActivity, rxAmazonBridge);
		PurchasingManager.registerObserver(mxPurchaseObserver);
		PurchasingManager.initiateGetUserIdRequest();
		
		
	}
	

	/**
	 * The Amazon I.A.P needs nothing on resume.
	 */
	@Override
	public void onAppResume() {

	}

	/**
	 * Starts the connection to the Amazon store.
	 */
	@Override
	public void ConnectToStore() {
		// Sends a list of all possible skus to the store, so all available inventory
		// is specified beforehand. This will be filtered by the Amazon I.A.P itself
		// before returning values.
		HashSet<String> xAllSKUs = new HashSet<String>();
		for (String strSKUS : saxIAP_SKUMap.values()) {
			xAllSKUs.add(strSKUS);
		}
		PurchasingManager.initiateItemDataRequest(xAllSKUs);
		// Offset.BEGINNING requests the whole receipt history. Later pages are fetched by the
		// observer using the offset each response returns.
		PurchasingManager.initiatePurchaseUpdatesRequest(Offset.BEGINNING);
		
	}

	@Override
	public boolean IsConnectionEstablished() {
		// Always true so that one chunk of logic serves all the different store variants
		return true;
	}
	
	
	private AmazonPurchaseListener CreateAmazonListener() {
		return new AmazonPurchaseListener() {

			@Override
			public void OnReceivedItems(Map<String, Item> maxItemDataMap) {
				// A fresh list replaces the previous inventory on every response, so GetItemPrice
				// sees only the latest data.
				maxInventory = new ArrayList<Item>();
				for (String strKey : maxItemDataMap.keySet()) {
					Item skuData = maxItemDataMap.get(strKey);
					final String detaillog = String.format(
							"Item: %s\n Type: %s\n SKU: %s\n Price: %s\n Description: %s\n", 
							skuData.getTitle(),
							skuData.getItemType(),
							skuData.getSku(),
							skuData.getPrice(),
							skuData.getDescription()
							);
					Log.v(TAG, detaillog);
					maxInventory.add(skuData);
				}
				
			}

			@Override
			public void OnPurchaseComplete(String strSKU) {
				// Find the appropriate AppDataValue and report it as purchased
				for (AppDataElementEnum rkAppValue : saxIAP_SKUMap.keySet()) {
					String strMappedSKU = saxIAP_SKUMap.get(rkAppValue);
					// Every element mapped to this SKU is reported, not just the first one.
					if (strSKU.compareTo(strMappedSKU) == 0) {
						// If the sku we have found is the sku associated with the current datavalue
						// then set up the datavalue.
						mxStoreListener.OnFinishedPurchasingItem(rkAppValue);
					}
				}
				
			}

			@Override
			public void OnReceivedPurchasedItems(Set<String> maxPurchasedItems) {
				// Want to store this so we can query if something has been bought later
				IAPAmazonBridge.this.maxPurchasedItems = maxPurchasedItems;
				// Tell superclass info is ready to be read.
				mxStoreListener.OnReceivedPurchasedItems();
			}
			
		};
	}
	
	/**
	 * Nothing to tidy up for the Amazon store.
	 */
	@Override
	public void onAppDestroy() {
		
	}

	@Override
	public void BuyProduct(AppDataElementEnum rkIAPItem) {
		// Translate enum to Amazon specific sku string
		String strSKU = saxIAP_SKUMap.get(rkIAPItem);
		Log.d(TAG, "BuyProduct " + strSKU);
		// Make the call
		PurchasingManager.initiatePurchaseRequest(strSKU);
	}
	
	@Override
	public boolean IsBought(AppDataElementEnum rkIAPItem) {
		boolean bOut = false;
		// Until the first purchase-updates response arrives, every item reads as not bought.
		if (maxPurchasedItems != null) {
			String strSKU = saxIAP_SKUMap.get(rkIAPItem);
			bOut = maxPurchasedItems.contains(strSKU);
		}
		return bOut;
	}

	@Override
	public boolean handleActivityResult(int requestCode, int responseCode,
			Intent data) {
		// Always reports the activity result as unhandled.
		return false;
	}
	
	@Override
	public String GetItemPrice(AppDataElementEnum rkIAPItem){
		// Null is returned until inventory arrives or when the SKU is not listed. A "$" is always
		// prefixed, so a store price of "0.99" becomes "$0.99".
		String strSKU = saxIAP_SKUMap.get(rkIAPItem);
		String strOut = null;
		if (maxInventory != null) {
			
			for (Item skuData : maxInventory) {
				String strMyKey = skuData.getSku();
				if (strMyKey.compareTo(strSKU) == 0) {
					strOut = "$" + skuData.getPrice();
					break;
				}
			}
		}
		return strOut;
		
	}

	/**
	 * Lists the whole in-app purchase inventory. In Amazon's case this is just every
	 * element of the hard coded translation chart.
	 */
	@Override
	public ArrayList<AppDataElementEnum> GetCompleteInventory() {
		ArrayList<AppDataElementEnum> axOut = new ArrayList<AppDataElementEnum>();
		
		// The order follows HashMap iteration, not the order of insertion.
		for (AppDataElementEnum rkElement : saxIAP_SKUMap.keySet()) {
			axOut.add(rkElement);
		}
		
		return axOut;
	}
	
	
}
