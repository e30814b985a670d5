/*
 * Draws a translucent bar with the app's name across the top of the GL viewport and turns taps
 * inside that strip into opening the home menu. Draw records the viewport height that HandleTap
 * later checks, so taps are ignored until at least one frame has been drawn. While the bar is
 * hidden its reported height is zero, and callers use that height to place pages beneath it.
 */
package com.welratec.starchart.ui.actionbar;

import android.content.Context;
import android.graphics.Paint;
import android.opengl.GLES10;
import android.view.Menu;

import com.welratec.android.opengl.Bliss;
import com.welratec.android.opengl.CGPoint;
import com.welratec.android.opengl.CGRect;
import com.welratec.android.opengl.Graphics;
import com.welratec.android.opengl.Texture2D;
import com.welratec.starchart.R;
import com.welratec.starchart.ui.AndroidUIManager;
import com.welratec.starchart.ui.mainmenu.MainMenuCategoryEnum;
import com.welratec.starchart.ui.mainmenu.MainMenuSubCategoryEnum;

/**
 * The action bar, drawn over the sky along the top of the screen with the app's name; a tap on
 * it (or the menu key) opens and closes the main menu.
 */
public class StarChartActionBar implements IActionBar
{
	private static final int HEIGHT_DP = 48;
	private static final int TEXT_SIZE_DP = 18;

	private final Context mxContext;
	private final int miHeight;
	private AndroidUIManager mxUIManager;
	private volatile boolean mbShowing = true;
	private volatile int miViewportHeight;
	private Texture2D mxTitle;

	public StarChartActionBar(Context xContext)
	{
		mxContext = xContext;
		// Converts density-independent units to pixels. For example, at density 2.0 the bar is 96
		// px tall.
		miHeight = (int) (HEIGHT_DP * xContext.getResources().getDisplayMetrics().density);
	}

	@Override
	public void Initialise(AndroidUIManager xUIManager)
	{
		mxUIManager = xUIManager;
	}

	@Override
	public int GetActionBarHeight()
	{
		// Reports zero while hidden, so content laid out below the bar moves up to the top edge.
		return mbShowing ? miHeight : 0;
	}

	@Override
	public void Update()
	{
	}

	@Override
	public boolean isActionBarShowing()
	{
		return mbShowing;
	}

	@Override
	public void hideActionBar()
	{
		mbShowing = false;
	}

	@Override
	public void showActionBar()
	{
		mbShowing = true;
	}

	@Override
	public void Draw(int iViewportWidth, int iViewportHeight)
	{
		// Stored even while hidden, so HandleTap always compares against the latest viewport size.
		miViewportHeight = iViewportHeight;
		if (!mbShowing)
		{
			return;
		}
		Bliss.glColor4f(0.0f, 0.0f, 0.0f, 0.6f);
		// The rectangle starts at viewport height minus bar height and runs to the top, so y
		// counts up from the bottom.
		Graphics.drawRect(new CGRect(0, iViewportHeight - miHeight, iViewportWidth, miHeight), true);

		// The title texture is built once, on the first visible draw, and reused after that.
		if (mxTitle == null)
		{
			Paint xPaint = new Paint();
			xPaint.setAntiAlias(true);
			xPaint.setTextSize(TEXT_SIZE_DP * mxContext.getResources().getDisplayMetrics().density);
			xPaint.setARGB(255, 255, 255, 255);
			mxTitle = new Texture2D(mxContext.getString(R.string.app_name), xPaint);
		}
		// Without shaders, the fixed-function pipeline needs 2D texturing and texture coordinates
		// switched on before the title can be drawn.
		if (!Bliss.supportsShaders())
		{
			GLES10.glEnable(GLES10.GL_TEXTURE_2D);
			GLES10.glEnableClientState(GLES10.GL_TEXTURE_COORD_ARRAY);
		}
		Bliss.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
		// Places the title a third of the bar height in from the left and centres it vertically.
		// For example, with a 96 px bar and 30 px text, y = height − 63.
		mxTitle.drawFromPoint(new CGPoint(miHeight / 3, iViewportHeight - (miHeight + mxTitle.height) / 2));
	}

	/** A tap on the bar opens or closes the main menu. */
	@Override
	public boolean HandleTap(CGPoint xTapPoint)
	{
		// Accepts only taps in the strip that Draw fills, y from height − bar height upward. A
		// zero height means no frame has been drawn yet.
		if (mbShowing && xTapPoint != null && miViewportHeight > 0 && xTapPoint.y >= miViewportHeight - miHeight)
		{
			mxUIManager.OnOptionMenuSelected(MainMenuCategoryEnum.HOME_MENU, MainMenuSubCategoryEnum.NULL_SUBCATEGORY);
			return true;
		}
		return false;
	}

	@Override
	public void onCreateOptionsMenu(Menu xMenu)
	{
		xMenu.add(R.string.app_name);
	}
}
