/*
 * Loads the star catalogue from a binary raw resource into a 36 by 18 grid of 10-degree sky cells,
 * a map keyed by star ID and a list of named stars, then culls, picks and draws those stars each
 * frame. Each frame, updateStarCellVisibility marks the cells inside the frustum.
 * updateStarsAndDrawPoints then sets the magnitude limit and partition count, draws faint stars as
 * coloured points and queues brighter ones as sprites and labels, and drawSprites flushes that
 * sprite batch. findObjectClosestToPoint reuses the cell visibility, limit and partition count
 * left by those calls, so it finds nothing before the first draw. The constructor stores itself in
 * a static field that the static lookups read.
 */
package com.welratec.starchart;

import android.content.Context;
import android.opengl.GLES10;
import android.util.DisplayMetrics;
import android.util.Log;

import com.welratec.android.opengl.BinaryReader;
import com.welratec.android.opengl.Bliss;
import com.welratec.android.opengl.CGPoint;
import com.welratec.android.opengl.CGRect;
import com.welratec.android.opengl.Color3D;
import com.welratec.android.opengl.Extensions;
import com.welratec.android.opengl.Frustum;
import com.welratec.android.opengl.Graphics;
import com.welratec.android.opengl.MatrixDouble;
import com.welratec.android.opengl.Texture2D;
import com.welratec.android.opengl.Vector2D;
import com.welratec.android.opengl.Vector3D;
import com.welratec.android.opengl.shaders.PolygonAttributeColorShader;
import com.welratec.starchart.components2.ISearchableCollection;
import com.welratec.starchart.components2.LabelRenderer;
import com.welratec.starchart.utilities.ScreenDensity;
import com.welratec.starchart.xplat.StringToHashInterface;

import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.HashMap;

public class Stars implements ISearchableCollection 
{
	/**
	 * Holds the most recently constructed collection; getStar checks it for null,
	 * GetHashOfStarJNIOnly does not.
	 */
	private static Stars instance = null;
	
	/**
	 * Apparent-magnitude cut-off for the current zoom, written by updateStarsAndDrawPoints; only
	 * stars whose magnitude is below it are drawn or picked.
	 */
	float minimumStarBrightness;
	private static final float MIN_MAGNITUDE_ZOOMED_OUT = 4.5f;
	private static final float STAR_SPRITE_SIZE = 73.0f;
	/**
	 * 36 columns of 10 degrees cover 360 degrees of right ascension, and 18 rows of 10 degrees
	 * cover 180 degrees of declination.
	 */
	private static final int starCellsXCount = 36;
	private static final int starCellsYCount = 18;
	public static final int kiSpriteMax = 512;

	public static Stars getInstance()
	{
		return instance;
	};

	private float mfSpriteScale;
	private float mfPointSize;
	public static HashMap<String, String> constellationNames;
	public static HashMap<String, String> greekAlphabet;
	Frustum frustum;
	private CGRect view;
	StarCell[][] starCells;
	StarCell starCell;
	Star star;
	Vector3D vertex;
	/**
	 * Number of magnitude partitions scanned in each cell, derived from minimumStarBrightness and
	 * capped at 10; it stays 0 until the first draw call.
	 */
	int MINIMUM_PARTITION;
	public boolean alphabeticalSearch;
	Texture2D starTexture;
	int starCount;
	HashMap<Integer, Star> starDictionary;
	int spritesToDraw;
	/**
	 * Static direct buffers for the point list, refilled from position 0 on every draw; their
	 * capacity is set from the total record count in the constructor.
	 */
	private static FloatBuffer mVertexBuffer;
	private static FloatBuffer mColorBuffer;
	private static float[] mvpMatrix;
	CGPoint workingPoint = new CGPoint();
	public ArrayList<Star> namedObjectArray;
	public int count;

