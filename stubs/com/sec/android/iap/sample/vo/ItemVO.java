// Stand-in for the Samsung in-app purchase (v2) sample helper code, which no registry serves.
// Samsung's store is not on this device: the service cannot be reached and nothing can be bought.
package com.sec.android.iap.sample.vo;

import org.json.JSONException;
import org.json.JSONObject;

public class ItemVO
{
	private String msItemId = "";
	private String msItemPriceString = "";

	/** An item as the store describes it in JSON. */
	public ItemVO(String json)
	{
		try
		{
			JSONObject object = new JSONObject(json);
			msItemId = object.optString("mItemId");
			msItemPriceString = object.optString("mItemPriceString");
		}
		catch (JSONException e)
		{
			msItemId = "";
		}
	}

	public String getItemId()
	{
		return msItemId;
	}

	public String getItemPriceString()
	{
		return msItemPriceString;
	}
}
