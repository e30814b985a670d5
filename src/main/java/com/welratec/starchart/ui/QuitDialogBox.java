/*
 * Declares an empty QuitDialogBox class in the UI package.
 */
package com.welratec.starchart.ui;

public class QuitDialogBox
{
}
