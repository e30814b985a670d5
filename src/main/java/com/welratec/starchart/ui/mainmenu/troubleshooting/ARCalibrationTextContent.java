package com.welratec.starchart.ui.mainmenu.troubleshooting;

/**
 * Resource IDs for one calibration page. A zero button ID hides that button, while text IDs are
 * used unchecked.
 */
public class ARCalibrationTextContent
{
	private int title;		// Should be a resID
	private int subTitle;	// Should be a resID
	private int blurb;		// Should be a resID
	private int instructions;// Should be a resID
	private int query;		// Should be a resID
	private int accept;		// Should be a resID
	private int reject;		// Should be a resID
	private int reset;		// Should be a resID
	private int miImageResID;

	/**
	 * Every argument is an int, so swapping two still compiles. Keep this order in step with the
	 * call sites.
	 */
	public ARCalibrationTextContent(int inTitle, int inSubTitle, int inBlurb, int inInstructions,
									int inQuery, int inAccept, int inReject, int inReset, int imageResId)
	{
		title = inTitle;
		subTitle = inSubTitle;
		blurb = inBlurb;
		instructions = inInstructions;
		query = inQuery;
		accept = inAccept;
		reject = inReject;
		reset = inReset;
		miImageResID = imageResId;
	}

	public int GetTitle()
	{
		return title;
	}

	public int GetSubTitle()
	{
		return subTitle;
	}

	public int GetBlurb()
	{
		return blurb;
	}

	public int GetInstructions()
	{
		return instructions;
	}

	public int GetQuery()
	{
		return query;
	}

	public int GetButtonAccept()
	{
		return accept;
	}

	public int GetButtonReject()
	{
		return reject;
	}

	public int GetButtonReset()		{ return reset; }

	public int GetImageResID()
	{
		return miImageResID;
	}
}
