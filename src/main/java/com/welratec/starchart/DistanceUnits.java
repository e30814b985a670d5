/*
 * The five distance units as an enum, in declared order.
 */
package com.welratec.starchart;

public enum DistanceUnits
{
    LY,
    Parsec, AU, Miles, KM;
}
