/*
 * When run, this queued command tells the calibration model that the current calibration step was
 * cancelled.
 */
package com.welratec.starchart.ui.mainmenu.troubleshooting;

import com.welratec.starchart.xplat.ARCalibrationModelWrapper;

public class ARCalibrationModelCommandCancel extends ARCalibrationModelCommand
{
	public ARCalibrationModelCommandCancel(ARCalibrationModelWrapper calibrationModel)
	{
		super(calibrationModel);
	}

	@Override
	public void DoCustomCommand()
	{
		mpxCalibrationModel.OnCancelled();
	}

}
