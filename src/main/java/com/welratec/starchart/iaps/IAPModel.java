/*
 * Chooses one store bridge from the store type, registers itself as that bridge's listener, and
 * passes app calls through to it. Purchased state lives in the app data flags, not in the bridge:
 * IsBought and GetUnPurchasedItems read those flags. Store answers are wrapped as custom commands
 * and queued on the dispatcher; when the dispatcher runs them, they set the flags and notify
 * listeners. With no bridge, the app-facing calls do nothing or return an empty list, null or
 * false.
 */
package com.welratec.starchart.iaps;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.welratec.starchart.iaps.amazon.IAPAmazonBridge;
import com.welratec.starchart.iaps.dummy.IAPDummyStoreBridge;
import com.welratec.starchart.iaps.google.IAPGoogleBillingBridge;
import com.welratec.starchart.iaps.googleeducation.IAPGoogleEdStoreBridge;
import com.welratec.starchart.iaps.samsung.IAPSamsungStoreBridge;
import com.welratec.starchart.ui.UICommandDispatcher;
import com.welratec.starchart.xplat.AppDataNativeInterface;
import com.welratec.starchart.xplat.AppDataNativeInterface.AppDataElementEnum;
import com.welratec.starchart.xplat.CommandID;
import com.welratec.starchart.xplat.CommandStructWrapper;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The app's side of the store: it talks to the store through the bridge for the store type, and
 * what the store confirms as bought it unlocks in the app data and tells its listeners. The
 * store answers on any thread; its answers are carried out on the GL thread, through the command
 * dispatcher.
 */
public class IAPModel implements IStoreBridgeListener
{
	private static final String TAG = "IAPModel";

	private static IAPModel spxInstance;

	private final IStoreBridge mxBridge;
	/**
	 * Copy-on-write, so a listener registered while listeners are being notified does not disturb
	 * the loop in progress.
	 */
	private final CopyOnWriteArrayList<IAPModelChangedListener> mxListeners = new CopyOnWriteArrayList<IAPModelChangedListener>();
	/**
	 * Must be set before the bridge reports anything, since OnGLThread queues on it without a
	 * check.
	 */
	private UICommandDispatcher mxCommandDispatcher;

	public IAPModel(Activity xActivity, StoreType eStoreType)
	{
		switch (eStoreType)
		{
			case GOOGLE:
				mxBridge = new IAPGoogleBillingBridge(xActivity);
				break;
			case AMAZON:
				mxBridge = new IAPAmazonBridge(xActivity);
				break;
			case SAMSUNG:
				mxBridge = new IAPSamsungStoreBridge(xActivity);
				break;
			case DUMMY:
				mxBridge = new IAPDummyStoreBridge();
				break;
			case GOOGLE_EDUCATION:
				mxBridge = new IAPGoogleEdStoreBridge();
				break;
			default:
				// Unknown store types leave mxBridge null; the app-facing methods check for that,
				// and no bridge is told to report to this model.
				mxBridge = null;
				break;
		}
		if (mxBridge != null)
		{
			// Initialise hands this model to the bridge, which reports purchases through the
			// IStoreBridgeListener methods below.
			mxBridge.Initialise(this);
		}
		// GetInstance returns the model constructed last.
		spxInstance = this;
	}

	public static IAPModel GetInstance()
	{
		return spxInstance;
	}

	public void RegisterIAPModelChangedListener(IAPModelChangedListener xListener)
	{
		mxListeners.add(xListener);
	}

	public void SetCommandDispatcher(UICommandDispatcher xCommandDispatcher)
	{
		mxCommandDispatcher = xCommandDispatcher;
	}

	public void ConnectToStore()
	{
		if (mxBridge != null)
		{
			mxBridge.ConnectToStore();
		}
	}

	public boolean IsBought(AppDataElementEnum eItem)
	{
		// Reads the app data flag, so it reflects unlocks already applied rather than what the
		// store says.
		return AppDataNativeInterface.GetAppDataBool(eItem);
	}

	/** What the store sells that has not been bought. */
	public ArrayList<AppDataElementEnum> GetUnPurchasedItems()
	{
		ArrayList<AppDataElementEnum> xItems = new ArrayList<AppDataElementEnum>();
		if (mxBridge != null)
		{
			for (AppDataElementEnum eItem : mxBridge.GetCompleteInventory())
			{
				if (!IsBought(eItem))
				{
					xItems.add(eItem);
				}
			}
		}
		return xItems;
	}

	/** The store's price, or null when it has not said. */
	public String GetItemPrice(AppDataElementEnum eItem)
	{
		return mxBridge == null ? null : mxBridge.GetItemPrice(eItem);
	}

	public void BuyProduct(AppDataElementEnum eItem)
	{
		// Buying needs an established store connection; without one, the request is only logged.
		if (mxBridge != null && mxBridge.IsConnectionEstablished())
		{
			mxBridge.BuyProduct(eItem);
		}
		else
		{
			Log.w(TAG, "No store to buy " + eItem + " from");
		}
	}

	public void onAppStart()
	{
		if (mxBridge != null)
		{
			mxBridge.onAppStart();
		}
	}

	public void onAppResume()
	{
		if (mxBridge != null)
		{
			mxBridge.onAppResume();
		}
	}

	public void onAppDestroy()
	{
		if (mxBridge != null)
		{
			mxBridge.onAppDestroy();
		}
	}

	public boolean handleActivityResult(int iRequestCode, int iResultCode, Intent xData)
	{
		return mxBridge != null && mxBridge.handleActivityResult(iRequestCode, iResultCode, xData);
	}

	@Override
	public void OnFinishedPurchasingItem(final AppDataElementEnum eItem)
	{
		OnGLThread(new Runnable()
		{
			@Override
			public void run()
			{
				// The flag is set before listeners run, so IsBought already returns true inside
				// OnIAPBought.
				AppDataNativeInterface.SetAppDataBool(eItem, true);
				for (IAPModelChangedListener xListener : mxListeners)
				{
					xListener.OnIAPBought(eItem);
				}
			}
		});
	}

	/** The store has said what was bought before: that is unlocked. */
	@Override
	public void OnReceivedPurchasedItems()
	{
		OnGLThread(new Runnable()
		{
			@Override
			public void run()
			{
				for (AppDataElementEnum eItem : mxBridge.GetCompleteInventory())
				{
					// Flags are only set here, never cleared, so an item the store no longer
					// reports stays unlocked.
					if (mxBridge.IsBought(eItem) && !IsBought(eItem))
					{
						AppDataNativeInterface.SetAppDataBool(eItem, true);
					}
				}
				// Listeners hear OnIAPModelChanged even when no flag changed.
				for (IAPModelChangedListener xListener : mxListeners)
				{
					xListener.OnIAPModelChanged();
				}
			}
		});
	}

	private void OnGLThread(final Runnable xWork)
	{
		// The work runs inside DoCustomCommand, so it happens when the dispatcher processes its
		// queue, not on the thread the store answered on.
		mxCommandDispatcher.QueueCommand(new CommandStructWrapper(CommandID.CustomCommand)
		{
			@Override
			public void DoCustomCommand()
			{
				xWork.run();
			}
		});
	}
}
