/*
 * Loads the constellation catalogue from two binary raw resources and keeps one Constellation per
 * record in a list that backs search, lookup by name and per-frame drawing. The constructor does
 * four things in order. It builds an artwork table and reads the line file, turning star ID pairs
 * into line vertices and a label position. It registers each constellation with the star cells of
 * its stars. It then reads the boundary file, matching records by abbreviation, and finally links
 * a few constellation pairs. draw only handles constellations whose needs-drawing flag is set or
 * that equal the selected object, and clears every flag at the end, so flags must be set again
 * before each frame. The most recently constructed instance is published through a static field
 * for static lookups.
 */
package com.welratec.starchart;

import android.content.Context;
import android.opengl.GLES10;
import android.util.Log;

import com.welratec.android.opengl.BinaryReader;
import com.welratec.android.opengl.CGPoint;
import com.welratec.android.opengl.CGRect;
import com.welratec.android.opengl.Extensions;
import com.welratec.android.opengl.Graphics;
import com.welratec.android.opengl.Vector3D;
import com.welratec.starchart.components2.ISearchableCollection;
import com.welratec.starchart.components2.LabelRenderer;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * Implements the searchable collection interface so constellations can be listed in search, and
 * keeps a static pointer to itself for code without a reference.
 */
public class Constellations implements ISearchableCollection {

	private final static String TAG = "Constellations";
	
	//This is to stop the constellation that needs drawing every frame from flipping back and forth 
	//... when other constellations that need drawing are close by
	//How many frames more than the current highest count a constellation needs, to be selected
	private final static int CENTER_COUNT_THRESHOLD = 10;
	
	//Upper limit for a constellation's closest-to-center frame count
	private final static int CLOSEST_TO_CENTER_MAX_COUNT = 60;
	
	/**
	 * Size of constellationsToDraw: draw assumes no more than 88 constellations are flagged or
	 * selected in one frame.
	 */
	private final static int CONSTELLATION_MAX = 88;
	
	/**
	 * Number of records in the line file's header; it also sets how many boundary records are read
	 * and the size of screenPositions.
	 */
	public int count;

	/**
	 * Holds constellations in line-file order, including ones with no lines; objectAtIndex and the
	 * search list use this order.
	 */
	public ArrayList<Constellation> namedObjectArray;
	
	/**
	 * Keyed by image name, not constellation name; the constellationimages map translates file
	 * names into these keys.
	 */
	private HashMap<String, ConstellationImage> constellationImages;
	
	private CGRect view;
	
	/**
	 * Copied into each label's selected flag; when true, labels are drawn white instead of the
	 * night or day colour.
	 */
	private boolean lbSelected;
	
	/**
	 * One preallocated point per constellation, built after loading so its length matches count.
	 */
	private CGPoint[] screenPositions;
	
	/**
	 * Result of the last projection in drawJustSelected, used to decide whether the label is
	 * shown.
	 */
	private boolean inFrontOfCamera;
	/**
	 * Shared scratch output for Graphics.project; draw and drawJustSelected copy x and y out right
	 * after each projection, because the next call overwrites it.
	 */
	private float[] screenPosition;
	
	/**
	 * Replaced by every constructor call; null until the first one runs.
	 */
	private static Constellations instance = null;
	
	/**
	 * Reused every frame without clearing; only the first constellationDrawCount entries written
	 * by the current draw call are valid.
	 */
	private Constellation[] constellationsToDraw = new Constellation[CONSTELLATION_MAX];
	
	public boolean alphabeticalSearch;
	
	/**
	 * Returns null before any Constellations has been built.
	 */
	public static Constellations getInstance()
	{
		return instance;
	}

