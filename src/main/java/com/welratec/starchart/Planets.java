/*
 * Wraps the planet list built by PlanetFactory. The constructor initializes the factory and
 * registers itself as the static instance. update3D refreshes each planet's camera-relative state
 * and the sun's screen position and visibility, and the lookups and the tap test scan
 * PlanetFactory.namedObjectArray. The static name and enum lookups return null until an instance
 * exists. GetSearchableList offers the bodies up to the Moon's ordinal for search.
 */
package com.welratec.starchart;

import com.welratec.android.opengl.CGPoint;
import com.welratec.android.opengl.CGRect;
import com.welratec.android.opengl.Vector2D;
import com.welratec.android.opengl.Vector3DDouble;
import com.welratec.starchart.components2.ISearchableCollection;
import com.welratec.starchart.components2.Names;
import com.welratec.starchart.components2.PlanetFactory;
import com.welratec.starchart.debug.DebugTextRenderer;
import com.welratec.starchart.utilities.ScreenDensity;

import java.util.ArrayList;
import java.util.Calendar;

public class Planets 
	implements ISearchableCollection
{
        public static final int kiMoonDistanceKM = 384403;
                
        /**
         * Set by the constructor; a later construction replaces it.
         */
        private static Planets instance = null;

        public static Planets getInstance()
        {
                return instance;
        }

        public static final int TOTAL_PLANETS = 11;
                
        public boolean sunVisible;
        public CGPoint sunPosition;
        
        /**
         * One arc second, that is 1/3600 of a degree.
         */
        public static final double ARC_SECOND_IN_DEGREES = 0.000277777778;

        
        public Planets(final CGRect viewFrame)
        {
                PlanetFactory.InitialisePlanets();
                
                
                sunPosition = new CGPoint(0, 0);
                sunVisible = false;
                instance = this;
        }

        public void syncWithPlanetGameObjects()
        {
                for (Planet planet : PlanetFactory.namedObjectArray)
                {
                        planet.syncWithPlanetGameObject();
                }
        }

        public void update3D(final double pfProjection[], final double pfModelView[], final Vector3DDouble cameraPosition,
                        final SelectableObject selectedPlanet, final CGRect viewFrame,
                        final float fFOVAngleY, boolean drawPlanetLabels, boolean hbLowResolution3D)
        {
                for (Planet planet : PlanetFactory.namedObjectArray)
                {
                        planet.updateCameraRelativeAttributes(pfProjection, pfModelView, selectedPlanet, viewFrame, cameraPosition,
                                        fFOVAngleY, drawPlanetLabels, hbLowResolution3D);
                }

                // The sun's screen position is copied into the shared sunPosition. The sun counts
                // as visible only when it reports itself visible and that point lies inside the
                // view frame.
                sunPosition.x = PlanetFactory.sun.screenPosition.x;
                sunPosition.y = PlanetFactory.sun.screenPosition.y;
                
                PlanetFactory.sun.updateRaDec(0);
                
                sunVisible = PlanetFactory.sun.IsVisible() && viewFrame.containsPoint(sunPosition);

                // The draw counters are static on Planet; they are reported here and then zeroed,
                // so the next call starts from zero.
                DebugTextRenderer.UpdateSettingInt("Planet 3D Draw Count: ", Planet.si3DDrawCount);
                DebugTextRenderer.UpdateSettingInt("Planet 2D Draw Count: ", Planet.si2DDrawCount);
                DebugTextRenderer.UpdateSettingInt("Planet Label Count: ", Planet.siLabelDrawCount);
        	
                Planet.si3DDrawCount = 0;
                Planet.si2DDrawCount = 0;
                Planet.siLabelDrawCount = 0;
        }

        private static final float TOUCH_RADIUS_TOLERANCE = 20f;
        /**
         * Returns the nearest tappable, in-front planet whose touch circle contains the tap, or
         * null if there is none. The circle radius is half the pixel width but never below the
         * tolerance in pixels. For example, a 10-pixel-wide planet with a 40-pixel tolerance is
         * hit by a tap 30 pixels away. Squared distances avoid square roots.
         */
        public Planet findObjectClosestToPoint(final Vector2D vPosition)
        {
                Planet closestPlanet = null;
                float fClosestDistanceSq = Float.MAX_VALUE;

                for (Planet planet : PlanetFactory.namedObjectArray)
                {
                        if (planet.isTappable() == false || !planet.isInFront)
                        {
                                continue;
                        }

                        final float x = vPosition.x - planet.screenPosition.x;
                        final float y = vPosition.y - planet.screenPosition.y;

                        final float fDistanceFromTapSq = x * x + y * y;

                        final float fSphereSize = planet.getPixelWidth() / 2.0f;
                        final float fTouchSphereRadiusTolarance = ScreenDensity.ConvertDIPToPixels(TOUCH_RADIUS_TOLERANCE);
                        final float fSphereRadius = (fSphereSize < fTouchSphereRadiusTolarance) ? fTouchSphereRadiusTolarance : fSphereSize;

                        if (fDistanceFromTapSq < (fSphereRadius * fSphereRadius) && fDistanceFromTapSq < fClosestDistanceSq)
                        {
                                fClosestDistanceSq = fDistanceFromTapSq;
                                closestPlanet = planet;
                        }
                }

                return closestPlanet;
        }
        /**
         * Returns the first planet whose name matches exactly, case-sensitive.
         */
        public static Planet getPlanet(final String sName)
        {
                if(instance != null)
                {
                        for (Planet planet: PlanetFactory.namedObjectArray)
                        {
                                if(planet.GetName().equals(sName))
                                {
                                        return planet;
                                }
                        }
                }
                
                return null;
        }
        
        public static Planet getPlanetByEnum( final Names eName )
        {
                if( instance != null )
                {
                        for( Planet planet: PlanetFactory.namedObjectArray )
                        {
                                if(planet.eName.equals(eName) )
                                        return planet;
                        }
                }
                return null;
        }
        
        /**
         * Does a case-insensitive match against the Names constant identifiers; unlike the lookups
         * above, it needs no instance.
         */
        public static boolean GetPlanetExistInData(final String data)
        {
        	boolean bRet = false;
        	
        	for(Names me : Names.values())
        	{
        		if (me.name().equalsIgnoreCase(data))
        		{
        			bRet = true;
        			break;
        		}
        	}
        	
        	return bRet;
        }

        public enum SpriteColors {Blue, Cyan, White, Beige, Yellow, Orange, Red}
        
        public Vector2D getSunAltAz(float fLocationLatitude, float fLocationLongitude, final Calendar pCurrentDate)
        {
                return Coordinates.raDec2AltAz(fLocationLatitude, fLocationLongitude, pCurrentDate, PlanetFactory.sun.getRa(), PlanetFactory.sun.getDec());
        }

        @Override
        public SelectableObject[] GetSearchableList() 
        {
        	ArrayList<Planet> searchableList = new ArrayList<Planet>();
        	
        	// Indexes namedObjectArray by Names ordinals, so the list order must follow the enum.
        	// For example, with Earth at ordinal 2 and Moon at 9, the result is entries 0–2, the
        	// Moon, then 3–8; nothing after the Moon's ordinal is included.
        	for( int i = 0; i <= Names.Earth.ordinal(); i++)
        	{
        		searchableList.add(PlanetFactory.namedObjectArray.get(i));
        	}
        	
        	// The Moon is listed right after Earth
        	searchableList.add( Planets.getPlanetByEnum( Names.Moon) );    
        	for( int i = Names.Earth.ordinal()+1; i < Names.Moon.ordinal(); i++)
        	{
        		searchableList.add(PlanetFactory.namedObjectArray.get(i));
        	}
        	
        	Planet sTemp[] = new Planet[searchableList.size()];
        	searchableList.toArray(sTemp);

        	return sTemp;
        }

        @Override
        public int GetCollectionNameResID() 
        {
        	return R.string.Planets;
        }
}
