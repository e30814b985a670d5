/*
 * Supplies a list or auto-complete view with the SearchItems whose name, or sub-name when enabled,
 * starts with the typed text, ignoring case. The full array is kept apart from the adapter's own
 * list. Each filtering pass runs over all the original items, and publishing replaces the shown
 * list with the matches.
 */
package com.welratec.starchart;

import android.app.Activity;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

/**
 * A list of search items that filters on what has been typed: names that start with it, and,
 * when asked, sub-names too.
 */
public class SearchItemArrayAdapter extends ArrayAdapter<SearchItem>
{
	/**
	 * Read on each filtering pass, so a change takes effect the next time the view filters.
	 */
	public boolean useSubNamesInFilter;

	private final SearchItem[] maxAllItems;

	public SearchItemArrayAdapter(Activity xActivity, int iLayoutResID, SearchItem[] axItems)
	{
		// The list is copied into an ArrayList because publishResults clears and refills it, and
		// the fixed-size list from Arrays.asList would throw on those calls.
		super(xActivity, iLayoutResID, new ArrayList<SearchItem>(Arrays.asList(axItems)));
		maxAllItems = axItems;
	}

	private boolean Matches(SearchItem xItem, String sTyped)
	{
		// A null name or sub-name never matches. Both sides are lower-cased in the default locale.
		if (xItem.getName() != null && xItem.getName().toLowerCase(Locale.getDefault()).startsWith(sTyped))
		{
			return true;
		}
		return useSubNamesInFilter && xItem.getSubName() != null && xItem.getSubName().toLowerCase(Locale.getDefault()).startsWith(sTyped);
	}

	@Override
	public Filter getFilter()
	{
		return new Filter()
		{
			@Override
			protected FilterResults performFiltering(CharSequence xTyped)
			{
				ArrayList<SearchItem> axMatches = new ArrayList<SearchItem>();
				// Null text becomes "", and every string starts with "", so every item with a
				// non-null name matches.
				String sTyped = xTyped == null ? "" : xTyped.toString().toLowerCase(Locale.getDefault());
				for (SearchItem xItem : maxAllItems)
				{
					if (Matches(xItem, sTyped))
					{
						axMatches.add(xItem);
					}
				}
				FilterResults xResults = new FilterResults();
				xResults.values = axMatches;
				xResults.count = axMatches.size();
				return xResults;
			}

			@Override
			@SuppressWarnings("unchecked")
			protected void publishResults(CharSequence xTyped, FilterResults xResults)
			{
				clear();
				addAll((ArrayList<SearchItem>) xResults.values);
				notifyDataSetChanged();
			}

			@Override
			public CharSequence convertResultToString(Object xResult)
			{
				// When a suggestion is picked, the item's name, not its toString, goes into the
				// text field.
				return ((SearchItem) xResult).getName();
			}
		};
	}
}