	public Constellations(Stars stars, CGRect inView, Context context)
	{
		// Published before loading, so getInstance returns this object even while the lists are
		// still being filled.
		instance = this;

		alphabeticalSearch = true;

		view = inView;
		
		screenPosition = new float[3];
		
		// Both vectors are shared by every constellation in the loop and are reset before each
		// one.
		Vector3D average = new Vector3D();
		Vector3D lineAverage = new Vector3D();
		
		//Create our array of objects
		namedObjectArray = new ArrayList<Constellation>();
		
		// Maps names as spelled in the binary file, before the spelling fixes below, to keys of
		// constellationImages.
		HashMap<String, String> constellationsForImages = Extensions.mapFromFile(R.xml.constellationimages, context);
		
		constellationImages = new HashMap<String, ConstellationImage>();
		
		// Each entry pairs an image resource with placement numbers, and some take an extra sixth
		// argument. A constellation whose mapped key is absent here gets a null image.
		constellationImages.put("Apus", new ConstellationImage(R.raw.apus, 24.8D, 76.2D, 0.4089D,  30.2D, 0.25D));
		constellationImages.put("Andromeda", new ConstellationImage(R.raw.andromeda, -99.9D, -43.3D,  0.49D,  -122D));
		constellationImages.put("Aquarius", new ConstellationImage(R.raw.aquarius, -65.8D, 13.9D,  0.526D, -21.2));
		constellationImages.put("Aquila", new ConstellationImage(R.raw.aquila, -27.0D, -5.4D,  0.405D,  -6.4));
		constellationImages.put("Ara", new ConstellationImage(R.raw.ara, 9.4D,  56.0D, 0.335757D,  -139.4D,  0.5D));
		constellationImages.put("Argo Navis", new ConstellationImage(R.raw.argo_navis, -44.5D, 139.8D,  0.77D,  -154.6));
		constellationImages.put("Aries", new ConstellationImage(R.raw.aries, -127.9D, -19.0D,  0.2D,  -19.6D, 2D));
		constellationImages.put("Auriga", new ConstellationImage(R.raw.auriga, 185.4D, -43.5D,  0.437D,  0D));
		constellationImages.put("Triangulum Australe", new ConstellationImage(R.raw.ara_tri_pav, 30.2D, 65.8D,  0.123355D,  -4.8D));
		constellationImages.put("Bo\u00f6tes", new ConstellationImage(R.raw.bootes, 46.6D, -23.3D,  0.608D,  28D));
		constellationImages.put("Cancer", new ConstellationImage(R.raw.cancer, 137.8D, -20.0D,  0.386855D,  16.4D));
		constellationImages.put("Camelopardalis", new ConstellationImage(R.raw.camelo_pardalus, 16.4D, -106.9D, 0.59D,  170D, 0.5D));
		constellationImages.put("Canis Major", new ConstellationImage(R.raw.canis, -190.7D, 24.4D,  0.34D,  -1.4D));
		constellationImages.put("Canis Minor", new ConstellationImage(R.raw.canis_minor, 154.2D, -5.5D,  0.1736D,  14.2D));
		constellationImages.put("Canes Venatici", new ConstellationImage(R.raw.canes_venatici, 66.8D, -42.5D, 0.465D, 23.6D));
		constellationImages.put("Capricornus", new ConstellationImage(R.raw.capricornus, -46.6D, 17.1D,  0.382D,  -16.4D));
		constellationImages.put("Cassiopeia", new ConstellationImage(R.raw.cassiopeia, -107.2D, -58.8D,  0.40777D,  -117.2));
		constellationImages.put("Centaurus", new ConstellationImage(R.raw.centaurus, 71.0D, 48.7D,  0.5358D,  36.2));
		constellationImages.put("Cepheus", new ConstellationImage(R.raw.cepheus, -49.7D, -72.0D,  0.525D,  -193D));
		constellationImages.put("Cetus", new ConstellationImage(R.raw.cetus, -119.1D, 11.1D,  0.7117D,  -22.2D));
		constellationImages.put("Chamaeleon", new ConstellationImage(R.raw.chamaeleon, -248.2D, 80D,  0.22918D,  -248.8D, 0.5D));
		constellationImages.put("Columba", new ConstellationImage(R.raw.columba, -177.1D, 34.7D,  0.22D,  -32.2));
		constellationImages.put("Coma Berenices", new ConstellationImage(R.raw.coma_berenices, 72.7D, -22.8D,  0.176D,  24.6D, 2D));
		constellationImages.put("Corona Australis", new ConstellationImage(R.raw.corona_australis, -10.3D, 41.3D,  0.106D,  144.4D, 2D));
		constellationImages.put("Corona Borealis", new ConstellationImage(R.raw.corona, 33.5D, -29.8D,  0.1277D,  0D));
		constellationImages.put("Corvus", new ConstellationImage(R.raw.corvus, 78.5D, 19.7D, 0.2667D, -23.6D));
		constellationImages.put("Crater", new ConstellationImage(R.raw.crater, 97.4D, 15.4D, 0.23235D, 22D));
		constellationImages.put("Crux", new ConstellationImage(R.raw.crux, 82D, 60.2D, 0.1085D, 43.4D));
		constellationImages.put("Cygnus", new ConstellationImage(R.raw.cygnus, -34.9D, -43.2D,  0.5D,  -21.4D));
		constellationImages.put("Delphinus", new ConstellationImage(R.raw.delphinus,  -39.5D, -11.9D, 0.2457D, 6D, 0.5D));
		constellationImages.put("Dorado", new ConstellationImage(R.raw.dorado, -161.1D, 58.6D,  0.313D,  -172.2));
		constellationImages.put("Draco", new ConstellationImage(R.raw.draco, 20.8D, -74.9D,  0.6065D,  155.4));
		constellationImages.put("Gemini", new ConstellationImage(R.raw.gemini, 161.7D, -27.6D,  0.403D,  9D));
		constellationImages.put("Grus", new ConstellationImage(R.raw.grus, -67.2D, 45.2D,  0.366D,  -29D, 0.5D));
		constellationImages.put("Eridanus", new ConstellationImage(R.raw.eridanus, -147.6D, 29.2D, 0.7586D, -31.4D));
		constellationImages.put("Equuleus", new ConstellationImage(R.raw.equuleus, -53.7D, -5.2D,  0.212D,  168.4));
		constellationImages.put("Hercules", new ConstellationImage(R.raw.hercules, 14.7D, -27.7D,  0.575D,  -172.2D));
		constellationImages.put("Hydra", new ConstellationImage(R.raw.hydra, 103.1D, 19.8D, 0.278423D, 23.8D, 4D));
		constellationImages.put("Hydrus", new ConstellationImage(R.raw.hydrus, -111.6D, 70.8D,  0.3308D,  -114D));
		constellationImages.put("Indus", new ConstellationImage(R.raw.indus, -49.0D, 60D, 0.3728D, -47.2D));
		constellationImages.put("Lacerta", new ConstellationImage(R.raw.lacerta, -65.5D, -43.2D,  0.161D,  -40D));
		constellationImages.put("Leo", new ConstellationImage(R.raw.leo, 109.6D, -18.2D,  0.49285D, 22.8D));
		constellationImages.put("Leo Minor", new ConstellationImage(R.raw.leo_minor, 112D, -32D, 0.1796D, 22.8D, 2D));
		constellationImages.put("Lepus", new ConstellationImage(R.raw.lepus, -172.6D, 18.3D,  0.2412D,  -50.6));
		constellationImages.put("Libra", new ConstellationImage(R.raw.libra, 39.5D, 10.2D,  0.2818D,  6.4));
		constellationImages.put("Lupus", new ConstellationImage(R.raw.lupus, 40, 42.4D,  0.436D,  19, 0.5D));
		constellationImages.put("Lynx", new ConstellationImage(R.raw.lynx, 148.5D,  -46.6D, 0.51454D,  5.8D));
		constellationImages.put("Lyra", new ConstellationImage(R.raw.lyra, -12.7D, -37.1D,  0.2033D,  -7.8));
		constellationImages.put("Monoceros", new ConstellationImage(R.raw.monoceros, -201.6D, 2.9D,  0.336D, 6D, 2D));
		constellationImages.put("Musca", new ConstellationImage(R.raw.musca, -102.0D, 109.7D,  0.1074D,  -87.2));
		constellationImages.put("Orion", new ConstellationImage(R.raw.orion, 186D, -1.1D, 0.55258D, -3.2D, 0.5D));
		constellationImages.put("Pavo", new ConstellationImage(R.raw.pavo, -24.4D, 66.7D,  0.29246D,  -20.2));
		constellationImages.put("Pegasus", new ConstellationImage(R.raw.pegasus, -75.1D, -18.2D,  0.534734D,  -170.8));
		constellationImages.put("Perseus", new ConstellationImage(R.raw.perseus, 38.0D, -134.2D,  0.43357D, -195.2));
		constellationImages.put("Phoenix", new ConstellationImage(R.raw.phoenix, -99.6D, 46.7D,  0.3816D,  24.8));
		constellationImages.put("Pisces", new ConstellationImage(R.raw.pisces, -97D, -10.6D,  0.51248D,  -22.6D));
		constellationImages.put("Piscis Austrinus", new ConstellationImage(R.raw.piscis_australis, -61.1D, 31.9D,  0.1377D,  -22.2D, 2D));
		constellationImages.put("Sagitta", new ConstellationImage(R.raw.sagitta, -29.0D, -19.0D,  0.0398D,  -8.4D, 4D));
		constellationImages.put("Sagittarius", new ConstellationImage(R.raw.sagittarius, -24.4D, 30.2D, 0.555258D, -6.8D)); 
		constellationImages.put("Scorpius", new ConstellationImage(R.raw.scorpius, 22.9D, 25.9D,  0.492D,  13.2D));
		constellationImages.put("Scutum", new ConstellationImage(R.raw.scutum, -9.6D, 8.1D, 0.2695D, 2.2D, 0.5D));
		constellationImages.put("Serpens", new ConstellationImage(R.raw.serpens, 11.8D, 5.5D, 0.7028D, 0D));
		constellationImages.put("Sextans", new ConstellationImage(R.raw.sextans, 120D, 2.2D, 0.21445D, 24D));
		constellationImages.put("Taurus", new ConstellationImage(R.raw.taurus, -152.5D, -20.6D,  0.5095D,  78.2));
		constellationImages.put("Tucana", new ConstellationImage(R.raw.toucan, -83.6D,  62.4D,  0.2373D,  34D));
		constellationImages.put("Triangulum", new ConstellationImage(R.raw.triangulum_majus, -121.3D,  -32.6D, 0.12D, -13.8D));
		constellationImages.put("Ursa Major", new ConstellationImage(R.raw.ursa_major, 108.5D,  -54.3D,  0.6043D, 27.6D));
		constellationImages.put("Ursa Minor", new ConstellationImage(R.raw.ursa_minor, 41D,  -79.3D,  0.24D,  -41.6D));
		constellationImages.put("Virgo", new ConstellationImage(R.raw.virgo, 71.6D, -0.3D, 0.6937D, -63D, 0.5D));
		constellationImages.put("Volans", new ConstellationImage(R.raw.volans, -31.6D, 111.5D,  0.094685D,  -20.2D, 2D));
		constellationImages.put("Vulpecula", new ConstellationImage(R.raw.vulpecula, -33.1D, -23.0D,  0.1755D,  -10.0D, 2D));


		//Open our file
		InputStream is = context.getResources().openRawResource(R.raw.constellations);
		
		//Make sure we loaded the file	
		if (is == null)
		{
			Log.e("StarChart", "Error opening file");
		}
		else
		{
			// Record layout: a uint32 count, then per constellation a string name, an int32
			// segment count and that many pairs of uint32 star IDs.
			BinaryReader reader = new BinaryReader(is);
			
			//Read in how many constellations we have
			count = (int)reader.readUInt32();
			
			for (int c = 0; c < count; c++)
			{
				String name = reader.readString();
				
				// Counts line segments, not stars: each loop pass below reads two star IDs.
				int starCount =  reader.readInt32();

				String actualName;
				
				// Corrects two spellings from the file for display and lookup; the raw name is
				// still used for the image map at the lookup below.
				if (name.equals("Bootes"))
					actualName = "Bo\u00f6tes";
				else if (name.equals("Centauras"))
					actualName = "Centaurus";
				else
					actualName = name;
				
					//See if we have a name for this constellation
					if (actualName.compareToIgnoreCase("") == 0)
						Log.e("Constellations", "No name found for constellation " + c);
					
					// A record with no segments reads no IDs and still gets a list entry, so the
					// boundary pass and links can find it by name.
					if (starCount > 0)
					{
						// Two vertices per segment, one per end; GL_LINES joins each consecutive
						// pair.
						Line lines = new Line(starCount*2, GLES10.GL_LINES);
						
						// Cleared because the previous constellation's sums are still in these
						// vectors.
						average.set(0.0f, 0.0f, 0.0f);
						lineAverage.set(0.0f, 0.0f, 0.0f);
						
						String constellationImageName = constellationsForImages.get(name);
						
						// Null if the raw name has no entry in the map or the mapped key has no
						// image.
						ConstellationImage constellationImage = constellationImages.get(constellationImageName);
						
						Constellation constellation = new Constellation(actualName, constellationImage);
						
						for (int i = 0; i < starCount; i++)
						{
							int star1ID = (int)reader.readUInt32();
							int star2ID = (int)reader.readUInt32();
							
							//Find the star that matches this starID
							Star star1 = stars.findFromID(star1ID);
							Star star2 = stars.findFromID(star2ID);
							
							//Add this constellation to the star cell - so that we know what constellations each star is in
							star1.getStarCell().addConstellation(constellation);
							// Both ends are registered, so a star that ends several segments is
							// passed this constellation once per segment.
							star2.getStarCell().addConstellation(constellation);
							
							//Average the position of the two stars
							lineAverage = Vector3D.add(star1.position, star2.position);
							
							// Midpoint of the segment, e.g. stars at (0,0,0) and (2,4,6) give
							// (1,2,3).
							lineAverage.divideScalar(2.0f);
							
							//Add this average to the average position of this constellation
							average.add(lineAverage);
							
							//Now add the pair of stars that make up a line
							//Add the lines to the line array
							lines.addAsFloats(star1.position.x, star1.position.y, star1.position.z);
							// After the loop, the sum is divided by the segment count, so the
							// position is the mean of segment midpoints. Stars shared by several
							// segments weigh more: midpoints (1,2,3) and (3,2,1) give (2,2,2).
							lines.addAsFloats(star2.position.x, star2.position.y, star2.position.z);
						}
						
						//calculate our average
						average.divideScalar(starCount);

						//Store the constellation details
						constellation.setLines(lines, average.copy());
						
						// setLines gets a copy of average because the same vector is reset and
						// reused for the next constellation.
						namedObjectArray.add(constellation);
					}
					else
					{
						Constellation constellation = new Constellation(actualName);
						
						namedObjectArray.add(constellation);
					}
			}
			// Read: the file can go
			try { is.close(); } catch (IOException e) { Log.e("StarChart", "Error closing file"); }
		}
		
		/**
		 * Create all the empty CGPoint objects for the screen positions
		 */
		screenPositions = new CGPoint[count];
		
		// Filled here so every slot is non-null; when the line file fails, count is 0 and the
		// array is empty.
		for(int c = 0; c < count; c++)
			screenPositions[c] = new CGPoint();
		
		// Maps lowercase abbreviations from the boundary file to Latin names.
		HashMap<String, String> abrNameDictionary = Extensions.mapFromFile(R.xml.constellationabrnames, context);

		//Load our constellationboundries
		InputStream file = context.getResources().openRawResource(R.raw.constellationboundaries);

		//Check that we opened the boundary file
		if (file == null)
		{
			Log.e("StarChart", "Error opening constellation boundary file");
		}
		else
		{
			//Open the file as binary data
			BinaryReader reader = new BinaryReader(file);
			
			// The boundary file has no header of its own; it is read for exactly count records,
			// and order need not match since each record is matched by name.
			for (int i = 0; i < count; i++)
			{
				// Lowercased with a fixed English locale so matching does not change with the
				// device language.
				String abrName = reader.readString().toLowerCase(Locale.ENGLISH);
				int boundaryPointCount = reader.readInt32();
				
				String constellationName = abrNameDictionary.get(abrName);
				
				// Linear search by Latin name. An abbreviation missing from the map gives a null
				// name, which matches nothing, so the record is logged as not found.
				Constellation obj = objectNamed(constellationName, true, context);
				
				if (obj != null)
					obj.createBoundary(boundaryPointCount, reader);
				else
					Log.e("StarChart","Constellation " + constellationName + " not found");
			}
			try { file.close(); } catch (IOException e) { Log.e("StarChart", "Error closing constellation boundary file"); }
		}
		
		// Each call links both constellations to each other; if either name is missing, only a
		// verbose log is written.
		link("Bo\u00f6tes", "Canes Venatici", context);
		link("Centaurus", "Lupus", context);
		link("Orion", "Taurus", context);
		link("Hydra", "Crater", context);
		link("Hydra", "Corvus", context);

	}
	
