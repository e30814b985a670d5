/*
 * Shows one calibration step. It slides in the troubleshooting layout, fills its text, buttons and
 * image from the content object it was given, and forwards the three button taps to the
 * controller. The same class serves both steps; only the content differs. The view is held from
 * OnOpenView until OnCloseView, and every helper reads it, so they must run only while the page is
 * open.
 */
package com.welratec.starchart.ui.mainmenu.troubleshooting;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.welratec.starchart.R;
import com.welratec.starchart.localisation.Localisation;
import com.welratec.starchart.ui.mainmenu.BasicMenuPage;
import com.welratec.starchart.ui.mainmenu.factories.MenuAnimationFactory;
import com.welratec.starchart.ui.mainmenu.factories.PageViewFactory;

public class ARCalibrationMenuPageView extends BasicMenuPage
{
	private static final int TROUBLESHOOTING_LAYOUT = R.layout.troubleshootingpage;
	private ARCalibrationMenuController mpxMenuController;
	private ARCalibrationTextContent mpxContent;

	private View mxView;

	public ARCalibrationMenuPageView(
			Activity activity,
			ARCalibrationMenuController menuController,
			ARCalibrationTextContent content)
	{
		super(activity);
		mpxMenuController = menuController;
		mpxContent = content;
	}

	@Override
	protected void OnOpenView()
	{
		// The view must exist before LoadText, LoadImage and SetButtonListeners run, because each
		// of them looks up children of it.
		mxView = PageViewFactory.OpenViewFromRight(mpxActivity, TROUBLESHOOTING_LAYOUT);

		LoadText();
		LoadImage();
		SetButtonListeners();
	}

	private void LoadText()
	{
		SetTextBoxText(R.id.troubleshootingPageTitle, mpxContent.GetTitle());

		SetTextBoxText(R.id.troubleshootingPageSubTitle, mpxContent.GetSubTitle());

		SetTextBoxText(R.id.troubleshootingPageBlurb, mpxContent.GetBlurb());

		SetTextBoxText(R.id.troubleshootingPageInstructions, mpxContent.GetInstructions());

		SetTextBoxText(R.id.troubleshootingPageQuery, mpxContent.GetQuery());

		SetButtonText(R.id.troubleshootingPageButtonConfirm, mpxContent.GetButtonAccept());

		SetButtonText(R.id.troubleshootingPageButtonReject, mpxContent.GetButtonReject());

		SetButtonText(R.id.troubleshootingPageButtonReset, mpxContent.GetButtonReset());
	}

	private void SetButtonText(int buttonID, int textResID)
	{
		Button button = mxView.findViewById(buttonID);
		// A zero resource ID hides the button instead of giving it text. INVISIBLE rather than
		// GONE keeps the button's space in the layout, so the other buttons do not shift.
		if(textResID != 0)
		{
			String lsLocalised = Localisation.GetString(mpxActivity, textResID);
			button.setText(lsLocalised);
			button.setVisibility(View.VISIBLE);
		}
		else
		{
			button.setVisibility(View.INVISIBLE);
		}
	}

	private void SetTextBoxText(int textBoxID, int textResID)
	{
		TextView textBox = mxView.findViewById(textBoxID);
		// Text boxes are always left visible; the resource ID is localised and set as given.
		String lsLocalised = Localisation.GetString(mpxActivity, textResID);
		textBox.setText(lsLocalised);
	}

	private void LoadImage()
	{
		ImageView imageView = mxView.findViewById(R.id.troubleshootingPageImage);
		imageView.setImageResource(mpxContent.GetImageResID());
	}

	/**
	 * Each listener only forwards the tap. What it means depends on the controller's current mode,
	 * not on this page.
	 */
	private void SetButtonListeners()
	{
		// Confirm
		Button button = mxView.findViewById(R.id.troubleshootingPageButtonConfirm);
		button.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				mpxMenuController.OnChildMenuAccepted();
			}
		});
		// No
		Button buttonNo = mxView.findViewById(R.id.troubleshootingPageButtonReject);
		buttonNo.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				mpxMenuController.OnChildMenuRejected();
			}
		});

		// Reset
		Button buttonReset = mxView.findViewById(R.id.troubleshootingPageButtonReset);
		buttonReset.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				mpxMenuController.OnChildMenuReset();
			}
		});
	}

	@Override
	protected void OnCloseView()
	{
		// The view is animated out first, then the reference is dropped so a closed page holds no
		// view.
		MenuAnimationFactory.AnimateOutFromRight(mxView);
		mxView = null;
	}

}
