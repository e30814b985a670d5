package com.welratec.starchart.ui.mainmenu;

/**
 * A page of the menus. Pages open from a parent page and go back to it.
 */
public interface IMenuPage
{
	void OnOpenFromParentMenu(IMenuPage parent);

	void OnClosed();

	void OnBackPressed();

	/**
	 * The child is the page just left, which this page had opened.
	 */
	void OnReturnFromChildMenu(IMenuPage child);
}
