package com.welratec.starchart;

import java.util.Locale;

/** 
 *  An abstract class format for encapsulating device specific configuration/filters/customisation. 
 *  The derived classes would contain a list of brand/model names that define this device,
 *  so we can correlate at runtime that this configuration exists.
 *  
 *  A new device set etc. can be derived from this base class, and written to accommodate a new device.
 */
public abstract class Device
{

	/** A list of configured brand names define this device. */
	private String[] brandNames;
	/** A list of configured model names define this device. */
	private String[] modelNames;
	
	
	/** Creates a new instance of Device. 
	 * @param  brandNames  A list of brand names to configure this device with.
	 * @param  modelNames  A list of model names to configure this device with.
	 */
	public Device(String[] brandNames, String[] modelNames)
	{
		this.brandNames = brandNames;
		this.modelNames = modelNames;
	}
	
	
	/** Determines if this device is indeed the device being described or configured by this class.
	 * If the device passes all these conditions it is possible we can modify some process specifically for the hardware. 
	 * @return  Returns the test as to whether this is the device we're searching for.
	 */
	public boolean isThisDevice()
	{
		// This short-circuits: extendedFilter runs only after both a brand and a model have
		// matched.
		return containsBrandName() && containsModelName() && extendedFilter();
	}
	
	
	/** Determines if this device is indeed the device being searched for.
	 * @return  Returns the result of the brand name search.
	 */
	private boolean containsBrandName()
	{
		boolean result = false;
		
		// Matching is a case-insensitive substring test using Locale.ENGLISH, so case folding does
		// not vary with the device locale. An empty array never matches, an empty entry matches
		// every brand, and a null array throws.
		for(String brand: brandNames)
		{
			if (android.os.Build.BRAND.toLowerCase(Locale.ENGLISH).contains(brand.toLowerCase(Locale.ENGLISH)))
			{
				result = true;
				break;
			}
		}
		
		return result;
	}
	
	
	/** Determines if this device matches any in the model names list, and therefore is indeed the device being searched for.
	 * @return  Returns the result of the model name search.
	 */
	private boolean containsModelName()
	{
		boolean result = false;
		
		// Same matching rules as containsBrandName, applied to Build.MODEL.
		for(String model: modelNames)
		{
			if (android.os.Build.MODEL.toLowerCase(Locale.ENGLISH).contains(model.toLowerCase(Locale.ENGLISH)))
			{
				result = true;
				break;
			}
		}
		
		return result;
	}
	
	
	/** An extension point for any derived class to introduce a more distinctive filter to determine the target device. */
	public abstract boolean extendedFilter();
	
	
}