	/**
	 * Clears every needs-drawing flag; draw calls it at the end so the next frame starts with none
	 * set.
	 */
	public void resetForDrawing()
	{
		for (Constellation constellation : namedObjectArray)
			constellation.setNeedsDrawing(false);
	}
	
	/**
	 * Three passes. The first projects each flagged or selected constellation and finds the
	 * frame's closest to the screen centre. The second updates the centre counters and chooses a
	 * stable centre constellation. The third draws lines and queues labels. It then clears the
	 * flags.
	 */
	public void draw(double[] modelViewMatrix, double[] projectionMatrix, 
					 boolean nightModeOn, Object selectedObj, float zoomPosition, boolean drawImagesOn, 
					 boolean drawConstellationsOn, boolean latinNamesOn, float orbitFactor, boolean namesOn)
	{
		//Used to find the constellation that is in the center of the screen
		Constellation closestToCenterCurrentAverage = null;
		// The frame's raw winner, which only feeds the counters; closestToCenterCurrentAverage is
		// the stable choice actually highlighted.
		Constellation closestToCenterThisFrameSingle = null;
		
		int constellationDrawCount = 0;
		
		// smallestDistanceThisFrame starts at 1000, so a constellation 1000 or more pixels from
		// the centre can never be the frame's closest.
		float screenX, screenY, difX, difY, distance;
		
	    //Current smallest distance to center of the screen
	    float smallestDistanceThisFrame = 1000;

	    //Get a pointer to our constellations array
		ArrayList<Constellation> constellationsArray = namedObjectArray;
		
		// Centre of the view in screen pixels, the point distances are measured from.
		float halfWidth = view.size.width * 0.5f;
		float halfHeight = view.size.height * 0.5f;
		
	    //See if each constellation has been selected for draw on screen
	    for (Constellation constellation : constellationsArray)
	    {
	    		//See if we need to draw this constellation
	    		if (constellation.needsDrawing() || constellation.equals(selectedObj))
	    		{
	    			// The selected object is drawn even when not flagged.
	    			constellationsToDraw[constellationDrawCount] = constellation;
	    			
	    			// The return value says whether the point is in front of the camera; it gates
	    			// label drawing later.
	    			constellation.isInFront = Graphics.project(constellation.position.x, constellation.position.y, constellation.position.z, modelViewMatrix, projectionMatrix, view, screenPosition, false);
	    			constellation.screenPosition.x = screenPosition[0];
	    			constellation.screenPosition.y = screenPosition[1];
	    			
	    			//See how far this is from the middle of the screen
	    			screenX = constellation.screenPosition.x;
	    			screenY = constellation.screenPosition.y;
	    			
	    			difX = halfWidth - screenX;
	    			difY = halfHeight - screenY;

	    			//Calculate the distance from these screen points to the center of the screen
	    			distance = (float)Math.sqrt((difX * difX) + (difY * difY));
	    			
                    //See if this is the smallest yet
	    			if (distance < smallestDistanceThisFrame && constellation.needsDrawing())
	    			{
	    				// Only flagged constellations compete here, so a selected but unflagged
	    				// one is drawn but never becomes the centre candidate.
	    				smallestDistanceThisFrame = distance;
	    				
	    				closestToCenterThisFrameSingle = constellation;
	    			}
	    			
	    			// Cleared for every drawn constellation before checkForLinks runs on the
	    			// chosen centre constellation.
	    			constellation.drawAsLink = false;
	    			
	    			constellationDrawCount++;
	    		}
	    }
	    	    
		//If we have a single closest constellation and it has zero to max frames, then add one
		if (closestToCenterThisFrameSingle != null && closestToCenterThisFrameSingle.closestToCenterFrameCount < CLOSEST_TO_CENTER_MAX_COUNT)
		{
			// The frame's winner gains one frame, capped at 60; every other positive counter loses
			// one below, including constellations not drawn this frame.
			closestToCenterThisFrameSingle.closestToCenterFrameCount++;
		}
		
		// Starting at 0 means a constellation needs more than 10 frames of lead before it can be
		// chosen at all.
		int largestCount = 0;
		
		//Go through each constellation finding which one has the highest screen center frame count
		for (Constellation constellation : namedObjectArray)
	    {
			//This constellation has a counter of more than zero
			if (constellation.closestToCenterFrameCount > 0)
			{
				// The scan goes in list order, and a later constellation replaces the pick only if
				// its count beats it by more than 10. Example: A sits at 60 and is earlier in the
				// list, and B wins every frame. After n frames A=60-n and B=n, and B takes over at
				// n=36 (A=24, B=36 > 34).
				if (!constellation.equals(closestToCenterThisFrameSingle))
				{
					//This constellation is not the current closest to the center this frame so 
					//... let's reduce its frame count
					constellation.closestToCenterFrameCount--;
				}
				
				//Check if this count is bigger than the largest
		    	if (constellation.closestToCenterFrameCount > largestCount + CENTER_COUNT_THRESHOLD)
		    	{
		    		//Yes, it's larger
		    		largestCount = constellation.closestToCenterFrameCount;
		    		
		    		//Update our largest and set the value we want on screen
		    		closestToCenterCurrentAverage = constellation;
		    	}
			}
		}
		
	    // Link handling runs only for the stable centre constellation, and not at all when none
	    // has a big enough lead.
	    if (closestToCenterCurrentAverage != null)
	    	closestToCenterCurrentAverage.checkForLinks();
		
	    //Draw each constellation lines onto the screen
	    boolean isSelected;
	    int x, y;
	    
	    // Walks only the entries filled this frame; later slots hold leftovers from earlier
	    // frames.
	    for (int index_i = 0; index_i < constellationDrawCount; index_i++)
	    {
	    	//Get this constellation object
	    	Constellation constellation = constellationsToDraw[index_i];
	    	
	    	isSelected = constellation.equals(selectedObj); 
	    	
	    	// Truncated to whole pixels for the label and the stored screen position.
	    	x = (int)constellation.screenPosition.x;
	    	y = (int)constellation.screenPosition.y;
	    	
	    	// Labels depend only on the in-front test here; unlike drawJustSelected, there is no
	    	// check against the view bounds.
	    	boolean inView = constellation.isInFront;
	    	
	    	// The first argument highlights the stable centre constellation chosen above.
	    	constellation.draw(constellation.equals(closestToCenterCurrentAverage), isSelected, 
	    			 		   nightModeOn, zoomPosition, drawImagesOn, drawConstellationsOn, 
	    			 		   orbitFactor);
	    	
			//Add the label if it needs to be displayed
			if (inView && namesOn)
			{
				//Get a label for this constellation
				Label lb = constellation.GetLabel();
				
				lb.x = x;
				lb.y = y;
				lb.nameTexture = constellation.nameTexture(latinNamesOn);
				// White for selected labels; otherwise a reddish colour in night mode and a bluish
				// one by day.
				lb.selected = lbSelected;
				lb.alpha = 1;
				
				if (lb.selected)
				{
					lb.red = 1.0f;
					lb.green = 1.0f;
					lb.blue = 1.0f;
				}
				else
				{
					if (nightModeOn)
					{
						lb.red = 0.7f;
						lb.green = 0.3f;
						lb.blue = 0.2f;
					}
					else
					{
						lb.red = 0.3f;
						lb.green = 0.4f;
						lb.blue = 0.7f;
					}
				}					
				
				// Queued for the label renderer, which draws it later.
				LabelRenderer.Add(lb);
			}
	    	
	    	// Stores the truncated position and in-front flag on the constellation.
	    	constellation.setScreenPosition(x, y, inView);
	    }
	    
	    // Clears the flags so only constellations flagged again before the next call are drawn.
	    resetForDrawing();
	}
	
