// Stand-in for the native core, which is not part of these sources: a command for the core.
// Java commands use CustomCommand and do their work in DoCustomCommand.
package com.welratec.starchart.xplat;

public class CommandStructWrapper
{
	private final CommandID meID;

	public CommandStructWrapper(CommandID eID)
	{
		meID = eID;
	}

	public CommandID GetID()
	{
		return meID;
	}

	public void DoCustomCommand()
	{
	}
}
