package com.welratec.starchart.iaps;

/**
  * Identifies which store SDK the application talks to, so the correct store bridge
  * can be chosen.
  */
public enum StoreType
{
    NONE,
    GOOGLE,
    SAMSUNG,
    AMAZON,
    DUMMY,
    GOOGLE_EDUCATION;
}