	/**
	 * Draws only the given constellation and its label; selectedObj must be non-null because its
	 * position is read at once.
	 */
	public void drawJustSelected(double[] modelViewMatrix, double[] projectionMatrix, 
							     boolean nightModeOn, Constellation selectedObj, float zoomPosition, 
							     boolean latinNamesOn, float orbitFactor)
	{
		int x, y;
		
   		// Projects the label position into the shared buffer; the in-front result is kept in
   		// inFrontOfCamera.
   		inFrontOfCamera = Graphics.project(selectedObj.position.x, selectedObj.position.y, selectedObj.position.z, modelViewMatrix, projectionMatrix, view, screenPosition, false);
   		
	   	x = (int)screenPosition[0];
	   	y = (int)screenPosition[1];
	   	
	   	// Drawn as selected but not as centre, with images and lines forced on whatever the user
	   	// settings. The name shows only when in front and strictly inside the view: x of 0 or of
	   	// the full width hides it.
	   	selectedObj.draw(false, true, nightModeOn, zoomPosition, true, true, orbitFactor);
	   	
		//Work out if we need to draw the name
		boolean nameOn = inFrontOfCamera && x > 0 && x < view.size.width && y > 0 && y < view.size.height;
		
		//Add the label if the name is on screen
		if (nameOn)
		{
			//Get a label for this constellation
			Label lb = selectedObj.GetLabel();
			
			lb.x = x;
			lb.y = y;
			lb.nameTexture = selectedObj.nameTexture(latinNamesOn);
			lb.selected = lbSelected;
			lb.alpha = 1;
			// Always white here, whatever the night mode, unlike draw.
			lb.red = 1.0f;
			lb.green = 1.0f;
			lb.blue = 1.0f;

			LabelRenderer.Add(lb);
		}
		
		// Stores nameOn as visibility, so a position off screen is recorded as not visible.
		selectedObj.setScreenPosition(x, y, nameOn);
	}

