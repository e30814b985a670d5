/*
 * Fakes a store in memory, where every purchase succeeds at once and no network or billing service
 * is involved. BuyProduct records the item in a list and tells the listener synchronously,
 * IsBought checks that list, and ConnectToStore reports purchased items straight away. Initialise
 * must be called first, because BuyProduct and ConnectToStore call the stored listener. Bought
 * items last only as long as this object, so a new instance starts with nothing bought.
 */
package com.welratec.starchart.iaps.dummy;

import android.content.Intent;

import com.welratec.starchart.iaps.IAPItem;
import com.welratec.starchart.iaps.IAPItemDatabase;
import com.welratec.starchart.iaps.IStoreBridge;
import com.welratec.starchart.iaps.IStoreBridgeListener;
import com.welratec.starchart.xplat.AppDataNativeInterface.AppDataElementEnum;

import java.util.ArrayList;

public class IAPDummyStoreBridge implements IStoreBridge 
{
//---------------------------------------------------------------------------
//---------------------------------------------------------------------------
	
	public IAPDummyStoreBridge() 
	{
	}
	
//--------------------------------------------------------------------------- 
// PUBLIC INTERFACE
//---------------------------------------------------------------------------
	
	@Override
	public void Initialise(IStoreBridgeListener xStoreListener) 
	{
		mxBridgeListener = xStoreListener;
	}
	
	@Override
	public boolean IsConnectionEstablished () 
	{
		return true;
	}
	
	@Override
	public boolean IsBought(AppDataElementEnum eIAPId) 
	{
		// This is a linear scan of the purchase list, so it is true once BuyProduct has been
		// called for the item.
		return maxBoughtSKUs.contains(eIAPId);
	}
	
	@Override
	public void BuyProduct(AppDataElementEnum eReferenceSKU) 
	{
		// Purchases are only kept in memory
		maxBoughtSKUs.add(eReferenceSKU);
		// The listener hears of the purchase before BuyProduct returns. Buying the same item twice
		// adds a second entry, which IsBought treats the same as one.
		mxBridgeListener.OnFinishedPurchasingItem(eReferenceSKU);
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
		// No connection step is needed, so purchased items are reported at once, on the caller's
		// thread.
		mxBridgeListener.OnReceivedPurchasedItems();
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
		// The inventory holds every entry in IAPItemDatabase.saxIAPData, in that order, not just
		// the bought ones.
		for (IAPItem pItem : IAPItemDatabase.saxIAPData) {
			allIAPs.add(pItem.meIAPDataValue);
		}
		return allIAPs;
	}
	
//---------------------------------------------------------------------------
// PRIVATE DATA
//---------------------------------------------------------------------------
	
	private static final String TAG = "IAPDummyStoreBridge";
	private IStoreBridgeListener mxBridgeListener = null;
	/**
	 * The list starts empty and only grows, since nothing here removes an entry.
	 */
	private ArrayList<AppDataElementEnum> maxBoughtSKUs = new ArrayList<AppDataElementEnum>();
}
