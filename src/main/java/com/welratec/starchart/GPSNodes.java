/*
 * Builds a country → state → city tree of GPSnode objects from text assets and answers location
 * queries against it: the nearest city, up to five nearby cities, a city's coordinates by name,
 * the distance and a compass label between two points, and a name list for a list adapter.
 * citycells.txt is read into rectangular cells. calculateNearbyCountries picks the cell holding a
 * point plus eight neighbour IDs, and streamCities reads each picked cell file into countryMap,
 * taking state names from states.txt and country names from a country-name file. streamCities and
 * getClosestCity keep their progress in fields (lastPosition, streamedCities, itCountry) and test
 * the clock against allowedTimePerFrame before each unit of work. Queries only see cities from
 * cell files that streamCities has already read.
 */
package com.welratec.starchart;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

/**
 * Whenever streamCities starts over (lastPosition 0) it clears countryMap and builds new nodes, so
 * GPSnode references handed out earlier, such as closestLocation or entries of a getNearbyNodes
 * list, no longer belong to the current tree.
 */
public class GPSNodes {
    
    
    //private variables;
    private static final String ssCellsDir = "LocationData/cells";
    /**
     * Each line of states.txt is split on commas: column 0 is the state key used in the cell
     * files, column 2 becomes the state's full name in streamCities, and column 3 is what
     * getStateName returns. Per-cell city files live under ssCellsDir as <id>.txt, with -zh, -jp
     * and -ko directory variants.
     */
    private static final String ssStatesFilePath = "LocationData/states.txt";
    /**
     * One cell per line as id, minLat, minLon, maxLat, maxLon, since the constructors pass columns
     * 1, 3, 2, 4 to CountryBoundaries in the order minLat, maxLat, minLon, maxLon.
     */
    private static final String ssCityCellsFilePath = "LocationData/citycells.txt";
    /**
     * Column 0 is the key used in countryMap and column 1 the full country name; language variants
     * add a suffix such as _fr to this path.
     */
    private static final String ssCountryBoundariesFilePath = "LocationData/countries_boundaries.txt";
    /**
     * Country key (column 1 of a cell file) to its node; each country's sub-locations are states
     * keyed by state key, and their sub-locations are cities keyed by short name.
     */
    private HashMap<String, GPSnode> countryMap = new HashMap<String, GPSnode>();
    /**
     * Cell ID to its latitude/longitude rectangle. calculateNearbyCountries and the boolean
     * constructor look cells up by the integers 0 to size-1, so they only reach cells whose IDs
     * fall in that range.
     */
    private HashMap<Integer, CountryBoundaries> boundariesMap = new HashMap<Integer, CountryBoundaries>();
    /**
     * State key to {column 3, column 2} of states.txt; streamCities reads index 1, which is column
     * 2, as the full name.
     */
    private HashMap<String, String[]> stateMap = new HashMap<String, String[]>();
    /**
     * Millisecond timestamps taken at the start of getClosestCity and streamCities and compared
     * against the clock inside their loops.
     */
    private double closestStartTime;
    private double streamStartTime;
    /**
     * Milliseconds added to the current time in the per-frame checks of getClosestCity and
     * streamCities.
     */
    private double allowedTimePerFrame = 2;
    /**
     * The country iterator of getClosestCity is a field so that a search cut short by its time
     * check resumes with the next country on the following call; state and city iterators are
     * rebuilt for each country.
     */
    private Iterator<Map.Entry<String, GPSnode>> itCountry, itStates, itCities;
    private Map.Entry<String, GPSnode> countryPairs, statePairs, cityPairs;
    /**
     * Written by both getClosestCity and getNearbyNodes; getClosestCity returns whatever it last
     * held when it examines no city.
     */
    private GPSnode closestLocation;
    /**
     * The initial contents are placeholders: each parse replaces the array with the result of
     * String.split, whose length follows the line rather than these sizes.
     */
    private String[] countryInformation = {new String(), new String(), new String(), new String(), new String(), new String()};
    private String[] cellInformation = {new String(), new String(), new String(), new String(), new String()};
    private String[] stateInformation = {new String(), new String(), new String(), new String()};
    /**
     * Scratch list for getNearbyNodes, kept sorted ascending at five entries; it is cleared and
     * refilled on every call.
     */
    private ArrayList<Float> distances = new ArrayList<Float>();
    /**
     * Cell IDs whose files streamCities reads, in reading order. Neighbour IDs are computed by
     * arithmetic, so some may be negative or match no cell.
     */
    private ArrayList<Integer> nearbyCountries = new ArrayList<Integer>();
    /**
     * US locale with exactly one fraction digit, so getDistance rounds to 0.1 and sees '.'
     * decimals and ',' grouping; only the constructors create it, and GPSNodes(false) does not.
     */
    private NumberFormat nf;
    /**
     * Index into nearbyCountries where the next streamCities call resumes; 0 also tells
     * streamCities to clear the tree and reload states.txt first.
     */
    private int lastPosition;
    /**
     * True once every entry of nearbyCountries has been read. While it is true streamCities does
     * nothing, and calculateNearbyCountries sets it back to false when the cell list changes.
     */
    private boolean streamedCities = false;
    
    
    //Constructor
    public GPSNodes(){
        
        // Loads every cell rectangle, picks the cells around latitude 0, longitude 0, and streams
        // their cities. Moving the loaded area takes calculateNearbyCountries with new coordinates
        // followed by streamCities.
        InputStream is = null;
        BufferedReader reader = null;
        
        try{
            
            is = StarChartBase.getContext().getAssets().open(ssCityCellsFilePath);
            
        }catch(IOException e){
            
            e.printStackTrace();
            
        }
        
        reader = new BufferedReader(new InputStreamReader(is));
        
        try {
            
            String line = reader.readLine();
            
            while (line != null) {
                
                // A line with fewer than five fields or a non-numeric field throws out of the
                // constructor, because only IOException is caught here.
                cellInformation = line.split(",");
                // Duplicate IDs keep the last line read, since HashMap.put replaces the earlier
                // value.
                boundariesMap.put(Integer.parseInt(cellInformation[0]), new CountryBoundaries(Float.parseFloat(cellInformation[1]), Float.parseFloat(cellInformation[3]),
                        Float.parseFloat(cellInformation[2]), Float.parseFloat(cellInformation[4]), Integer.parseInt(cellInformation[0])));
                line = reader.readLine();
                
            }
            
        } catch (IOException e) {
            
            e.printStackTrace();
            
        }
        
        // Must come after the read above because it scans boundariesMap. On this first call
        // nearbyCountries is empty, so any cell containing (0, 0) triggers a rebuild; if no cell
        // contains it, the list stays empty and streamCities reads only states and country names.
        calculateNearbyCountries(0.0f, 0.0f);
        // If the time check in streamCities stops its loop, the remaining cells wait for later
        // calls.
        streamCities();
        
        // Created after streaming because only getDistance uses it.
        nf = NumberFormat.getInstance(Locale.US);
        nf.setMinimumFractionDigits(1);
        nf.setMaximumFractionDigits(1);
        
    }
    
