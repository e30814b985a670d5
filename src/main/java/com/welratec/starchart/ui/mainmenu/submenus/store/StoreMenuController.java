/*
 * Lists the store's items that have not been purchased, optionally narrowed to the one item tied
 * to a subcategory, and offers to buy an item when it is tapped. OnOpenView builds the list from
 * the IAP model, shows it and attaches a click handler that passes the tapped item to OfferToBuy.
 * OfferToBuy shows a dialog with the item's price, and its Buy button asks the model to buy the
 * product. The list field is set in OnOpenView and read by the click handler and OnCloseView.
 */
package com.welratec.starchart.ui.mainmenu.submenus.store;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;

import com.welratec.starchart.R;
import com.welratec.starchart.iaps.IAPItem;
import com.welratec.starchart.iaps.IAPItemDatabase;
import com.welratec.starchart.iaps.IAPModel;
import com.welratec.starchart.ui.mainmenu.BasicMenuPage;
import com.welratec.starchart.ui.mainmenu.MainMenuSubCategoryEnum;
import com.welratec.starchart.ui.mainmenu.components.GenericListMenu;
import com.welratec.starchart.ui.mainmenu.components.IListItemData;
import com.welratec.starchart.xplat.AppDataNativeInterface.AppDataElementEnum;

import java.util.ArrayList;

/**
 * A store page: what the store sells in one subcategory (or everything) and has not been bought.
 * Tapping an item shows its price and offers to buy it.
 */
public class StoreMenuController extends BasicMenuPage
{
	private final IAPModel mxIAPModel;
	private final MainMenuSubCategoryEnum meSubCategory;
	private GenericListMenu mxList;

	public StoreMenuController(Activity xActivity, IAPModel xIAPModel, MainMenuSubCategoryEnum eSubCategory)
	{
		super(xActivity);
		mxIAPModel = xIAPModel;
		meSubCategory = eSubCategory;
	}

	/**
	 * Each of the four subcategories maps to the single element it sells; any other value gives
	 * null, which OnOpenView treats as no filter.
	 */
	private static AppDataElementEnum ItemOf(MainMenuSubCategoryEnum eSubCategory)
	{
		switch (eSubCategory)
		{
			case PLANETS_SUBCATEGORY:
				return AppDataElementEnum.ExtendedSolarSystem;
			case COMETS_SUBCATEGORY:
				return AppDataElementEnum.Comets_IAP;
			case SATELLITES_SUBCATEGORY:
				return AppDataElementEnum.Satellites;
			case METEORS_SUBCATEGORY:
				return AppDataElementEnum.MeteorShowers;
			default:
				return null;
		}
	}

	@Override
	protected void OnOpenView()
	{
		// A null subcategory, or one without a mapped element, leaves eOnly null, so every
		// unpurchased item is listed. For COMETS_SUBCATEGORY only Comets_IAP can appear, and the
		// list is empty once it has been bought.
		AppDataElementEnum eOnly = meSubCategory == null ? null : ItemOf(meSubCategory);
		ArrayList<IListItemData> axItems = new ArrayList<IListItemData>();
		for (AppDataElementEnum eItem : mxIAPModel.GetUnPurchasedItems())
		{
			if (eOnly == null || eOnly == eItem)
			{
				axItems.add(IAPItemDatabase.GetItemForAppDataEnum(eItem));
			}
		}
		mxList = new GenericListMenu(mpxActivity, R.string.Store, axItems);
		mxList.Show(true);
		mxList.GetListView().setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> xParent, View xView, int iPosition, long lID)
			{
				// The cast requires every entry added in OnOpenView to be an IAPItem.
				OfferToBuy((IAPItem) mxList.GetItem(iPosition));
			}
		});
	}

	private void OfferToBuy(final IAPItem xItem)
	{
		String sPrice = mxIAPModel.GetItemPrice(xItem.meIAPDataValue);
		String sName = mpxActivity.getString(xItem.miNameID);
		new AlertDialog.Builder(mpxActivity)
				.setTitle(sName)
				.setMessage(sPrice == null ? mpxActivity.getString(R.string.Price_Unknown) : sPrice)
				.setPositiveButton(R.string.Buy, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface xDialog, int iWhich)
					{
						mxIAPModel.BuyProduct(xItem.meIAPDataValue);
					}
				})
				.setNegativeButton(R.string.Cancel, null)
				.show();
	}

	@Override
	protected void OnCloseView()
	{
		// The null check covers a close that comes before any open, when no list exists yet.
		if (mxList != null)
		{
			mxList.Show(false);
		}
	}
}
