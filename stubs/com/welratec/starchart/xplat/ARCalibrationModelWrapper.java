// Stand-in for the native core, which is not part of these sources: the AR compass calibration
// model. The page shown follows the mode last asked for.
package com.welratec.starchart.xplat;

public class ARCalibrationModelWrapper
{
	public enum ARCalibrationMode { FIGURE_8, TOOL }

	private volatile ARCalibrationMode meMode = ARCalibrationMode.FIGURE_8;

	public ARCalibrationMode GetMode()
	{
		return meMode;
	}

	public void OnCalibrationModeRequested(ARCalibrationMode eMode)
	{
		meMode = eMode;
	}

	public void OnAccepted()
	{
		meMode = ARCalibrationMode.FIGURE_8;
	}

	public void OnCancelled()
	{
		meMode = ARCalibrationMode.FIGURE_8;
	}

	// The stand-in reads no compass, so there is no calibration to start again.
	public void OnReset()
	{
	}
}