    /**
     * With importAllCities true, reads the same cell table and then streams every cell instead of
     * only those around a point. With false, every map stays empty and nf stays null, and
     * getDistance needs nf.
     */
    public GPSNodes(boolean importAllCities){
        
        if(importAllCities){
            
            InputStream is = null;
            BufferedReader reader = null;
            
            try{
                
                is = StarChartBase.getContext().getAssets().open(ssCityCellsFilePath);
                
            }catch(IOException e){
                
                e.printStackTrace();
                
            }
            
            reader = new BufferedReader(new InputStreamReader(is));
            
            try {
                
                String line = reader.readLine();
                
                while (line != null) {
                    
                    cellInformation = line.split(",");
                    boundariesMap.put(Integer.parseInt(cellInformation[0]), new CountryBoundaries(Float.parseFloat(cellInformation[1]), Float.parseFloat(cellInformation[3]),
                            Float.parseFloat(cellInformation[2]), Float.parseFloat(cellInformation[4]), Integer.parseInt(cellInformation[0])));
                    line = reader.readLine();
                    
                }
                
            } catch (IOException e) {
                
                e.printStackTrace();
                
            }
            
            // Lists each cell keyed 0 to size-1, so this path expects the IDs to run from 0
            // without gaps; cells keyed above size-1 are left out.
            for(int i = 0; i < boundariesMap.size(); i++){
                
                nearbyCountries.add(boundariesMap.get(i).countryID);
                
            }
            
            // streamedCities and lastPosition still hold their defaults, so this call clears the
            // tree, reloads states and starts at the first listed cell.
            streamCities();
            
            // Set only on this branch.
            nf = NumberFormat.getInstance(Locale.US);
            nf.setMinimumFractionDigits(1);
            nf.setMaximumFractionDigits(1);
            
        }
        
    }
    
    //get the distance between two points in kilometres, or in miles if not metric
    public float getDistance(float lat1, float lon1, float lat2, float lon2, boolean userNumericMetric){
        
        // Great-circle distance by the haversine formula with an earth radius of 6371 km, rounded
        // through nf to one decimal. Example: (0, 0) to (0, 1) gives dLonRads 0.017453, chord2
        // about 0.00007615, an angular distance of 0.017453 and 111.19 km, returned as 111.2, or
        // 69.1 when userNumericMetric is false.
        float distance;
        
        //radius of the earth in kilometres
        float R = 6371;
        
        //find the difference in latitude in radians
        float dLatRads = (float)Math.toRadians(lat2-lat1);
        
        //find the difference in longitude in radians
        float dLonRads = (float)Math.toRadians(lon2-lon1);
        
        //the two latitudes in radians
        float lat1InRads = (float)Math.toRadians(lat1);
        float lat2InRads = (float)Math.toRadians(lat2);
        
        //get the square of half the chord length between the two points
        float chord2 = (float)(Math.pow(Math.sin(dLatRads/2.0f), 2) + (Math.cos(lat1InRads) * Math.cos(lat2InRads) * Math.pow(Math.sin(dLonRads/2.0f), 2)));
        
        //the angular distance in radians
        float angularDistance = (float)(2.0f *(Math.atan2(Math.sqrt(chord2), Math.sqrt(1.0f-chord2))));
        
        //finally, get the distance
        double kilometres = R * angularDistance;
        
        String temp;
        
        if(!userNumericMetric){
            
            // Kilometres to statute miles.
            temp = nf.format(kilometres * 0.6213712096214294);
            
        }else{
            
            temp = nf.format(kilometres);
            
        }
        
        // Parsing the formatted text back yields the rounded value; commas are stripped because
        // Locale.US groups thousands, so "12,742.0" becomes 12742.0.
        distance = Float.parseFloat(temp.replace(",", "").replace(" ", ""));
        
        return distance;
        
    }
    
