// Stand-in for the Samsung in-app purchase (v2) sample helper code, which no registry serves.
// Samsung's store is not on this device: the service cannot be reached and nothing can be bought.
package com.sec.android.iap.sample.vo;

/**
 * The JSON is ignored here, unlike the Samsung sample's PurchaseVO, which reads the purchase from
 * it.
 */
public class PurchaseVO
{
	/** A purchase as the store describes it in JSON. */
	public PurchaseVO(String json)
	{
	}
}
