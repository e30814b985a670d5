package com.welratec.starchart;

/**
 * Something a search or a link can find.
 */
public interface SearchableObject
{
	boolean isSelectableObject();
}