    /**
     * Returns the city with the smallest straight-line distance in degrees, not great-circle,
     * among the countries the country iterator visits on this call. When the loop is cut short the
     * iterator keeps its place, and the next call continues with the remaining countries only,
     * comparing them against a fresh closestDistance.
     */
    public GPSnode getClosestCity(float latitude, float longitude){
        
        closestStartTime = System.currentTimeMillis();
        
        // Placeholder returned when no city has been found yet, for example when countryMap is
        // empty on the first call.
        if(closestLocation == null){
            
            closestLocation = new GPSnode("default", GPSnode.LocationType.CITY);
            
        }
        
        // Sentinel larger than any distance in degrees, so the first city examined always becomes
        // the candidate.
        float closestDistance = 100000000;
        float locationLat, locationLon;
        float difLat, difLon;
        
        float magnitude;
        
        // An exhausted iterator means the previous search finished, so a new pass starts from the
        // first country; otherwise the search resumes where the last call broke off.
        if(itCountry != null){
            
            if(!itCountry.hasNext()){
                
                itCountry = countryMap.entrySet().iterator();
                
            }
            
        }else{
            
            itCountry = countryMap.entrySet().iterator();
            
        }
        
        while(itCountry.hasNext()){
            
            countryPairs = itCountry.next();
            
            // Gate for each country: the search goes on while closestStartTime is below the
            // current time plus allowedTimePerFrame, and otherwise breaks with itCountry left
            // part-way through.
            if(closestStartTime < System.currentTimeMillis() + allowedTimePerFrame){
                
                itStates = countryMap.get(countryPairs.getKey()).getSubLocations().entrySet().iterator();
                
                while(itStates.hasNext()){
                    
                    statePairs = itStates.next();
                    
                    // The repeated countryMap.get lookups by key return the same nodes as the
                    // entries' getValue().
                    itCities = countryMap.get(countryPairs.getKey()).getSubLocations().get(statePairs.getKey()).getSubLocations().entrySet().iterator();
                    
                    while(itCities.hasNext()){
                        
                        cityPairs = itCities.next();
                        
                        locationLat = countryMap.get(countryPairs.getKey()).getSubLocations().get(statePairs.getKey()).getSubLocations().get(cityPairs.getKey()).getLatitude();
                        locationLon = countryMap.get(countryPairs.getKey()).getSubLocations().get(statePairs.getKey()).getSubLocations().get(cityPairs.getKey()).getLongitude();
                        // Compares raw degree differences: point (10, 20) and city (13, 24) give 3
                        // and 4 and a magnitude of 5. Longitude is neither scaled by latitude nor
                        // wrapped, so points on either side of ±180 come out far apart.
                        difLat = Math.abs(latitude - locationLat);
                        difLon = Math.abs(longitude - locationLon);
                        
                        //get the magnitude
                        magnitude = (float)Math.sqrt((difLat * difLat) + (difLon * difLon));
                        
                        //check if current location is the closer
                        if(magnitude < closestDistance){
                            
                            closestDistance = magnitude;
                            // The strict < keeps the first of equally distant cities in iteration
                            // order.
                            closestLocation = countryMap.get(countryPairs.getKey()).getSubLocations().get(statePairs.getKey()).getSubLocations().get(cityPairs.getKey());
                            
                        }
                        
                    }
                    
                }
                
            }else{
                
                break;
                
            }
            
        }
        
        return closestLocation;
        
    }
    
