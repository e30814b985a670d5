/*
 * Queued command that carries the calibration mode chosen at construction and passes it to the
 * model when run.
 */
package com.welratec.starchart.ui.mainmenu.troubleshooting;

import com.welratec.starchart.xplat.ARCalibrationModelWrapper;

public class ARCalibrationModelCommandRequestMode extends ARCalibrationModelCommand
{
	/**
	 * Fixed at construction; SetMode creates a new command for each mode change.
	 */
	ARCalibrationModelWrapper.ARCalibrationMode meMode;

	public ARCalibrationModelCommandRequestMode(ARCalibrationModelWrapper calibrationModel, ARCalibrationModelWrapper.ARCalibrationMode eMode)
	{
		super(calibrationModel);
		meMode = eMode;
	}

	@Override
	public void DoCustomCommand()
	{
		mpxCalibrationModel.OnCalibrationModeRequested(meMode);
	}

}
