/*
 * Drives a two-step AR calibration flow. Opening shows the FIGURE_8 page, rejecting that page
 * switches to the TOOL page, and accepting on either page closes every menu. Both pages are
 * instances of the same page view and call back into this controller for their button taps. Every
 * change to the calibration model is wrapped in a command and queued on the dispatcher rather than
 * called directly. The page on screen is kept in the inherited mpxChildMenuOpened field, which
 * SetMode sets and OnReturnFromChildMenu clears.
 */
package com.welratec.starchart.ui.mainmenu.troubleshooting;

import android.app.Activity;

import com.welratec.starchart.R;
import com.welratec.starchart.ui.UICommandDispatcher;
import com.welratec.starchart.ui.mainmenu.BasicMenuPage;
import com.welratec.starchart.ui.mainmenu.IMenuPage;
import com.welratec.starchart.xplat.ARCalibrationModelWrapper;

import java.util.HashMap;

public class ARCalibrationMenuController extends BasicMenuPage
{
	private UICommandDispatcher mpxCommandDispatcher;
	private ARCalibrationModelWrapper mpxARCalibrationModel;
	/**
	 * Only FIGURE_8 and TOOL are registered, so SetMode with any other mode gets null from this
	 * map and fails on the very next call.
	 */
	private HashMap<ARCalibrationModelWrapper.ARCalibrationMode, IMenuPage> maxMenuPages;

	// Text and image content for each calibration page
	private final ARCalibrationTextContent mpxFigure8PageContent = new ARCalibrationTextContent(
			R.string.AR_Troubleshooting,
			R.string.Compass_Interference_Title,
			R.string.Compass_Interference_Blurb,
			R.string.Compass_Interference_Instruction,
			R.string.Compass_Interference_Query,
			R.string.Yes,
			R.string.No,
			0,
			R.raw.fig_8);
	/**
	 * A zero button label makes the page view hide that button. The figure-8 page therefore has no
	 * reset button, while this page shows one but has no query text and no image.
	 */
	private final ARCalibrationTextContent mpxToolPageContent = new ARCalibrationTextContent(
			R.string.AR_Troubleshooting,
			R.string.Calibration_Tool_Title,
			R.string.Calibration_Tool_Blurb,
			R.string.Calibration_Tool_Instruction,
			0,
			R.string.Calibration_Tool_Finalise,
			R.string.Cancel,
			R.string.Reset,
			0);

	public ARCalibrationMenuController(Activity activity, UICommandDispatcher commandDispatcher)
	{
		super(activity);
		mpxCommandDispatcher = commandDispatcher;
		mpxARCalibrationModel = new ARCalibrationModelWrapper();
		maxMenuPages = new HashMap<>();
		maxMenuPages.put(
				ARCalibrationModelWrapper.ARCalibrationMode.FIGURE_8,
				new ARCalibrationMenuPageView(activity, this, mpxFigure8PageContent));
		maxMenuPages.put(
				ARCalibrationModelWrapper.ARCalibrationMode.TOOL,
				new ARCalibrationMenuPageView(activity, this, mpxToolPageContent));
	}

	/**
	 * Called by the confirm button of either page; accepting queues the same command whatever the
	 * current mode.
	 */
	public void OnChildMenuAccepted()
	{
		mpxCommandDispatcher.QueueCommand(new ARCalibrationModelCommandAccept(mpxARCalibrationModel));
		CloseAllMenus();
	}

	public void OnChildMenuRejected()
	{
		// On FIGURE_8 the shown page is closed before SetMode replaces it with the TOOL page. On
		// TOOL a cancel is queued and all menus close.
		switch(mpxARCalibrationModel.GetMode())
		{
			case FIGURE_8:
				mpxChildMenuOpened.OnClosed();
				SetMode(ARCalibrationModelWrapper.ARCalibrationMode.TOOL);
				break;
			case TOOL:
				mpxCommandDispatcher.QueueCommand(new ARCalibrationModelCommandCancel(mpxARCalibrationModel));
				CloseAllMenus();
				break;
		}
	}

	public void OnChildMenuReset()
	{
		// Only TOOL acts on reset; the figure-8 page has no visible reset button because its label
		// is zero.
		switch(mpxARCalibrationModel.GetMode())
		{
			case FIGURE_8:
				// Reset not supported on this menu
				break;
			case TOOL:
				mpxCommandDispatcher.QueueCommand(new ARCalibrationModelCommandReset(mpxARCalibrationModel));
				break;
		}
	}

	private void SetMode(ARCalibrationModelWrapper.ARCalibrationMode eMode)
	{
		// Replaces the shown page without closing it, so callers close any previous page first.
		// The new page opens before the mode request is queued.
		mpxChildMenuOpened = maxMenuPages.get(eMode);
		mpxChildMenuOpened.OnOpenFromParentMenu(this);
		mpxCommandDispatcher.QueueCommand(
				new ARCalibrationModelCommandRequestMode(mpxARCalibrationModel, eMode));
	}

	@Override
	public void OnReturnFromChildMenu(IMenuPage menuFrom)
	{
		mpxChildMenuOpened.OnClosed();
		mpxChildMenuOpened = null;
		// Going back from TOOL cancels it and returns to the figure-8 page; going back from
		// FIGURE_8 leaves this menu.
		if(mpxARCalibrationModel.GetMode() == ARCalibrationModelWrapper.ARCalibrationMode.TOOL)
		{
			mpxCommandDispatcher.QueueCommand(new ARCalibrationModelCommandCancel(mpxARCalibrationModel));
			SetMode(ARCalibrationModelWrapper.ARCalibrationMode.FIGURE_8);
		}
		else
		{
			OnBackPressed();
		}
	}

	@Override
	protected void OnOpenView()
	{
		SetMode(ARCalibrationModelWrapper.ARCalibrationMode.FIGURE_8);
	}

	@Override
	protected void OnCloseView()
	{
		// A cancel is queued whenever this menu's view closes.
		mpxCommandDispatcher.QueueCommand(new ARCalibrationModelCommandCancel(mpxARCalibrationModel));
	}
}