	public Stars( final CGRect inView, final Texture2D inStarTexture, final Context context )
	{
		instance = this;
		
		alphabeticalSearch = true;
		starCells = new StarCell[starCellsXCount][starCellsYCount];

		greekAlphabet = Extensions.mapFromFile( R.xml.greek, context );
		constellationNames = Extensions.mapFromFile( R.xml.constellationnames, context );
		
		final HashMap<String, String> namedStars = Extensions.mapFromFile( R.xml.starnames, context );

		count = namedStars.size();
		
		namedObjectArray = new ArrayList<Star>();

		view = inView;
		starTexture = inStarTexture;

		starCount = 0;

		float xStep = 10;
		float yStep = 10;

		int x = 0;
		// Builds cells at RA 0, 10, ..., 350 and declination offsets 0, 10, ..., 170 (startDec
		// shifted by 90), which fills exactly starCellsXCount by starCellsYCount entries.
		for( float startRA = 0 ; startRA < 360 ; startRA += xStep )
		{
			int y = 0;
			for( float startDec = -90 ; startDec < 90 ; startDec += yStep )
			{
				StarCell starCell = new StarCell( startRA, 90+startDec, xStep, yStep, view );
				starCells[x][y] = starCell;
				y++;
			}
			x++;
		}

		try( InputStream is = context.getResources().openRawResource( R.raw.stardata ) )
		{
			BinaryReader reader = new BinaryReader( is );
			// The record count is read as an unsigned short, so the catalogue holds at most 65535
			// stars.
			int totalStars = reader.readUShort();
			
			starDictionary = new HashMap<Integer,Star>();
			
			// starCount counts every record read, including skipped ones, so the buffers sized
			// from it afterwards fit every star even if all are drawn.
			while( starCount < totalStars )
			{
				//Load these all as binary data types.
				int StarID			= (int)reader.readUInt32();
				String key			= Integer.toString( StarID );
				String name			= namedStars.get( key );
				
				// Named stars are stored under their localised name, so name searches match the
				// localised text.
				name				= GetLocalisedName( context, name );
				
				int Hip		= (int)reader.readUInt32();
				int HD		= (int)reader.readUInt32();
				int HR		= reader.readUShort();
				String Gliese		= reader.readString();
				String BayerFlamsteed = reader.readString();
				float AbsMag		= reader.readSingle();
				String Spectrum		= reader.readString();
				float positionX		= reader.readSingle();
				float positionY		= reader.readSingle();
				float positionZ		= reader.readSingle();
				
				// The vector swaps Y and Z, while Star receives the coordinates in file order.
				Vector3D position = new Vector3D(positionX, positionZ, positionY); //Matches the Mesh class setup.
				
				// A record with any coordinate exactly 0 is skipped entirely: it goes into no
				// cell, not into the dictionary and not into the named list.
				if( position.x != 0.0f && position.y != 0.0f && position.z != 0.0f )
				{
					//Generate the hash now.
					long hash = StringToHashInterface.GenerateStarHash( Gliese, BayerFlamsteed, name, Spectrum, positionX, positionY, positionZ, Hip, HD, (short)HR );
					Star star = new Star( StarID, Hip, HD, HR, Gliese, BayerFlamsteed, name, AbsMag, Spectrum, positionX, positionY, positionZ, hash );

					// Cell indices come from RA shifted by 180 degrees and wrapped, and from
					// negated declination shifted by 90. For example RA 200 and Dec -35 give ra 20
					// and dec 35, so xCell 2 and yCell 125/10 = 12.
					double ra = star.getRa() + 180.0;
					if(ra > 360.0) ra -= 360.0;
					double dec = -star.getDec();

					int xCell = (int)ra/10;
					int yCell = (int)(90.0+dec)/10;
					
					// Only the upper bounds are checked; RA landing exactly on 360 or Dec exactly
					// -90 gives index 36 or 18, and such stars stay out of the grid but still go
					// into the dictionary.
					if( xCell < starCellsXCount && yCell < starCellsYCount )
					{
						starCells[xCell][yCell].addStar( star );
					}
					
					// A duplicate ID replaces the earlier star in the dictionary.
					Integer starKey = new Integer( StarID );
					starDictionary.put( starKey, star );
					if( name != null )
					{
						namedObjectArray.add( star );
					}
				}

				starCount++;
			}
		}
		catch( Exception e )
		{
			// Any read failure ends loading after printing the message; stars added before it
			// remain.
			System.out.println( "Got an exception: " + e.getMessage() );
		}

		// count is reset from the size of the names file to the number of named stars actually
		// loaded.
		count = namedObjectArray.size();

		this.frustum = new Frustum();
		
		screenPosition = new float[4];
		
		// initialize byte buffer for the draw list
		ByteBuffer vbb = ByteBuffer.allocateDirect( starCount * 3 * 4 ); // (3 coords per vertex) * (4 bytes per float)
		vbb.order( ByteOrder.nativeOrder()  );
		mVertexBuffer = vbb.asFloatBuffer();

		ByteBuffer cbb = ByteBuffer.allocateDirect( starCount * 4 * 4 );
		cbb.order( ByteOrder.nativeOrder()  );
		mColorBuffer = cbb.asFloatBuffer();

		mVertexBuffer.position(0);
		mColorBuffer.position(0);
		
		mvpMatrix = new float[16];
		
		preInverseMatrix = new double[16];
		worldViewProj = new double[16];

		// The scale is the converted pixel size divided by the dip size, a per-density factor
		// applied to every sprite.
		mfSpriteScale = ScreenDensity.ConvertDIPToPixels( STAR_SPRITE_SIZE );
		mfSpriteScale /= STAR_SPRITE_SIZE;
		
		//Point size is in pixels, so pick it from the screen density.
        final Context		liContext	= StarChartBase.getContext();
        final DisplayMetrics liMetrics  = liContext.getResources().getDisplayMetrics();
        final int            liDpi	   	= liMetrics.densityDpi;

        // The densityDpi thresholds are 160, 240 and 320, so a 240 dpi screen gets a 4 pixel point
        // and 320 dpi or more gets 6; this size is used only by the shader path.
        if( liDpi < DisplayMetrics.DENSITY_MEDIUM )
        	mfPointSize = 1.0f;				//low
        else if( liDpi < DisplayMetrics.DENSITY_HIGH )
        	mfPointSize	= 2.0f;				//medium
        else if( liDpi < DisplayMetrics.DENSITY_MEDIUM * 2.0f )
        	mfPointSize	= 4.0f;				//high
		else
			mfPointSize	= 6.0f;				//xhigh

		Log.v("Stars", "Setting point size to "+mfPointSize );

	} // end constructor