	/**
	 * Index follows line-file order; an index outside the list throws from ArrayList.get.
	 */
	public Constellation objectAtIndex(int index)
	{
		return namedObjectArray.get(index);
	}
	
	/**
	 * Linear scan returning the first match or null; latin picks which form of each name is
	 * compared.
	 */
	public Constellation objectNamed(String inName, boolean latin, Context context)
	{
		for (Constellation object : namedObjectArray)
			if (object.name(latin, context).equals(inName))
				return object;

		return null;
	}
	
	/**
	 * Asks every constellation, drawn or not, to reset its texture.
	 */
	public void resetTextures()
	{
		for (Constellation constellation : namedObjectArray)
			constellation.resetTexture();
	}
	
	/**
	 * Both names are matched against Latin names.
	 */
	private void link(String name1, String name2, Context context)
	{
		Constellation c1 = objectNamed(name1, true, context);
		Constellation c2 = objectNamed(name2, true, context);
		
		if (c1 != null && c2 != null)
		{
			c1.addLink(c2);
			c2.addLink(c1);
		}
		else
			Log.v("Constellations", "Failed to link constellation " + name1 + " with " + name2);
	}
	
	/**
	 * Static lookup by Latin name through the latest instance; returns null before construction or
	 * when no name matches.
	 */
	public static Constellation getConstellation(String name)
	{
		if (instance != null)
		{
			for (Constellation object : instance.namedObjectArray)
			{
				String constName = object.name(true, StarChartBase.getContext());
				
				if (constName.equals(name))
					return object;
			}
		}
		
		return null;
	}
	
	/**
	 * Builds a new array in list order on each call, so callers may change it without affecting
	 * the list.
	 */
	@Override
	public SelectableObject[] GetSearchableList() {

		SelectableObject[] items = new SelectableObject[namedObjectArray.size()];

		namedObjectArray.toArray(items);
		
		return items;
	}

	/**
	 * Resource ID of the title shown for this collection in search.
	 */
	@Override
	public int GetCollectionNameResID() {
		return R.string.Constellations;
	}
}
