package com.welratec.starchart.iaps;

import com.welratec.starchart.xplat.AppDataNativeInterface;

/**
  * The GooglePlayBridge class requires Activity events - calls to the base class
  * recieving the results of an action are made by this interface
  * 
  */
public interface IStoreBridgeListener
{		
	
	/**
	 * Called with the app data element once the store reports that item as purchased, or as
	 * already owned.
	 */
	void OnFinishedPurchasingItem (AppDataNativeInterface.AppDataElementEnum ieIAPItem);
	
	/**
	 * Signals that the bridge's purchased-item set has been refreshed and IsBought can be queried.
	 */
	void OnReceivedPurchasedItems ();
	
}
