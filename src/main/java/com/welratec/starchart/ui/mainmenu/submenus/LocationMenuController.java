/*
 * Shows the location page. Opening it inflates the view, builds a LocationMenu whose callbacks
 * route button presses to LocationModel, and registers that menu as a listener, so GPS fixes and
 * confirmed places update its fields. Closing it unregisters the menu, cancels any GPS request,
 * slides the view out and queues a command that returns the app to the Home state. Every
 * registration made in OnOpenView is undone in OnCloseView.
 */
package com.welratec.starchart.ui.mainmenu.submenus;

import android.app.Activity;
import android.view.View;

import com.welratec.starchart.GPSNodes;
import com.welratec.starchart.LocationMenu;
import com.welratec.starchart.R;
import com.welratec.starchart.location.LocationModel;
import com.welratec.starchart.ui.UICommandDispatcher;
import com.welratec.starchart.ui.mainmenu.BasicMenuPage;
import com.welratec.starchart.ui.mainmenu.ChangeAppStateCommand;
import com.welratec.starchart.ui.mainmenu.factories.MenuAnimationFactory;
import com.welratec.starchart.ui.mainmenu.factories.PageViewFactory;
import com.welratec.starchart.xplat.AppStateInterface;

/**
 * The location page: a city from the list, latitude and longitude by hand, or a GPS fix. Confirming
 * moves the observer; leaving the page takes the app back home.
 */
public class LocationMenuController extends BasicMenuPage
{
	private final UICommandDispatcher mxCommandDispatcher;
	private final LocationModel mxLocationModel;
	private View mxView;
	private LocationMenu mxLocationMenu;

	public LocationMenuController(Activity xActivity, UICommandDispatcher xCommandDispatcher, LocationModel xLocationModel)
	{
		super(xActivity);
		mxCommandDispatcher = xCommandDispatcher;
		mxLocationModel = xLocationModel;
	}

	@Override
	protected void OnOpenView()
	{
		mxView = PageViewFactory.OpenViewFromRight(mpxActivity, R.layout.locationmenu);
		// The city list is built each time the page opens and captured by the anonymous menu for
		// lookups.
		final GPSNodes xCities = new GPSNodes(true);
		mxLocationMenu = new LocationMenu(mpxActivity, mxLocationModel, mxView)
		{
			@Override
			public boolean OnUpdateGPSButtonPressed()
			{
				// Returns false when no provider is on. Otherwise the fix arrives later through
				// the model's listener call.
				return mxLocationModel.UpdateFromGPS();
			}

			@Override
			public void OnConfirmCoordinates(double dLatitude, double dLongitude)
			{
				// SetLocation saves the place, passes it to the core and notifies listeners, this
				// menu included, before every menu closes.
				mxLocationModel.SetLocation(dLatitude, dLongitude);
				CloseAllMenus();
			}

			@Override
			public void OnCancelGPSButtonPressed()
			{
				mxLocationModel.CancelGPSUpdate();
			}

			@Override
			public void OnCitySelected(String sCity)
			{
				// Only fills the menu fields, through its listener method; the observer does not
				// move until the coordinates are confirmed.
				OnLocationChanged(xCities.getLatitude(sCity), xCities.getLongitude(sCity));
			}
		};
		mxLocationMenu.setGPSNodes(xCities);
		mxLocationModel.AddListener(mxLocationMenu);
		// Seeds the fields with the current place, since the listener only hears about later
		// changes.
		mxLocationMenu.OnLocationChanged(mxLocationModel.GetLatitude(), mxLocationModel.GetLongitude());
	}

	@Override
	protected void OnCloseView()
	{
		mxLocationModel.RemoveListener(mxLocationMenu);
		// Cancels any pending request, so a fix arriving after the page closes does not move the
		// observer.
		mxLocationModel.CancelGPSUpdate();
		MenuAnimationFactory.AnimateOutFromRight(mxView);
		mxView = null;
		// The state change is queued and takes effect when the dispatcher runs its commands.
		mxCommandDispatcher.QueueCommand(new ChangeAppStateCommand(AppStateInterface.AppState.Home));
	}
}
