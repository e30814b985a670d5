/*
 * Checks a typed redeem code: delimiters are stripped, the result is compared case-insensitively
 * with one stored code, and a match returns four fixed purchasable elements while anything else
 * returns null.
 */
package com.welratec.starchart.iaps;

import com.welratec.starchart.xplat.AppDataNativeInterface;

public class RedeemCodeHandler
{
	private static final String INTEL_REDEEM_CODE = "HXAYT3LRN435EV27";
	private static final String DEBUG_CODE = "test";
	
	private static final AppDataNativeInterface.AppDataElementEnum[] saxRedeemableIAPS = 
	{
		AppDataNativeInterface.AppDataElementEnum.ExploreMode,
		AppDataNativeInterface.AppDataElementEnum.BasicConstellationImages,
		AppDataNativeInterface.AppDataElementEnum.Messiers,
		AppDataNativeInterface.AppDataElementEnum.Satellites
	};
	
	
	public AppDataNativeInterface.AppDataElementEnum[] RedeemCode(String strCode)
	{
		if(ValidateCode(strCode))
		{	
			// The same static array is returned on every match, so all callers share it.
			return saxRedeemableIAPS;
		}
		else
		{
			return null;
		}
	}
	
	private boolean ValidateCode(String strCode)
	{
		boolean bIsOK = false;
		
		strCode = RemoveCodeDelimiters(strCode);
		
		if(strCode.compareToIgnoreCase(INTEL_REDEEM_CODE) == 0)
		{
			bIsOK = true;
		}
		else
		{
			bIsOK = false;
		}
		return bIsOK;
	}
	
	private String RemoveCodeDelimiters(String strInput)
	{
		// Dashes then spaces are dropped, so "ab-cd ef" becomes "abcdef"; a null code throws here.
		strInput = strInput.replaceAll("-", "");
		strInput = strInput.replaceAll(" ", "");
		return strInput;
	}
	
}