    /**
     * Computes the initial great-circle bearing from the user to the city, 0 to 360 degrees
     * clockwise from north, and returns a localized eight-point label. Each label is the point
     * opposite that bearing: user (0, 0) and city (0, 1) give x1 = sin(0.01745) > 0 and x2 = 0, a
     * bearing of 90, and the text of R.string.west.
     */
    public String getBearing(float userLat, float userLon, float cityLat, float cityLon){
        
        String text = "no bearing";
        
        float dLon = (float)Math.toRadians(cityLon - userLon);
        
        //convert to rads
        userLat = (float)Math.toRadians(userLat);
        cityLat = (float)Math.toRadians(cityLat);
        
        // x1 is the east component and x2 the north component of the direction towards the city,
        // so atan2(x1, x2) measures the angle clockwise from north.
        double x1 = Math.sin(dLon) * Math.cos(cityLat);
        
        double x2 = (Math.cos(userLat) * Math.sin(cityLat)) -
                (Math.sin(userLat) * Math.cos(cityLat) * Math.cos(dLon));
        
        //bearing in rads
        float y = (float)Math.atan2(x1, x2);
        
        //convert bearing to degrees
        y = (float)Math.toDegrees(y);
        
        //use mod 360
        if(y < 0){
            
            // atan2 returns -180 to 180, so for example -90 becomes 270.
            y += 360;
            
        }
        
        //convert bearing to text
        if(y >= 22.5 && y <= 67.5){
            
            // A bearing of 22.5 to 67.5, towards the north-east, maps to R.string.south_west;
            // shared boundaries such as 67.5 fall into the earlier branch.
            text = StarChartBase.getContext().getResources().getString(R.string.south_west);
            
        }else if(y >= 67.5 && y <= 112.5){
            
            text = StarChartBase.getContext().getResources().getString(R.string.west);
            
        }else if(y >= 112.5 && y <= 157.5){
            
            text = StarChartBase.getContext().getResources().getString(R.string.north_west);
            
        }else if(y >= 157.5 && y <= 202.5){
            
            text = StarChartBase.getContext().getResources().getString(R.string.north);
            
        }else if(y >= 202.5 && y <= 247.5){
            
            text = StarChartBase.getContext().getResources().getString(R.string.north_east);
            
        }else if(y >= 247.5 && y <= 292.5){
            
            text = StarChartBase.getContext().getResources().getString(R.string.east);
            
        }else if(y >= 292.5 && y <= 337.5){
            
            text = StarChartBase.getContext().getResources().getString(R.string.south_east);
            
        }else if(y <= 22.5 || y >= 337.5){
            
            // Covers the wrap-around sector on either side of 0/360.
            text = StarChartBase.getContext().getResources().getString(R.string.south);
            
        }
        
        // Stays "no bearing" only when y is NaN, for example from NaN coordinates, because the
        // ranges above cover every other value from 0 to 360.
        return text;
        
    }
    
    /**
     * Scans states.txt from the top on every call and returns column 3 of the first line whose
     * column 0 equals stateName, or "default" if none does. Unlike streamCities it does not check
     * the field count, so a line with fewer than four fields throws
     * ArrayIndexOutOfBoundsException.
     */
    public String getStateName(String stateName){
        
        InputStream is = null;
        BufferedReader reader = null;
        String result = "default";
        
        try{
            
            is = StarChartBase.getContext().getAssets().open(ssStatesFilePath);
            
        }catch(IOException e){
            
            e.printStackTrace();
            
        }
        
        reader = new BufferedReader(new InputStreamReader(is));
        
        try {
            
            String line = reader.readLine();
            
            while (line != null) {
                
                stateInformation = line.split(",");
                
                // Each line passed, up to and including the match, is also stored in stateMap as
                // {column 3, column 2}; lines after the match are neither read nor stored.
                stateMap.put(stateInformation[0], new String[]{stateInformation[3], stateInformation[2]});
                
                if(stateInformation[0].equals(stateName)){
                    
                    result = stateInformation[3];
                    break;
                    
                }
                
                line = reader.readLine();
                
            }
            
        } catch (IOException e) {
            
            e.printStackTrace();
            
        }
        
        return result;
        
    }
    
    /**
     * Full scan of every loaded city, comparing locationName with getName(). The scan does not
     * stop on a match, so with duplicate names the last one in HashMap iteration order wins, and
     * the 0 returned when none matches looks the same as a real latitude of 0.
     */
    public float getLatitude(String locationName){
        
        Iterator<Map.Entry<String, GPSnode>> itCountry = countryMap.entrySet().iterator();
        Map.Entry<String, GPSnode> countryPairs, statePairs, cityPairs;
        Iterator<Map.Entry<String, GPSnode>> itStates, itCities;
        
        float result = 0;
        
        while(itCountry.hasNext()){
            
            countryPairs = itCountry.next();
            
            itStates = countryMap.get(countryPairs.getKey()).getSubLocations().entrySet().iterator();
            
            while(itStates.hasNext()){
                
                statePairs = itStates.next();
                
                itCities = countryMap.get(countryPairs.getKey()).getSubLocations().get(statePairs.getKey()).getSubLocations().entrySet().iterator();
                
                while(itCities.hasNext()){
                    
                    cityPairs = itCities.next();
                    
                    if(locationName.equals(countryMap.get(countryPairs.getKey()).getSubLocations().get(statePairs.getKey()).getSubLocations().get(cityPairs.getKey()).getName())){
                        
                        result = countryMap.get(countryPairs.getKey()).getSubLocations().get(statePairs.getKey()).getSubLocations().get(cityPairs.getKey()).getLatitude();
                        
                    }
                    
                }
                
            }
            
        }
        
        return result;
        
    }
    
