/*
 * Reacts to change notifications for settings and purchases that are kept in the native app data.
 * A single instance is created by Initialise, whose private constructor calls
 * AppDataNativeInterface.InitialiseListeners; GetInstance returns null until then. Most handlers
 * are empty. The satellite and extended solar system purchase handlers re-read their flag, set up
 * the bought content when it is true, and then persist preferences through PreferencesLoader. The
 * meteor shower handler only persists.
 */
package com.welratec.starchart.preferences;

import com.welratec.starchart.Assets;
import com.welratec.starchart.StarChartBase;
import com.welratec.starchart.components2.PlanetFactory;
import com.welratec.starchart.components2.SatelliteRenderer;
import com.welratec.starchart.xplat.AppDataNativeInterface;

public class PreferenceChangeListener {
  
  
  /**
   * Holds the one instance. Each call to Initialise replaces it and runs InitialiseListeners
   * again.
   */
  private static PreferenceChangeListener spxInstance = null;
  public static PreferenceChangeListener GetInstance() { return spxInstance; }
  
  
  public static void Initialise() {
    spxInstance = new PreferenceChangeListener();
  }
  
  
  private PreferenceChangeListener() {
    AppDataNativeInterface.InitialiseListeners();
  }
  
  
  /**
   * These handlers are empty, so a change to any of these settings causes no work here.
   */
  public void OnGridSphereChanged() {}
  public void OnAtmosphereChanged() {}
  public void OnOrbitLinesChanged() {}
  public void OnEclipticPlaneChanged() {}
  public void OnShow3DUIChanged() {}
  public void OnShowCompassChanged() {}
  public void OnConstellationsChanged() {}
  public void OnConstellationImagesChanged() {}
  public void OnMeteorShowersChanged() {}
  
  public void OnStarLabelsChanged() {}
  public void OnPlanetLabelsChanged() {}
  public void OnConstellationLabelsChanged() {}
  public void OnLatinNamesChanged() {}
  public void OnMessierLabelsChanged() {}
  public void OnMeteorLabelsChanged() {}
  public void OnSatelliteLabelsChanged() {}
  
  public void OnARModeChanged() {}
  public void OnAutoARChanged() {}
  public void OnNightModeChanged() {}
  public void OnAutoNightModeChanged() {}
  public void OnIdleToursChanged() {}
  public void OnUseGPSChanged() {}
  public void OnUseParsecsChanged() {}
  public void OnUseMilesChanged() {}
  public void OnUseAUChanged() {}
  
  public void OnHasRatedChanged() {}
  public void OnFirstRunChanged() {}
  public void OnFirstRunWithTourChanged() {}
  public void OnARAvailableChanged() {}
  
  
  public void OnExtendedSolarSystemBought(){
    // The flag is re-read instead of trusting the callback, so a notification that arrives while
    // the flag is still false neither initialises planets nor saves.
    if (AppDataNativeInterface.GetAppDataBool(AppDataNativeInterface.AppDataElementEnum.ExtendedSolarSystem))
    {
      // The uninitialised planets are set up before the save, so the saved preferences are written
      // after the new planets exist.
      PlanetFactory.Initialise_Uninitialised_Planets();
      PreferencesLoader.SavePreferences();
    }
  }
  
  
  public void OnMeteorShowersBought() {
    if (AppDataNativeInterface.GetAppDataBool(AppDataNativeInterface.AppDataElementEnum.MeteorShowers)) {
      PreferencesLoader.SavePreferences();
    }
  }
  
  
  public void OnSatellitesBought() {
    if (AppDataNativeInterface.GetAppDataBool(AppDataNativeInterface.AppDataElementEnum.Satellites))
    {
      // Reads mbEnableBattleSchool from the renderer of the StarChartBase instance, so that
      // instance and its renderer must already exist when this purchase is reported.
      SatelliteRenderer.Initialise(StarChartBase.GetInstance().getRenderer().mbEnableBattleSchool, Assets.GetInstance());
      PreferencesLoader.SavePreferences();
    }
  }
  
  
  /**
   * Empty handler: buying this item triggers no work here and nothing is saved.
   */
  public void OnTwoMStarsBought() {}
  
  
  public void OnHiResMessiersBought() {}
  
  
  public void OnHiResConstellationsBought() {}
  
  
  public void OnGPSSensorLatitudeChanged() {}
  public void OnGPSSensorLongitudeChanged() {}
  public void OnGPSManualLatitudeChanged() {}
  public void OnGPSManualLongitudeChanged() {}

}