	/**
	 * Turns spaces in the name into underscores and looks that up as a string resource; a missing
	 * resource (ID 0) or an empty result keeps the original name, and null stays null.
	 */
	private static String GetLocalisedName( final Context context, String name )
	{
		if( name != null )
		{
			String keyName		= name.replace( ' ', '_' );
			int resID			= context.getResources().getIdentifier( keyName, "string", context.getPackageName() ); 
			
			String localisedName;
			
			if( resID == 0 )
			{
				localisedName	= name;
			}
			else
			{
				localisedName	= context.getString( resID );	
			}				
			
			if( localisedName == null || localisedName.length() <= 0 )
			{
				localisedName	= name;
			}
			
			name				= localisedName;
		}
		
		return	name;
	}

	private void resetStarCellVisibility( )
	{
		for( int xCell = 0 ; xCell < starCellsXCount ; xCell++ )
		{
			for( int yCell = 0 ; yCell < starCellsYCount ; yCell++ )
			{
				starCell = starCells[xCell][yCell];
				starCell.setVisibility( false );
			}
		}
	}

	private double[] preInverseMatrix;
	private double[] worldViewProj;

	/**
	 * Recomputes which cells may hold visible stars; every cell is cleared first so cells marked
	 * for the last camera pose don't stay visible.
	 */
	public void updateStarCellVisibility(
		final double[] projectionMatrix,
		final double[] modelMatrix,
		final float fov,
		final float zoom )
	{
		resetStarCellVisibility();
		
		float useFOV = fov;

			//Widen the FOV for landscape views.
			if( view.size.width > view.size.height )
			{
				useFOV *= (view.size.width/view.size.height);				
			}
				
			// Example: fov 60 on a 1920 by 1080 view becomes about 106.7, then 85.3 after the 0.8
			// factor, giving fovScaleBiased = 1 - 85.3/180, about 0.53.
			useFOV *= 0.8f;
			
			if(useFOV<1.5f) //set the minimum level of FOV here
			{
				useFOV = 1.5f;
			}
			
		final float howManyHundredDegreesFOVDivides = 180.0f;

		final float fovScaleBiased = 1.0f - (useFOV/howManyHundredDegreesFOVDivides);
		
		// The transposed model matrix times the projection gives worldViewProj, whose elements 8
		// to 10 are normalised into the direction passed to each cell along with the frustum.
		MatrixDouble.transpose( preInverseMatrix, modelMatrix );
		MatrixDouble.multiplyMM( worldViewProj, 0, preInverseMatrix, 0, projectionMatrix, 0 );
		
		frustum.calculate( projectionMatrix, modelMatrix );
		final Vector3D worldViewNormal = new Vector3D( (float)worldViewProj[8],(float)worldViewProj[9],(float)worldViewProj[10] );
		worldViewNormal.normalize();

		for( int xCell = 0 ; xCell < starCellsXCount ; xCell++ )
		{
			for( int yCell = 0 ; yCell < starCellsYCount ; yCell++ )
			{
				starCell = starCells[xCell][yCell];
				starCell.updateVisibility( frustum, zoom, fovScaleBiased, worldViewNormal );
			} // end of for loop ( starCell y )
		} // end of for loop ( starCell x )
	} // end method updateStarCellVisibility
	
