// Stand-in for the native core, which is not part of these sources: its voice narration.
// The stand-in has no voice, so there is nothing to set up.
package com.welratec.starchart.xplat;

public class VoiceInterface
{
	public static void nativeInitialise()
	{
	}
}