    /**
     * Same scan as getLatitude, returning the longitude of the last matching city, or 0.
     */
    public float getLongitude(String locationName){
        
        Iterator<Map.Entry<String, GPSnode>> itCountry = countryMap.entrySet().iterator();
        Map.Entry<String, GPSnode> countryPairs, statePairs, cityPairs;
        Iterator<Map.Entry<String, GPSnode>> itStates, itCities;
        
        float result = 0;
        
        while(itCountry.hasNext()){
            
            countryPairs = itCountry.next();
            
            itStates = countryMap.get(countryPairs.getKey()).getSubLocations().entrySet().iterator();
            
            while(itStates.hasNext()){
                
                statePairs = itStates.next();
                
                itCities = countryMap.get(countryPairs.getKey()).getSubLocations().get(statePairs.getKey()).getSubLocations().entrySet().iterator();
                
                while(itCities.hasNext()){
                    
                    cityPairs = itCities.next();
                    
                    if(locationName.equals(countryMap.get(countryPairs.getKey()).getSubLocations().get(statePairs.getKey()).getSubLocations().get(cityPairs.getKey()).getName())){
                        
                        result = countryMap.get(countryPairs.getKey()).getSubLocations().get(statePairs.getKey()).getSubLocations().get(cityPairs.getKey()).getLongitude();
                        
                    }
                    
                }
                
            }
            
        }
        
        return result;
        
    }
    
    //returns a list of maps holding the names of every loaded city
    public ArrayList<HashMap<String, String>> getNodesWithNames(){
        
        // Builds one row per loaded city, in HashMap iteration order rather than sorted, each a
        // new map with keys keyName (node name), resId, name (city full name) and subName.
        Iterator<Map.Entry<String, GPSnode>> itCountry = countryMap.entrySet().iterator();
        Map.Entry<String, GPSnode> countryPairs, statePairs, cityPairs;
        Iterator<Map.Entry<String, GPSnode>> itStates, itCities;
        
        ArrayList<HashMap<String, String>> nodeIconTextListForAdapter = new ArrayList<HashMap<String, String>>();
        
        while(itCountry.hasNext()){
            
            countryPairs = itCountry.next();
            
            itStates = countryMap.get(countryPairs.getKey()).getSubLocations().entrySet().iterator();
            
            while(itStates.hasNext()){
                
                statePairs = itStates.next();
                
                itCities = countryMap.get(countryPairs.getKey()).getSubLocations().get(statePairs.getKey()).getSubLocations().entrySet().iterator();
                
                while(itCities.hasNext()){
                    
                    cityPairs = itCities.next();
                    
                    HashMap<String, String> map = new HashMap<String, String>();
                    
                    //set the map values
                    map.put("keyName", countryMap.get(countryPairs.getKey()).getSubLocations().get(statePairs.getKey()).getSubLocations().get(cityPairs.getKey()).getName());
                    // Stored as the string "0" because every value in the row map is a String.
                    map.put("resId", "0");
                    map.put("name", countryMap.get(countryPairs.getKey()).getSubLocations().get(statePairs.getKey()).getSubLocations().get(cityPairs.getKey()).getFullName());
                    // subName reads "<state full name>, <country full name>"; a state whose key
                    // had no states.txt entry keeps whatever full name addSubLocation gave it.
                    String temp = countryMap.get(countryPairs.getKey()).getSubLocations().get(statePairs.getKey()).getFullName()
                            + ", " + countryMap.get(countryPairs.getKey()).getFullName();
                    map.put("subName", temp);
                    nodeIconTextListForAdapter.add(map);
                    
                }
                
            }
            
        }
        
        return nodeIconTextListForAdapter;
        
    }
    
    //find and set the five closest locations to the given location
    public ArrayList<GPSnode> getNearbyNodes(ArrayList<GPSnode> nearbyLocations, float latitude, float longitude){
        
        // Fills nearbyLocations with up to five cities nearest to the point by degree distance,
        // closest first, skips any 100 or more degrees away, and returns the same list it was
        // given. Insertion positions come from distances alone, so the two lists line up index for
        // index only when nearbyLocations starts empty. Each inserted city also overwrites the
        // shared closestLocation.
        Iterator<Map.Entry<String, GPSnode>> itCountry = countryMap.entrySet().iterator();
        Map.Entry<String, GPSnode> countryPairs, statePairs, cityPairs;
        Iterator<Map.Entry<String, GPSnode>> itStates, itCities;
        
        float closestDistance = 100000000;
        float locationLat, locationLon;
        float difLat, difLon;
        float magnitude;
        // Cut-off in degrees of combined latitude/longitude difference.
        float maxDist = 100;
        
        //fill distances with high values
        distances.clear();
        // Five sentinel slots so that the first five qualifying cities always find a place.
        for(int j = 0; j < 5; j++){
            
            distances.add(closestDistance);
            
        }
        
        while(itCountry.hasNext()){
            
            countryPairs = itCountry.next();
            
            itStates = countryMap.get(countryPairs.getKey()).getSubLocations().entrySet().iterator();
            
            while(itStates.hasNext()){
                
                statePairs = itStates.next();
                
                itCities = countryMap.get(countryPairs.getKey()).getSubLocations().get(statePairs.getKey()).getSubLocations().entrySet().iterator();
                
                while(itCities.hasNext()){
                    
                    cityPairs = itCities.next();
                    
                    locationLat = countryMap.get(countryPairs.getKey()).getSubLocations().get(statePairs.getKey()).getSubLocations().get(cityPairs.getKey()).getLatitude();
                    locationLon = countryMap.get(countryPairs.getKey()).getSubLocations().get(statePairs.getKey()).getSubLocations().get(cityPairs.getKey()).getLongitude();
                    difLat = Math.abs(latitude - locationLat);
                    difLon = Math.abs(longitude - locationLon);
                    
                    //get the magnitude
                    magnitude = (float)Math.sqrt((difLat * difLat) + (difLon * difLon));
                    
                    //check if current location is closer and within max range of maxDist
                    if(magnitude < maxDist){
                        
                        //check if in one of the closest locations
                        for(int k = 0; k < distances.size(); k++){
                            
                            // Inserts at the first slot holding a larger distance, then trims to
                            // five. Example: distances [2, 5, 1e8, 1e8, 1e8] and magnitude 3 give
                            // k = 1, and removing index 4 then inserting leaves [2, 3, 5, 1e8,
                            // 1e8]. nearbyLocations uses the same index, and the break keeps the
                            // city from matching again after the shift.
                            if(magnitude < distances.get(k) ){
                                
                                //check size
                                if(distances.size() > 4){
                                    
                                    //remove if too large
                                    distances.remove(4);
                                    
                                }
                                
                                //update distances
                                distances.add(k, magnitude);
                                
                                //check size
                                if(nearbyLocations.size() > 4){
                                    
                                    //remove if too large
                                    nearbyLocations.remove(4);
                                    
                                }
                                
                                //set location
                                closestLocation = countryMap.get(countryPairs.getKey()).getSubLocations().get(statePairs.getKey()).getSubLocations().get(cityPairs.getKey());
                                
                                //update locations array
                                nearbyLocations.add(k, closestLocation);
                                
                                //break from the loop
                                break;
                                
                            }
                            
                        }
                        
                    }
                    
                }
                
            }
            
        }
        
        return nearbyLocations;
        
    }
    