	private float[] screenPosition;

	/**
	 * Returns the visible star whose projected position is nearest the tap in squared pixels, or
	 * null. Only stars in visible cells, in partitions below MINIMUM_PARTITION and with magnitudes
	 * below the current limit count, and their projections must fall strictly inside the view.
	 */
	public Star findObjectClosestToPoint(
		final double[] projectionMatrix,
		final double[] modelMatrix,
		final Vector2D point )
	{
		Star selectedStar = null;

		float selectedDistance = 1e9f;
		
		boolean visibleToCamera;
		int x,y;
		
		float sqdiff, distanceFromTapSq;
		
		boolean selectNewStar;
		
		for( int xCell = 0 ; xCell < starCellsXCount ; xCell++ )
		{
			for( int yCell = 0 ; yCell < starCellsYCount ; yCell++ )
			{
				starCell = starCells[xCell][yCell];
				if( !starCell.isVisible() )
				{
					continue;
				}
				for( int p = 0; p < MINIMUM_PARTITION; p++ )
				{
					//Get the size of the current magnitude (partition).
					final int count = starCell.count( p );
					for( int i = 0; i < count; i++ )
					{
						star = starCell.getStar( p, i );

						float apparentMagnitude = star.apparentMagnitude();
						//If brighter than the visible limit
						if( apparentMagnitude < minimumStarBrightness )
						{
							visibleToCamera = false;
							x = 0;
							y = 0;
							if(
								Graphics.projectNoBehind(
									star.position.x, star.position.y, star.position.z,
									modelMatrix, projectionMatrix,
									view, screenPosition
								)
							)
							{
								x = (int)screenPosition[0];
								y = (int)screenPosition[1];
								visibleToCamera = x > 0 && x < view.size.width && y > 0 && y < view.size.height;
							}

							if( visibleToCamera )
							{
								sqdiff = point.x-x;
								distanceFromTapSq  = sqdiff*sqdiff;
								sqdiff = point.y-y;
								distanceFromTapSq += sqdiff*sqdiff;
								if( distanceFromTapSq < selectedDistance )
								{
									selectNewStar = true;
									
									//Keep a named selection within 50 pixels over a closer unnamed star.
								    if( selectedStar != null )
								    {
								        // The 2500 threshold is 50 squared, since distances here
								        // are squared pixels.
								        if( selectedStar.HasName() && !star.HasName() && selectedDistance <= 2500 )
								        {
											selectNewStar = false;
								        }	
								    }

									if( selectNewStar )
									{
										selectedDistance = distanceFromTapSq;
										selectedStar = star;
									}
								}
							}
						} // if bright
					} // for each star
				} // for each partition
			} // for each starCellsYCount
		} // for each starCellsXCount

		if( selectedStar != null )
		{
			// The static pixelsFromTouch keeps the real pixel distance of the last hit and is left
			// unchanged when nothing is found.
			Star.pixelsFromTouch = (float)Math.sqrt( selectedDistance );
		}
		else
		{
			Log.d( "Stars", "No star found in selection." );
		}

		return	selectedStar;
	} // end method findObjectClosestToPoint

