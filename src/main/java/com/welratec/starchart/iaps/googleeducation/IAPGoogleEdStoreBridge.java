/*
 * Treats every in-app item as already owned and free, with no real store behind it. IsBought is
 * always true, GetItemPrice always returns a fixed label, and BuyProduct and ConnectToStore call
 * the listener at once. The inventory is every item in IAPItemDatabase.saxIAPData. The only state
 * is the listener from Initialise, which must be set before BuyProduct or ConnectToStore is
 * called.
 */
package com.welratec.starchart.iaps.googleeducation;

import android.content.Intent;
import android.util.Log;

import com.welratec.starchart.iaps.IAPItem;
import com.welratec.starchart.iaps.IAPItemDatabase;
import com.welratec.starchart.iaps.IStoreBridge;
import com.welratec.starchart.iaps.IStoreBridgeListener;
import com.welratec.starchart.xplat.AppDataNativeInterface.AppDataElementEnum;

import java.util.ArrayList;

public class IAPGoogleEdStoreBridge implements IStoreBridge 
{
//---------------------------------------------------------------------------
//---------------------------------------------------------------------------
	
	public IAPGoogleEdStoreBridge() 
	{
	}
	
//--------------------------------------------------------------------------- 
// PUBLIC INTERFACE
//---------------------------------------------------------------------------
	
	@Override
	public void Initialise(IStoreBridgeListener xStoreListener) 
	{
		mxStoreListener = xStoreListener;
	}
	
	@Override
	public boolean IsConnectionEstablished () 
	{
		return true;
	}
	
	@Override
	public boolean IsBought(AppDataElementEnum eIAPId) 
	{
		// Every item counts as bought
		return true;
	}
	
	@Override
	public void BuyProduct(AppDataElementEnum eReferenceSKU) 
	{
		// Nothing is recorded, because IsBought already answers true for every item. The listener
		// is told before this method returns.
		mxStoreListener.OnFinishedPurchasingItem(eReferenceSKU);
	}
	
	@Override
	public void onAppStart ()
	{
	}
	
	@Override
	public void onAppResume() 
	{
	}
	
	@Override
	public void onAppDestroy() 
	{
	}
	
	@Override
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) 
	{
		return false;
	}
	
	@Override
	public void ConnectToStore() 
	{
		// Purchased items are reported as soon as ConnectToStore is called, since there is no
		// setup to wait for.
		mxStoreListener.OnReceivedPurchasedItems();
	}
	
	@Override
	public String GetItemPrice (AppDataElementEnum eIAPId) 
	{
		return "Free";
	}
	
	@Override
	public ArrayList<AppDataElementEnum> GetCompleteInventory () 
	{
		ArrayList<AppDataElementEnum> allIAPs = new ArrayList<AppDataElementEnum>();
		for (IAPItem pItem : IAPItemDatabase.saxIAPData) {
			allIAPs.add(pItem.meIAPDataValue);
			// A line is logged for each item added, so the log shows one entry per element of
			// saxIAPData.
			Log.d(TAG, "Adding item to inventory...");
		}
		return allIAPs;
	}
	
//---------------------------------------------------------------------------
// PRIVATE DATA
//---------------------------------------------------------------------------
	
	private static final String TAG = "IAPGoogleEdStoreBridge";
	private IStoreBridgeListener mxStoreListener;
}
