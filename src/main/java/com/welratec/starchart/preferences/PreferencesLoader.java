/*
 * Moves settings between the Preferences class and the application's default Android
 * SharedPreferences. LoadPreferences fills Preferences from the store and then writes them
 * straight back. SavePreferences only writes.
 */
package com.welratec.starchart.preferences;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.welratec.starchart.Preferences;
import com.welratec.starchart.StarChartBase;

/** Responsible for loading/saving game settings to the XML file. */
public class PreferencesLoader {

  public static void LoadPreferences() {
    SharedPreferences lpxPrefs = getPrefs();
    Preferences.load(lpxPrefs);
    Preferences.save(lpxPrefs);
  }

  
  public static SharedPreferences getPrefs() {
    // Always takes the default store for the context from StarChartBase.getContext(), so that
    // context must be available before loading or saving.
    SharedPreferences lpxPrefs = PreferenceManager.getDefaultSharedPreferences(StarChartBase.getContext());
    
    return lpxPrefs;
  }


  public static void SavePreferences() {
    SharedPreferences lpxPrefs = getPrefs();
    Preferences.save(lpxPrefs);
  }

}
