/*
 * A command for the dispatcher queue. When the dispatcher runs it, it switches the shared app
 * state to the one given at construction.
 */
package com.welratec.starchart.ui.mainmenu;

import com.welratec.starchart.xplat.AppStateInterface;
import com.welratec.starchart.xplat.CommandID;
import com.welratec.starchart.xplat.CommandStructWrapper;

/**
 * Takes the app into another state (Home, the location menu, ...).
 */
public class ChangeAppStateCommand extends CommandStructWrapper
{
	private final AppStateInterface.AppState meState;

	public ChangeAppStateCommand(AppStateInterface.AppState eState)
	{
		super(CommandID.CustomCommand);
		meState = eState;
	}

	@Override
	public void DoCustomCommand()
	{
		AppStateInterface.SetAppState(meState);
	}
}
