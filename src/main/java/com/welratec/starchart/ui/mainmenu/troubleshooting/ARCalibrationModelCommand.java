/*
 * Base for the calibration commands the menu controller queues. Each one is tagged as a custom
 * command and keeps the model it will act on, while the action itself is left to DoCustomCommand.
 */
package com.welratec.starchart.ui.mainmenu.troubleshooting;

import com.welratec.starchart.xplat.ARCalibrationModelWrapper;
import com.welratec.starchart.xplat.CommandID;
import com.welratec.starchart.xplat.CommandStructWrapper;

public abstract class ARCalibrationModelCommand extends CommandStructWrapper
{
	protected ARCalibrationModelWrapper mpxCalibrationModel;

	public ARCalibrationModelCommand(ARCalibrationModelWrapper calibrationModel)
	{
		super(CommandID.CustomCommand);
		mpxCalibrationModel = calibrationModel;
	}

	@Override
	public abstract void DoCustomCommand();

}
