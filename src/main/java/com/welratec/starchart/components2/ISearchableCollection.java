package com.welratec.starchart.components2;

import com.welratec.starchart.SelectableObject;

/**
 * A collection of sky objects that can be searched, under a heading.
 */
public interface ISearchableCollection
{
	SelectableObject[] GetSearchableList();

	int GetCollectionNameResID();
}
