/*
 * Draws the overlay above the sky and routes data-box input: the selected object goes to a
 * DataBoxModel, and a DataBoxController lays it out, draws it and answers taps and swipes on it.
 * Each frame the caller feeds the model through UpdateModels and the controller through
 * UpdateViews, then draws through DrawHUD and Draw. While time is shifted, DrawHUD renders the
 * CalendarManager's UTC time into a cached texture, remade only when that time or the text size
 * changes. GetInstance returns the HUD constructed last.
 */
package com.welratec.starchart.components.ui;

import android.app.Activity;
import android.graphics.Paint;
import android.graphics.Typeface;

import com.welratec.android.opengl.Bliss;
import com.welratec.android.opengl.CGPoint;
import com.welratec.android.opengl.CGRect;
import com.welratec.android.opengl.CustomText;
import com.welratec.android.opengl.Texture2D;
import com.welratec.starchart.Assets;
import com.welratec.starchart.Coordinates;
import com.welratec.starchart.SelectableObject;
import com.welratec.starchart.components2.ui.DataBoxController;
import com.welratec.starchart.components2.ui.DataBoxModel;
import com.welratec.starchart.input2.SwipeObserver;
import com.welratec.starchart.location.LocationModel;
import com.welratec.starchart.ui.AndroidUIManager;
import com.welratec.starchart.utilities.CalendarManager;

import java.text.DateFormat;
import java.util.Calendar;

/**
 * What is drawn over the sky: the data box of the selected object (with the arrow towards it when
 * it is off screen), the name of the object the camera is anchored to in 3D explore, and the date
 * while time is shifted.
 */
public class HUD
{
	private static final int TEXT_SIZE = 10;

	/**
	 * Static, so it can be read without a HUD reference; activateTimeShiftAndJumpToJD sets it
	 * true.
	 */
	public static boolean inTimeShiftMode;

	private static HUD spxInstance;

	private final DataBoxModel mxDataBoxModel;
	private final DataBoxController mxDataBoxController;
	private final CalendarManager mxCalendarManager;
	private SelectableObject mxSelectedItem;
	private Typeface mxTypeface;
	private Texture2D mxTimeShiftTexture;
	/**
	 * UTC milliseconds that mxTimeShiftTexture was made for; -1 makes the next time-shift draw
	 * remake it.
	 */
	private long mlTimeShiftShown = -1;

	public HUD(Activity xActivity, CGRect xScreenRect, Assets xAssets, CalendarManager xCalendarManager, LocationModel xLocationModel,
	           AndroidUIManager xUIManager)
	{
		mxDataBoxModel = new DataBoxModel();
		mxDataBoxController = new DataBoxController(mxDataBoxModel, xAssets, xUIManager);
		mxCalendarManager = xCalendarManager;
		spxInstance = this;
	}

	public static HUD GetInstance()
	{
		return spxInstance;
	}

	public void setTypeface(Typeface xTypeface)
	{
		mxTypeface = xTypeface;
	}

	/** Text is made again (after the text size changed). */
	public void rebuildTextures(CGRect xScreenRect)
	{
		// Resetting the key makes the next time-shift draw remake the date texture at the current
		// text size.
		mlTimeShiftShown = -1;
		mxDataBoxModel.RefreshData(mxSelectedItem);
	}

	/** Shows the sky at the Julian date; the clock stops following the present. */
	public void activateTimeShiftAndJumpToJD(double dJulianDate)
	{
		inTimeShiftMode = true;
		mxCalendarManager.utc.setTimeInMillis(Coordinates.dateFromJulianDate(dJulianDate).getTimeInMillis());
	}

	public SwipeObserver RequestSwipeObserver(CGPoint xTouchDown)
	{
		// The controller takes the drag only if it began on the data box; null leaves the drag to
		// turn the sky.
		return xTouchDown != null && mxDataBoxController.WantsSwipeEvents(xTouchDown) ? mxDataBoxController : null;
	}

	public boolean checkForButtonPress(CGPoint xTapPoint)
	{
		return mxDataBoxController.HandleTap(xTapPoint);
	}

	public void SetSelectedItem(SelectableObject xItem)
	{
		mxSelectedItem = xItem;
		mxDataBoxModel.SetSelectedItem(xItem);
	}

	public void RefreshDatabox(SelectableObject xItem)
	{
		mxDataBoxModel.RefreshData(xItem);
	}

	public void UpdateModels(Calendar xUtc, float fLatitude, float fLongitude, boolean bIsHome)
	{
		mxDataBoxModel.Update(xUtc, fLatitude, fLongitude, bIsHome);
	}

	public void UpdateViews(CGRect xScreenRect, SelectableObject xSelectedItem)
	{
		mxDataBoxController.Update(xScreenRect, xSelectedItem);
	}

	/** The anchored object's name at the top, and the shown date at the bottom while time is shifted. */
	public void DrawHUD(Texture2D xPlanetName, CGRect xScreenRect, float fRoll, float fLatitude, float fLongitude, boolean bUnused,
	                    boolean bInTimeShift, boolean bIsTouching, boolean bIsHome)
	{
		Bliss.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
		// GL's y runs upward, so the top of the usable area is the screen height less the action
		// bar.
		float fTop = xScreenRect.size.height - AndroidUIManager.GetActionBarHeight();
		if (xPlanetName != null)
		{
			// Centred across the screen and set two name heights below fTop: on a 1080x1920 screen
			// with a 168 action bar and a 300x50 name, x = 390 and y = 1752 - 100 = 1652.
			xPlanetName.drawFromPoint(new CGPoint((xScreenRect.size.width - xPlanetName.width) / 2, fTop - xPlanetName.height * 2));
		}
		if (bInTimeShift)
		{
			long lShown = mxCalendarManager.utc.getTimeInMillis();
			// The texture is remade only when the shown time has moved, so a paused clock costs
			// one render per change, not one per frame.
			if (mxTimeShiftTexture == null || lShown != mlTimeShiftShown)
			{
				Paint xPaint = new Paint();
				xPaint.setTypeface(mxTypeface);
				xPaint.setAntiAlias(true);
				xPaint.setTextSize(AndroidUIManager.getActualFontSize(TEXT_SIZE));
				xPaint.setARGB(255, 255, 255, 255);
				// DateFormat uses the device's default locale and time zone, so the calendar's
				// instant is shown in local time.
				mxTimeShiftTexture = new Texture2D(DateFormat.getDateTimeInstance().format(mxCalendarManager.utc.getTime()), xPaint);
				mlTimeShiftShown = lShown;
			}
			// Centred across the screen and raised by its own height from the bottom.
			mxTimeShiftTexture.drawFromPoint(new CGPoint((xScreenRect.size.width - mxTimeShiftTexture.width) / 2, mxTimeShiftTexture.height));
		}
	}

	public void Draw(CGRect xScreenRect, float fRoll, CustomText xText)
	{
		mxDataBoxController.Draw(xScreenRect, fRoll, xText);
	}
}
