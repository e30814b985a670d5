package com.welratec.starchart.ui.mainmenu.submenus.share;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.welratec.starchart.R;
import com.welratec.starchart.StarChartRenderer;
import com.welratec.starchart.localisation.Localisation;
import com.welratec.starchart.ui.mainmenu.BasicMenuPage;

public class ShareScreenshotMenuController extends BasicMenuPage
{
	public ShareScreenshotMenuController(Activity activityContext)
	{
		super(activityContext);
	}

	@Override
	protected void OnOpenView()
	{
		// This only hands a command to the renderer. Saving and sharing happen later through the
		// callback.
		TriggerScreenShotRoutine();

		// Close all of the open menus (sub menus, page menus, popup menus, etc)
		CloseAllMenus();
	}

	@Override
	protected void OnCloseView()
	{

	}

	// Hands a screenshot command to the renderer; once the frame has been captured,
	// the image is saved and a share chooser is opened.
	private void TriggerScreenShotRoutine()
	{
		// Listener run once the renderer has captured the frame
		final ScreenShotCommand.OnScreenShotCompleteListener callback = new ScreenShotCommand.OnScreenShotCompleteListener()
		{
			@Override
			public void OnScreenShotComplete(byte[] pixels, int screenWidth, int screenHeight)
			{
				Bitmap scrnShotBitmap = ScreenshotImageConverter.CreateBitmap(pixels, screenWidth, screenHeight);
				String fileLocation = TempFileStorage.SaveBitmap(scrnShotBitmap, "Star_Chart_Screenshot");
				Intent intent = CreateShareImageIntent(fileLocation);
				int resID = R.string.share_via;
				String chooserTitle = Localisation.GetString(mpxActivity, resID);
				// Wraps the send intent in a chooser titled with the localised share text.
				intent = Intent.createChooser(intent, chooserTitle);
				mpxActivity.startActivity(intent);
			}
		};

		ScreenShotCommand screenShotCommand = new ScreenShotCommand(callback);
		// The command is stored with the renderer. This page keeps no reference to it.
		StarChartRenderer.GetInstance().SetScreenShotCommand(screenShotCommand);
	}

	private Intent CreateShareImageIntent(String screenshotFilePath)
	{
		final Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("image/jpeg");

		// Opens the chosen share target as its own document task rather than inside this task.
		share.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);

		// The saved path is passed as a file URI, so the receiver reads the file at that path.
		share.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + screenshotFilePath));

		return share;
	}

}
