/*
 * Checks buying in-app items. The app's own billing bridge, reached by a core command or through a
 * store page, logs each purchase request but leaves the item locked. An IAPModel of
 * StoreType.DUMMY confirms purchases, and the item unlocks once its dispatcher runs. An item
 * counts as unlocked when its AppDataNativeInterface flag is set, so the tests that unlock an item
 * reset that flag in a finally block. Deep links are delivered as ACTION_VIEW intents through the
 * activity controller, to check how comet links behave before and after comets are bought.
 */
package com.welratec.starchart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.widget.ListView;

import com.welratec.starchart.components2.CometRenderer;
import com.welratec.starchart.components2.SatelliteRenderer;
import com.welratec.starchart.components2.ui.DataBoxController;
import com.welratec.starchart.components2.ui.DataBoxModel;
import com.welratec.starchart.iaps.IAPModel;
import com.welratec.starchart.iaps.StoreType;
import com.welratec.starchart.jniinterface2.CommandInterfaceSCCommon;
import com.welratec.starchart.ui.AndroidUIManager;
import com.welratec.starchart.ui.NotificationManager;
import com.welratec.starchart.ui.UICommandDispatcher;
import com.welratec.starchart.ui.mainmenu.MainMenuCategoryEnum;
import com.welratec.starchart.ui.mainmenu.MainMenuSubCategoryEnum;
import com.welratec.starchart.xplat.AppDataNativeInterface;
import com.welratec.starchart.xplat.AppDataNativeInterface.AppDataElementEnum;
import com.welratec.starchart.xplat.CameraInterface;
import com.welratec.starchart.xplat.CommandID;
import com.welratec.starchart.xplat.input.SelectionInterface;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/** Buying: the store stand-in answers unpaid; only a store's confirmation unlocks. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseTest
{
	private AppRunner run;

	@Before
	public void start()
	{
		run = new AppRunner().load();
	}

	/**
	 * Scans ShadowLog's entries for the tag and matches the text as a substring anywhere in a
	 * message; a tag with no entries gives false.
	 */
	private static boolean logged(String tag, String text)
	{
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
		{
			if (item.msg.contains(text))
			{
				return true;
			}
		}
		return false;
	}

	@Test
	public void theStoreConnectsAndABuyButtonLeavesTheItemLocked()
	{
		// By the time the app has loaded, the billing bridge is expected to have logged a
		// successful setup and to report four items as not yet bought.
		assertTrue(logged("IAPGoogleBillingBridge", "Setup successful"));
		assertEquals(4, IAPModel.GetInstance().GetUnPurchasedItems().size());

		// The purchase command goes through the core; two frames later the bridge has logged the
		// request, yet the Satellites flag stays false and no ISS satellite exists.
		CommandInterfaceSCCommon.DoCommandWithID(CommandID.IAPPurchase_Satellites);
		run.frames(2);
		assertTrue(logged("IAPGoogleBillingBridge", "Buying satellites"));
		assertFalse(AppDataNativeInterface.GetAppDataBool(AppDataElementEnum.Satellites));
		assertNull(SatelliteRenderer.getSatellite("ISS"));
	}

	@Test
	public void aStorePageOffersItsItemAndBuyingFromItLeavesItLocked()
	{
		// The meteors store page lists exactly one item; clicking it shows an offer dialog, whose
		// positive button starts the purchase.
		AndroidUIManager.GetInstance().OnOptionMenuSelected(MainMenuCategoryEnum.IAP_MENU, MainMenuSubCategoryEnum.METEORS_SUBCATEGORY);
		run.frames(1);
		ListView list = (ListView) run.app.findViewById(R.id.genericListView);
		assertEquals(1, list.getAdapter().getCount());

		list.performItemClick(null, 0, 0);
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		run.frames(2);
		assertFalse(AppDataNativeInterface.GetAppDataBool(AppDataElementEnum.MeteorShowers));
	}

	@Test
	public void aConfirmedPurchaseUnlocksTellsTheUserAndBringsTheSatellites()
	{
		UICommandDispatcher dispatcher = new UICommandDispatcher();
		// This model is separate from the app's own and is given its own dispatcher, so its
		// purchases take effect only when that dispatcher's DispatchCommands runs.
		IAPModel dummyStore = new IAPModel(run.app, StoreType.DUMMY);
		dummyStore.SetCommandDispatcher(dispatcher);
		// Registered as a listener for model changes; the test later expects an alert dialog to be
		// showing after the purchase is dispatched.
		dummyStore.RegisterIAPModelChangedListener(new NotificationManager(run.app, new Handler()));
		dummyStore.ConnectToStore();
		dummyStore.BuyProduct(AppDataElementEnum.Satellites);
		// Straight after BuyProduct the item is still locked; the flag is only checked as set
		// after DispatchCommands and one frame.
		assertFalse(AppDataNativeInterface.GetAppDataBool(AppDataElementEnum.Satellites));

		dispatcher.DispatchCommands();
		run.frames(1);
		try
		{
			assertTrue(dummyStore.IsBought(AppDataElementEnum.Satellites));
			assertFalse(dummyStore.GetUnPurchasedItems().contains(AppDataElementEnum.Satellites));
			assertNotNull(SatelliteRenderer.getSatellite("ISS"));
			assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		}
		finally
		{
			// Relocks satellites even when an assertion fails, so the flag does not stay set for
			// later tests.
			AppDataNativeInterface.SetAppDataBool(AppDataElementEnum.Satellites, false);
		}
	}

	private void link(String uri)
	{
		// Delivers the link to the running activity as a new ACTION_VIEW intent, then draws two
		// frames so the app can act on it.
		run.controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
		run.frames(2);
	}

	@Test
	public void boughtCometsShowCanBeTappedAndLinkedTo() throws Exception
	{
		assertNull(CometRenderer.getComet("Halley"));
		// Before comets are bought, the Halley link opens a page that holds genericListView, and
		// the back press leaves that page.
		link("starchart://Comet/Halley");
		assertNotNull(run.app.findViewById(R.id.genericListView));
		run.app.onBackPressed();

		IAPModel dummyStore = new IAPModel(run.app, StoreType.DUMMY);
		UICommandDispatcher dispatcher = new UICommandDispatcher();
		dummyStore.SetCommandDispatcher(dispatcher);
		dummyStore.ConnectToStore();
		// No notification listener is registered here; the dispatcher alone is enough for the
		// purchase to unlock comets.
		dummyStore.BuyProduct(AppDataElementEnum.Comets_IAP);
		dispatcher.DispatchCommands();
		run.frames(1);
		try
		{
			assertNotNull(CometRenderer.getComet("Halley"));
			SelectableObject encke = CometRenderer.getComet("encke");
			// The camera is locked on Encke for two frames to bring it into view, then released
			// before the tap at its screen position.
			CameraInterface.LockOnObject(encke.getHash(), false);
			run.frames(2);
			CameraInterface.BreakLock();
			run.tap(encke.GetScreenPosition().x, encke.GetScreenPosition().y);
			assertEquals(encke.getHash(), SelectionInterface.GetSelectedHash());
			java.lang.reflect.Field model = DataBoxController.class.getDeclaredField("mpxDataBoxModel");
			model.setAccessible(true);
			// The data box model is private to DataBoxController and is read by reflection; a
			// selected comet is expected to give exactly seven lines.
			assertEquals(7, ((DataBoxModel) model.get(DataBoxController.GetInstance())).GetLines().size());

			// With comets bought, the same Halley link now selects that comet.
			link("starchart://Comet/Halley");
			assertEquals(CometRenderer.getComet("Halley").getHash(), SelectionInterface.GetSelectedHash());
		}
		finally
		{
			AppDataNativeInterface.SetAppDataBool(AppDataElementEnum.Comets_IAP, false);
		}
	}
}
