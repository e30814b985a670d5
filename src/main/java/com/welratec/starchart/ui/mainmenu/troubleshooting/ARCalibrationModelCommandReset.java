/*
 * When run, this queued command tells the calibration model to reset; only the TOOL step queues
 * it.
 */
package com.welratec.starchart.ui.mainmenu.troubleshooting;

import com.welratec.starchart.xplat.ARCalibrationModelWrapper;

public class ARCalibrationModelCommandReset extends ARCalibrationModelCommand
{
	public ARCalibrationModelCommandReset(ARCalibrationModelWrapper calibrationModel)
	{
		super(calibrationModel);
	}

	@Override
	public void DoCustomCommand()
	{
		mpxCalibrationModel.OnReset();
	}

}