	/**
	 * Maps zoom to a 0 to 9 scale. Zoom above 0.3 is compressed by half, turned into a field of
	 * view of 2·atan(zoom) degrees, and the remaining fraction of 90 degrees is cubed. For zoom
	 * 0.3 that is FOV 33.4, inverse 0.629, power 0.249, result about 2.24. A compressed zoom above
	 * 1 gives a FOV over 89.99 and a negative result.
	 */
	private float starPartitionFromZoom( float zoom )
	{
		if( zoom > 0.3f )
		{
			zoom		= 0.3f + ( zoom - 0.3f ) * 0.5f;	//Halve the zoom beyond 0.3.
		}

		final float FOV		= (float)Math.toDegrees( 2.0 * Math.atan( zoom ) );
		final float inverse = 1.0f - FOV / 89.99f;
		final float power	= inverse * inverse * inverse;
		
		final float scaleAmount	= power * 9.0f;
		
		return	scaleAmount;
	} // end method starPartitionFromZoom

	/**
	 * Looks the name up case-insensitively in the current collection and returns its hash, or 0
	 * when no named star matches.
	 */
	public static long GetHashOfStarJNIOnly( final String starName )
	{
		Log.d( "Stars", "In stars, getting hash for star name..." );
		Log.d( "Stars", "Star name = "+starName );
		
		final Star liStar	= instance.objectNamed( starName );
		final long liHash	= liStar != null ? liStar.getHash() : 0;
		
		Log.d( "Stars", "Star hash = "+liHash );
		
		return liHash;
    }
	
	
	public void updateStarsAndDrawPoints( final double[] MVMatrix, final double[] pmatrix, final float zoom, final Object selectedObject, final boolean batchFirst )
	{
		//
		// Update this only once through the draw cycle.
		//
		int x, y;
		
		// Example: zoom 0.3 gives 4.5 + 2.24/9 × 5.5, about 5.87, so MINIMUM_PARTITION is 5; a
		// zoom near 0 approaches a limit of 10 and 10 partitions.
		minimumStarBrightness = MIN_MAGNITUDE_ZOOMED_OUT+( starPartitionFromZoom( zoom ) / 9.0f ) * ( 10.0f - MIN_MAGNITUDE_ZOOMED_OUT ) ;

		MINIMUM_PARTITION = (int)Math.min( Math.floor( minimumStarBrightness ), 10 );

		// Stars within 2 magnitudes of the limit are drawn as points and brighter ones as sprites;
		// the colour-size base sits 4 magnitudes brighter again.
		final float starMagnitudeForStarSprite = minimumStarBrightness - 2.0f;
		final float starMagnitudeForStarColorSize = starMagnitudeForStarSprite - 4.0f;

		int starsDrawn = 0;
		spritesToDraw = 0;

		if( selectedObject != null  )
		{
			Star selectedStar = selectedObject instanceof Star ? (Star)selectedObject	: null;
			if( selectedStar != null )
			{
				// The selected star is projected separately, so its screen position and visibility
				// are refreshed even when its cell is culled or it is fainter than the limit.
				boolean visibleToTheCamera =
					Graphics.project(
						selectedStar.position.x, selectedStar.position.y, selectedStar.position.z,
						MVMatrix, pmatrix,
						view, screenPosition, false
					);

				x = (int)screenPosition[0];
				y = (int)screenPosition[1];

				//
				// This is all pixel positions.
				//
				selectedStar.screenPosition.x = x;
				selectedStar.screenPosition.y = y;
				selectedStar.visible = visibleToTheCamera && x > 0 && x < view.size.width && y > 0 && y < view.size.height;
			}
		}

		boolean visibleToTheCamera;

		final CGRect spriteRect = new CGRect( 0, 0, starTexture.width, starTexture.height );
		
		for( int xCell = 0 ; xCell < starCellsXCount ; xCell++ )
		{
			for( int yCell = 0 ; yCell < starCellsYCount ; yCell++ )
			{
				starCell = starCells[xCell][yCell];
				if( !starCell.isVisible( ) )
				{
					continue;
				}
				for( int p = 0; p < MINIMUM_PARTITION; p++ )
				{
					//Get the size of the current magnitude (partition).
					final int count = starCell.count( p );
					for( int i = 0; i < count; i++ )
					{
						star = starCell.getStar( p, i );
						vertex = star.position;

						final float apparentMagnitude = star.appMag;
						
						//If brighter than the visible limit
						if( apparentMagnitude < minimumStarBrightness )
						{
							if( apparentMagnitude > starMagnitudeForStarSprite )
							{
								// Point brightness fades linearly from 1 at the sprite threshold
								// to 0 at the limit; with limit 6 and magnitude 5, l is 0.5, and
								// points with l at or below 0.004 are skipped.
								float l = ( apparentMagnitude - starMagnitudeForStarSprite ) / ( minimumStarBrightness-starMagnitudeForStarSprite ) ;
								l = 1.0f - l;
									
								if( l > 0.004 )
								{
									mVertexBuffer.put( vertex.x );
									mVertexBuffer.put( vertex.y );
									mVertexBuffer.put( vertex.z);
										
									final Color3D c = star.GetColor();
									mColorBuffer.put( c.red * l );
									mColorBuffer.put( c.green * l );
									mColorBuffer.put( c.blue * l );
									
									mColorBuffer.put( c.alpha );
									starsDrawn++;
								}
							}
							else
							{
								visibleToTheCamera
									= Graphics.projectNoBehind(
										star.position.x, star.position.y, star.position.z,
										MVMatrix, pmatrix,
										view, screenPosition
									);
								x = (int)screenPosition[0];
								y = (int)screenPosition[1];

								//
								// The sprite is centred on the star, so offset its rect
								// by half the width and height before testing against the view.
								//
								spriteRect.origin.set( x - starTexture.width * 0.5f, y - starTexture.height * 0.5f );
								visibleToTheCamera = view.intersectsRect( spriteRect );
								
								// Example with limit 6 (colour-size base 0): magnitude 2 gives
								// sizeVar (1 - 2/5) × 5 = 3, so frame 3; the frame is clamped to
								// 0..5.
								float sizeVar = (1.0f - ( apparentMagnitude - starMagnitudeForStarColorSize ) / 5.0f ) * 5;
								int frame = (int)sizeVar;
								if( frame < 0 ) frame = 0;
								else if( frame > 5 ) frame = 5;
							
								if( visibleToTheCamera )
								{
									workingPoint.set( x, y );

									// The texture frame index is the size frame times 7 plus the
									// star's spectral index.
									starTexture.addFrameToBatch( workingPoint, frame*7+star.GetSpectralIndex(), mfSpriteScale );

									spritesToDraw++;
								}
								
								final Label label = star.GetLabel();
								
								// Labels are queued only on the batchFirst pass, never for the
								// selected object, and only for frame 3 or above, whatever the
								// sprite's on-screen test gave. Alpha ramps as (sizeVar - 3) × 2,
								// so 3.25 gives 0.5, capped at 1.
								if( batchFirst && label != null && selectedObject != star && frame > 2 )
								{
									float alpha = ( sizeVar - 3 ) * 2;
									if( alpha > 1.0f ) alpha = 1.0f;
									
									label.alpha = alpha;
									label.x = x;
									label.y = y;
									label.nameTexture = star.GetNameTexture();
									
									LabelRenderer.Add( label );
								}
							}
						} // if bright
					} // for each star
				} // for each partition
			} // for each starCellsYCount
		} // for each starCellsXCount

		// Reset buffer position to first element
		mVertexBuffer.position(0);
		mColorBuffer.position(0);

		// Without shader support the points go through the fixed-function pipeline; texture
		// coordinates and texturing are switched off for the untextured points and switched back
		// on afterwards for later textured drawing.
		if( !Bliss.supportsShaders() )
		{
			GLES10.glDisableClientState( GLES10.GL_TEXTURE_COORD_ARRAY );
			GLES10.glDisable( GLES10.GL_TEXTURE_2D );
	
			// Pass the vertex buffer as the vertex pointer to OpenGL
			GLES10.glVertexPointer( 3, GLES10.GL_FLOAT, 0, mVertexBuffer );
			GLES10.glColorPointer( 4, GLES10.GL_FLOAT, 0, mColorBuffer );
	
			GLES10.glEnableClientState( GLES10.GL_COLOR_ARRAY );
	
			// This path uses a fixed 2 pixel size at medium density or above, not mfPointSize.
			if( StarChartBase.getContext().getResources().getDisplayMetrics().densityDpi >= DisplayMetrics.DENSITY_MEDIUM )
			{
				GLES10.glPointSize( 2 );
			}
	
			GLES10.glDrawArrays( GLES10.GL_POINTS, 0, starsDrawn );
	
			GLES10.glDisableClientState( GLES10.GL_COLOR_ARRAY );
			GLES10.glEnableClientState( GLES10.GL_TEXTURE_COORD_ARRAY );
			GLES10.glEnable( GLES10.GL_TEXTURE_2D );
		}
		else
		{
			Graphics.getMVPMatrix( mvpMatrix );

			// starsDrawn limits both paths to the vertices written this frame.
			PolygonAttributeColorShader.draw( mvpMatrix, mVertexBuffer, mColorBuffer, 0, 0, starsDrawn, mfPointSize );
		}
	} // end method updateStarsAndDrawPoints

