/*
 * Declares an empty class that holds no state or behaviour.
 */
package com.welratec.starchart.components2.ui;

public class TimeShiftModel {
}
