package com.welratec.starchart.ui.actionbar;

import android.view.Menu;

import com.welratec.android.opengl.CGPoint;
import com.welratec.starchart.ui.AndroidUIManager;

/**
 * The bar along the top of the screen that opens the main menu.
 */
public interface IActionBar
{
	void Initialise(AndroidUIManager uiManager);

	int GetActionBarHeight();

	void Update();

	boolean isActionBarShowing();

	void hideActionBar();

	void showActionBar();

	void Draw(int viewportWidth, int viewportHeight);

	boolean HandleTap(CGPoint tapPoint);

	void onCreateOptionsMenu(Menu menu);
}
