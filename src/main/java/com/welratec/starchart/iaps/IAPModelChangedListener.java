package com.welratec.starchart.iaps;

import com.welratec.starchart.xplat.AppDataNativeInterface;

/**
 * Hears what the store says: what has been bought before, and a purchase just made.
 */
public interface IAPModelChangedListener
{
	void OnIAPModelChanged();

	void OnIAPBought(AppDataNativeInterface.AppDataElementEnum eBoughtIAPValue);
}