	/**
	 * Draws the sprites queued on the texture batch by updateStarsAndDrawPoints, so it must run
	 * after that call.
	 */
	public void drawSprites()
	{
		Bliss.glColor4f( 1, 1, 1, 1 );
		starTexture.batchDraw();
	} // end method drawSprites

	/**
	 * Returns null for unknown IDs and for records skipped at load.
	 */
	public Star findFromID( final int ID )
	{
		return starDictionary.get( ID );
	} // end method findFromID

	/**
	 * Indexes the named list in load order; an out-of-range index throws as ArrayList does.
	 */
	public Star objectAtIndex( final int index )
	{
		return  namedObjectArray.get( index );
	}

	/**
	 * Linear, case-insensitive search that returns the first match, or null.
	 */
	public Star objectNamed( final String inName )
	{
		for( int t = 0; t < namedObjectArray.size(); t++ )
		{
			final Star s = namedObjectArray.get( t );

			if( s.GetName().compareToIgnoreCase( inName ) == 0 )
			{
				return s;
			}
		}

		return null;
	} // end method objectNamed

	/**
	 * Swaps the sprite texture and rebuilds each named star's own texture.
	 */
	public void remakeTextures( final Texture2D starTexture )
	{
		this.starTexture = starTexture;

		for( final Star star : namedObjectArray )
		{
			star.reCreateTexture();
		} // end for loop ( star property )
	} // end method remakeTextures

	/**
	 * Unlike objectNamed, this match is case-sensitive, and it returns null when no collection
	 * exists.
	 */
	public static Star getStar( final String name )
	{
		if( instance != null )
		{
			for( final Star s : instance.namedObjectArray )
			{
				if( s.GetName().equals( name ) )
				{
					return s;
				}
			}
		}

		return null;
	} // end method getStar

	@Override
	public SelectableObject[] GetSearchableList()
	{
		// Copies the named stars into a new array in load order.
		final SelectableObject[] list = new SelectableObject[ namedObjectArray.size() ];
		namedObjectArray.toArray( list );
		
		return	list;
	}

	@Override
	public int GetCollectionNameResID()
	{
		return	R.string.Stars;
	}
}
