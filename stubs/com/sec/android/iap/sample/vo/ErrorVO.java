// Stand-in for the Samsung in-app purchase (v2) sample helper code, which no registry serves.
// Samsung's store is not on this device: the service cannot be reached and nothing can be bought.
package com.sec.android.iap.sample.vo;

public class ErrorVO
{
	private int miErrorCode;
	private String msErrorString = "";
	private String msExtraString = "";

	public int getErrorCode()
	{
		return miErrorCode;
	}

	public void setErrorCode(int errorCode)
	{
		miErrorCode = errorCode;
	}

	public String getErrorString()
	{
		return msErrorString;
	}

	public void setErrorString(String errorString)
	{
		msErrorString = errorString;
	}

	public String getExtraString()
	{
		return msExtraString;
	}

	public void setExtraString(String extraString)
	{
		msExtraString = extraString;
	}
}
