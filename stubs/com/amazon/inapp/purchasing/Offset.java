// Stand-in for the Amazon in-app purchasing SDK (v1), which no registry serves. The Amazon
// Appstore is not on this device: nothing is owned, items are unavailable and purchases fail.
package com.amazon.inapp.purchasing;

public class Offset
{
	public static final Offset BEGINNING = new Offset("BEGINNING");

	private final String msName;

	private Offset(String name)
	{
		msName = name;
	}

	@Override
	public String toString()
	{
		return msName;
	}
}
