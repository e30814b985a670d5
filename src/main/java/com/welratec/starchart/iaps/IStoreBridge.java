package com.welratec.starchart.iaps;

import android.content.Intent;

import com.welratec.starchart.xplat.AppDataNativeInterface;

import java.util.ArrayList;

/**
  * This class is the means by which the storekit classes approach the store - in the same way that the
  * Render Engine 'bridges' to GLES, the Store Bridge 'bridges' to an individual store, operating
  * in the same way. Specific stores (google play, amazon etc.) need to have a class derived from 
  * IStoreBridge, but the items that are bought or queried will remain in the AppDataNativeInterface
  * 
  * This class has been designed specifically with the requirements of Star Chart in mind and is not
  * fit for other apps
  * 
  * The lifetime of these objects starts (Approx) just before the App starts, and ends just after. Therefore
  * most set up and creation of platform specific code should occur during the start and should be cleaned
  * up when the app is destroyed.
  * 
  */
public interface IStoreBridge {

	
	/**
	 * Stores the listener that later receives purchase and inventory results. The Amazon bridge
	 * calls it inside its callbacks without a null check, so call this before onAppStart.
	 */
	abstract void Initialise(IStoreBridgeListener rxListener);
	
	/**
	  * This method will initiate the connection to the store. By calling this it
	  * doesn't guarantee a connection - the calling class needs to query that using
	  * IsConnectionEstablished. However, if the connection isn't established, at the moment
	  * the only frontend user interaction is to display a dialog saying you can't buy items
	  *
	  */
	abstract void ConnectToStore();
	
	/**
	  * Queries whether we are connected to the store (see ConnectToStore). This check
	  * must be made before initiating a purchase.
	  *
	  */
	abstract boolean IsConnectionEstablished();
	
	/**
	 * Lifecycle hooks forwarded from the hosting Activity. Store set-up belongs in onAppStart and
	 * teardown in onAppDestroy, matching the bridge lifetime described above.
	 */
	abstract void onAppStart();
	abstract void onAppResume();
	abstract void onAppDestroy();
	
	/** Perform a request to buy a product. It is the superclasses responsibility to ensure that this request
	 * doesn't halt the application (in the case of google play) */
	abstract void BuyProduct(AppDataNativeInterface.AppDataElementEnum ieIAPValue);
	
	/** Query whether a product is bought */
	abstract boolean IsBought(AppDataNativeInterface.AppDataElementEnum ieIAPValue);
	
	/** Gets the stores' vision of how much an item costs */
	abstract String GetItemPrice(AppDataNativeInterface.AppDataElementEnum ieIAPValue);
	
	
	/**
	  * The StoreBridge receives inventory when first connecting; this method will populate
	  * a structure with only AppDataValues that are part of the in-app purchase inventory 
	  * once called.
	  *
	  */
	abstract ArrayList<AppDataNativeInterface.AppDataElementEnum> GetCompleteInventory();
	
	/**
	 * Description	: 	Calls handleActivityResult with the same parameters as the original
	 * 				: 	onAcitivityResult call. The google play version just passes these
	 *				:	back to the util libraries which return any results through the
	 *				: 	IInterfaceBridgeListener callback.
	 */
	abstract boolean handleActivityResult (int requestCode, int resultCode, Intent data);
	
}
