/*
 * Holds the one object chosen by a search. SetSearchedObject replaces it and ClearSelection sets
 * it to null, so GetSelectedObject may return null.
 */
package com.welratec.starchart.components2.ui;

import android.util.Log;

import com.welratec.starchart.SearchableObject;

public class SearchViewController {
	
	private SearchableObject mpxSelectedObject;
	
	public SearchViewController() 
	{
		
	}
	
	public void SetSearchedObject(SearchableObject searchedObject)
	{
		Log.d("SearchViewController", "Setting searchable object...");
		mpxSelectedObject = searchedObject;
		Log.d("SearchViewController", "Done.");
	}

	public SearchableObject GetSelectedObject() {
		return mpxSelectedObject;
	}

	public void ClearSelection() 
	{
		mpxSelectedObject = null;
	}

}