    /**
     * Returns true and rebuilds nearbyCountries when the point lies in a cell that is not yet
     * listed; otherwise it returns false and changes nothing. The rebuilt list is the lowest-index
     * cell containing the point followed by eight neighbour IDs, and the loaded tree lags behind
     * it until streamCities has run.
     */
    public boolean calculateNearbyCountries(float latitude, float longitude){
        
        boolean result = false;
        boolean updateCountries = false;
        
        // Visits only keys 0 to size-1 and skips null entries left by gaps.
        for(int i = 0; i < boundariesMap.size(); i++){
            
            if(boundariesMap.get(i) != null){
                
                if(boundariesMap.get(i).pointWithinBoundaries(latitude, longitude) == true){
                    
                    // A point that lies only in cells already listed, even neighbour cells, causes
                    // no reload.
                    if(nearbyCountries.contains(boundariesMap.get(i).countryID) == false){
                        
                        updateCountries = true;
                        break;
                    }
                }
            }
            
        }
        
        if(updateCountries == true){
            
            int closestCountry = 0;
            
            //initialize
            lastPosition = 0;
            // Resetting both makes the next streamCities call clear the tree and start from the
            // first listed cell.
            streamedCities = false;
            nearbyCountries.clear();
            
            //loop through the boundaries to find the cell holding the point then get the neighbouring cells
            for(int i = 0; i < boundariesMap.size(); i++){
                
                if(boundariesMap.get(i) != null){
                    
                    if(boundariesMap.get(i).pointWithinBoundaries(latitude, longitude) == true){
                        
                        nearbyCountries.add(boundariesMap.get(i).countryID);
                        // The first containing cell becomes the centre, and its neighbours are its
                        // ID ±1, ±35, ±36 and ±37: 100 adds 99, 101, 64, 136, 65, 135, 63 and 137.
                        // Neighbour IDs may be negative or match no cell, and streamCities still
                        // tries to open a file for each.
                        closestCountry = boundariesMap.get(i).countryID;
                        break;
                        
                    }
                    
                }
                
            }
            
            //add the surrounding countries
            nearbyCountries.add(closestCountry - 1);
            nearbyCountries.add(closestCountry + 1);
            nearbyCountries.add(closestCountry - 36);
            nearbyCountries.add(closestCountry + 36);
            nearbyCountries.add(closestCountry - 35);
            nearbyCountries.add(closestCountry + 35);
            nearbyCountries.add(closestCountry - 37);
            nearbyCountries.add(closestCountry + 37);
            
            result = true;
            
        }
        
        return result;
        
    }
    
