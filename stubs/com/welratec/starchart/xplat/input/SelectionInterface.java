// Stand-in for the native core, which is not part of these sources: the selected object's hash
// (0: nothing selected).
package com.welratec.starchart.xplat.input;

public class SelectionInterface
{
	private static volatile long slSelectedHash;

	public static long GetSelectedHash()
	{
		return slSelectedHash;
	}

	public static void SetSelectedHash(long lHash)
	{
		slSelectedHash = lHash;
	}
}
