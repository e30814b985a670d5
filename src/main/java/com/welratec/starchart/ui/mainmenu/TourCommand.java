/*
 * Wraps a tour name in a custom command so that, when the command is run, the named tour is
 * started through the tours interface.
 */
package com.welratec.starchart.ui.mainmenu;

import com.welratec.starchart.xplat.CommandID;
import com.welratec.starchart.xplat.CommandStructWrapper;
import com.welratec.starchart.xplat.ToursInterface;

public class TourCommand extends CommandStructWrapper
{
	String mpxTourName;
	
	public TourCommand(String vxTourName)
	{
		super(CommandID.CustomCommand);
		
		mpxTourName = vxTourName;
	}

	@Override
	public void DoCustomCommand()
	{
		ToursInterface.DoTour(mpxTourName);
	}
}
