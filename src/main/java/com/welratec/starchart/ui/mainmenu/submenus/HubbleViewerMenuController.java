/*
 * Menu page that switches the renderer's shared photo viewer on when the page opens and off when
 * it closes, reaching the viewer through the StarChartBase singleton.
 */
package com.welratec.starchart.ui.mainmenu.submenus;

import android.app.Activity;

import com.welratec.starchart.StarChartBase;
import com.welratec.starchart.ui.UICommandDispatcher;
import com.welratec.starchart.ui.mainmenu.BasicMenuPage;

public class HubbleViewerMenuController extends BasicMenuPage {
	
	private UICommandDispatcher mpxCommandDispatcher;
	
	public HubbleViewerMenuController(Activity parentActivity, UICommandDispatcher poCommandDispatcher) {
		super(parentActivity);
		
		mpxCommandDispatcher = poCommandDispatcher;
	}
	
	@Override
	protected void OnOpenView() {
		StarChartBase.GetInstance().getRenderer().mpxHubblePhotoViewer.SetIsActive(true);
	}
	
	@Override
	protected void OnCloseView() {
		// Closing releases the viewer's texture, but its photo index is kept, so reopening the
		// page shows the same photo again.
		StarChartBase.GetInstance().getRenderer().mpxHubblePhotoViewer.SetIsActive(false);
	}

	
	@Override
	public void OnBackPressed() {
		super.OnBackPressed();
	}
}