    /**
     * Reads the city files for the cells in nearbyCountries into countryMap, then sets country
     * full names, and does nothing once streamedCities is true. A run starting at lastPosition 0
     * first clears both maps and reloads states.txt; a run stopped by the time check saves its
     * index so the next call continues without clearing. With an empty nearbyCountries no cell is
     * read, streamedCities stays false, and each call repeats the clear and reload.
     */
    public void streamCities(){
        
        if(streamedCities == false){
            
            InputStream is = null;
            BufferedReader reader = null;
            
            streamStartTime = System.currentTimeMillis();
            String line;
            
            if(lastPosition == 0){
                
                countryMap.clear();
                stateMap.clear();
                
                try{
                    
                    is = StarChartBase.getContext().getAssets().open(ssStatesFilePath);
                    
                }catch(IOException e){
                    
                    e.printStackTrace();
                    
                }
                
                reader = new BufferedReader(new InputStreamReader(is));
                
                try {
                    
                    line = reader.readLine();
                    
                    while (line != null) {
                        
                        stateInformation = line.split(",");
                        
                        //include only complete lines to avoid null exceptions
                        if((stateInformation.length == 4) && (stateInformation[0] != null) && (stateInformation[2] != null) && (stateInformation[3] != null)){
                            
                            // Only lines that split into exactly four fields are kept; other lines
                            // are skipped without a message.
                            stateMap.put(stateInformation[0], new String[]{stateInformation[3], stateInformation[2]});
                            
                        }
                        
                        line = reader.readLine();
                        
                    }
                    
                } catch (IOException e) {
                    
                    e.printStackTrace();
                    
                }
                
            }
            
            // Starts at lastPosition, so a resumed run skips cells already read.
            for(int i = lastPosition; i < nearbyCountries.size(); i++){
                
                // Each cell is read only while streamStartTime is below the current time plus
                // allowedTimePerFrame; otherwise the else branch saves the position.
                if(streamStartTime < System.currentTimeMillis() + allowedTimePerFrame){
                    
                    is = null;
                    
                    // Picks the translated cell directory when the default locale's display
                    // language equals Chinese, Japanese or Korean as named in that same locale; a
                    // missing translated file is caught silently and leaves is null.
                    try{
                        
                        //these locations have translated city names
                        if(Locale.getDefault().getDisplayLanguage().equals(Locale.CHINESE.getDisplayLanguage())){
                            
                            is = StarChartBase.getContext().getAssets().open(ssCellsDir + "-zh/" + String.valueOf(nearbyCountries.get(i)) + ".txt");
                            
                        }else if(Locale.getDefault().getDisplayLanguage().equals(Locale.JAPANESE.getDisplayLanguage())){
                            
                            is = StarChartBase.getContext().getAssets().open(ssCellsDir + "-jp/" + String.valueOf(nearbyCountries.get(i)) + ".txt");
                            
                        }else if(Locale.getDefault().getDisplayLanguage().equals(Locale.KOREAN.getDisplayLanguage())){
                            
                            is = StarChartBase.getContext().getAssets().open(ssCellsDir + "-ko/" + String.valueOf(nearbyCountries.get(i)) + ".txt");
                            
                        }
                        
                    }catch(IOException e){
                        
                        
                        
                    }
                    
                    // Falls back to the untranslated file when no translation applies or none
                    // opened; a missing base file is also ignored.
                    if(is == null){
                        
                        try{
                            
                            is = StarChartBase.getContext().getAssets().open(ssCellsDir + "/" + String.valueOf(nearbyCountries.get(i)) + ".txt");
                            
                        }catch(IOException e){
                            
                            
                            
                        }
                        
                    }
                    
                    if(is != null){
                        
                        reader = new BufferedReader(new InputStreamReader(is));
                        
                    }
                    
                    try {
                        
                        line = reader.readLine();
                        
                        while (line != null) {
                            
                            // Cell file columns: 0 city short name, 1 country key, 2 state key, 3
                            // city full name, 4 latitude, 5 longitude. Fewer columns or
                            // non-numeric coordinates throw, because only IOException is caught.
                            String[] cityInformation = line.split(",");
                            
                            String countryName = cityInformation[1];
                            String stateName = cityInformation[2];
                            String cityFullName = cityInformation[3];
                            String cityShortName = cityInformation[0];
                            
                            // Country nodes are shared across cell files, so cities of one country
                            // from several cells land under the same node.
                            GPSnode country = countryMap.get(countryName);
                            
                            if(country == null){
                                
                                country = new GPSnode(countryName, GPSnode.LocationType.COUNTRY);
                                countryMap.put(cityInformation[1], country);
                                
                            }
                            
                            GPSnode state = country.getSubLocations().get(stateName);
                            
                            if(state == null){
                                
                                // The state's full name comes from column 2 of states.txt; when
                                // the key is missing there, an error is logged and the node keeps
                                // whatever full name addSubLocation gave it.
                                country.addSubLocation(stateName, GPSnode.LocationType.STATE);
                                state = country.getSubLocations().get(stateName);
                                
                                String[] stateNames = stateMap.get(stateName);
                                
                                if(stateNames == null){
                                    
                                    Log.e("GPSNodes", "error: no state names for " + stateName );
                                    
                                }else{
                                    
                                    if(stateNames.length < 2){
                                        
                                        Log.e("GPSNodes", "error: state name array is not large enough: " + stateName );
                                        
                                    }else{
                                        
                                        state.setFullName(stateMap.get(stateName)[1]);
                                        
                                    }
                                }
                                
                            }
                            
                            // A city short name already present in the state is skipped, so the
                            // first line read for it wins, including across cell files and resumed
                            // runs.
                            if(state.getSubLocations().get(cityShortName) == null){
                                
                                state.addSubLocation(cityShortName, GPSnode.LocationType.CITY, 0, Float.parseFloat(cityInformation[4]), Float.parseFloat(cityInformation[5]));
                                
                                state.getSubLocations().get(cityShortName).setFullName(cityFullName);
                                
                            }
                            
                            line = reader.readLine();
                            
                        }
                        
                    } catch (IOException e) {

                        e.printStackTrace();

                    }
                    
                    // Completing the last listed cell marks streaming done and rewinds
                    // lastPosition to 0.
                    if(nearbyCountries.size() == ( i + 1 )){
                        
                        lastPosition = 0;
                        streamedCities = true;
                        
                    }
                }else{
                    
                    // Saving i makes this cell the first one read on the next call; if i is 0,
                    // lastPosition stays 0 and the next call clears and reloads from scratch.
                    lastPosition = i;
                    break;
                    
                }
                
            }
            
            //load country names
            is = null;
            
            try {
                
                // Runs on every call that gets this far, including runs stopped early, so
                // countries loaded so far get their full names. Chinese, Japanese, Korean, French,
                // Italian and German are matched by display name, and Spanish by the language code
                // "es".
                if(Locale.getDefault().getDisplayLanguage().equals(Locale.CHINESE.getDisplayLanguage())){
                    
                    //read in full countrynames in other language
                    is = StarChartBase.getContext().getAssets().open(ssCountryBoundariesFilePath + "_zh");
                    
                }else if(Locale.getDefault().getDisplayLanguage().equals(Locale.JAPANESE.getDisplayLanguage())){
                    
                    //read in full countrynames in other language
                    is = StarChartBase.getContext().getAssets().open(ssCountryBoundariesFilePath + "_jp");
                    
                }else if(Locale.getDefault().getDisplayLanguage().equals(Locale.KOREAN.getDisplayLanguage())){
                    
                    //read in full countrynames in other language
                    is = StarChartBase.getContext().getAssets().open(ssCountryBoundariesFilePath + "_ko");
                    
                }else if(Locale.getDefault().getDisplayLanguage().equals(Locale.FRENCH.getDisplayLanguage())){
                    
                    //read in full countrynames in other language
                    is = StarChartBase.getContext().getAssets().open(ssCountryBoundariesFilePath + "_fr");
                    
                }else if(Locale.getDefault().getDisplayLanguage().equals(Locale.ITALIAN.getDisplayLanguage())){
                    
                    //read in full countrynames in other language
                    is = StarChartBase.getContext().getAssets().open(ssCountryBoundariesFilePath + "_it");
                    
                }else if(Locale.getDefault().getDisplayLanguage().equals(Locale.GERMAN.getDisplayLanguage())){
                    
                    //read in full countrynames in other language
                    is = StarChartBase.getContext().getAssets().open(ssCountryBoundariesFilePath + "_de");
                    
                }else if(Locale.getDefault().getLanguage().equals("es")){
                    
                    //read in full countrynames in other language
                    is = StarChartBase.getContext().getAssets().open(ssCountryBoundariesFilePath + "_es");
                    
                }
                
            } catch (IOException e) {
                
                e.printStackTrace();
                
            }
            
            // Default names are used when no language matched or the translated file failed to
            // open.
            if(is == null){
                
                //load default names
                try{
                    
                    is = StarChartBase.getContext().getAssets().open(ssCountryBoundariesFilePath);
                    
                }catch(IOException e){
                    
                    e.printStackTrace();
                    
                }
                
            }
            
            if(is != null){
                
                reader = new BufferedReader(new InputStreamReader(is));
                
            }
            
            try {
                
                line = reader.readLine();
                
                while (line != null) {
                    
                    countryInformation = line.split(",");
                    
                    // Only countries already in countryMap are updated; setName receives column 0,
                    // the same string as the map key.
                    if(countryMap.containsKey(countryInformation[0])){
                        
                        countryMap.get(countryInformation[0]).setName(countryInformation[0]);
                        countryMap.get(countryInformation[0]).setFullName(countryInformation[1]);
                        
                    }
                    
                    line = reader.readLine();
                    
                }
                
            } catch (IOException e) {
                
                e.printStackTrace();
                
            }
            
        }
        
    }
    
    
    //CountryBoundaries class
    public class CountryBoundaries{
        
        /**
         * Axis-aligned latitude/longitude rectangle of one cell. It is an inner, non-static class,
         * so each instance holds a reference to the GPSNodes that created it.
         */
        public int countryID;
        float minLat, maxLat, minLon, maxLon;
        
        public CountryBoundaries(float minLat, float maxLat, float minLon, float maxLon, int id){
            
            countryID = id;
            this.minLat = minLat;
            this.maxLat = maxLat;
            this.minLon = minLon;
            this.maxLon = maxLon;
            
        }
        
        public boolean pointWithinBoundaries(float latitude, float longitude){
            
            boolean result = false;
            
            // All four edges are inclusive: a cell spanning 0 to 10 on both axes contains (10, 5),
            // so a point on an edge shared by two cells lies in both, and calculateNearbyCountries
            // takes the lower-indexed one.
            if(latitude >= this.minLat && latitude <= this.maxLat && longitude >= this.minLon && longitude <= this.maxLon){
                
                result = true;
                
            }
            
            return result;
            
        }
        
    }
}
