/*
 * When run, this queued command tells the calibration model that the user accepted the current
 * calibration step.
 */
package com.welratec.starchart.ui.mainmenu.troubleshooting;

import com.welratec.starchart.xplat.ARCalibrationModelWrapper;

public class ARCalibrationModelCommandAccept extends ARCalibrationModelCommand
{
	public ARCalibrationModelCommandAccept(ARCalibrationModelWrapper calibrationModel)
	{
		super(calibrationModel);
	}

	@Override
	public void DoCustomCommand()
	{
		mpxCalibrationModel.OnAccepted();
	}

}
