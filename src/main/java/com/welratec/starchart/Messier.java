/*
 * Models one Messier deep-sky object for the star chart. The constructors store its catalogue
 * data, turn RA/Dec into a 3D position and build a four-vertex textured quad sized from the
 * object's diameter and distance. Update turns the angular diameter into an on-screen pixel size
 * for the current field of view. draw renders the quad rotated to the object's sky position, using
 * either its own texture or a cell of a shared atlas page. makeDataBox fills the info-panel lines.
 * Preferences.lowMemory is read during construction, texture loading, drawing and data-box sizing,
 * and it decides which texture set is used.
 */
package com.welratec.starchart;

import android.content.Context;
import android.opengl.GLES10;

import com.welratec.android.opengl.Bliss;
import com.welratec.android.opengl.CGRect;
import com.welratec.android.opengl.CGSize;
import com.welratec.android.opengl.Graphics;
import com.welratec.android.opengl.Texture2D;
import com.welratec.android.opengl.TextureCoord;
import com.welratec.android.opengl.Vector2D;
import com.welratec.android.opengl.Vector3D;
import com.welratec.android.opengl.shaders.TextureShader;
import com.welratec.starchart.localisation.Localisation;
import com.welratec.starchart.ui.AndroidUIManager;
import com.welratec.starchart.xplat.StringToHashInterface;

import java.nio.Buffer;
import java.nio.FloatBuffer;
import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.util.ArrayList;

public class Messier extends SelectableObject {

	/**
	 * Each constant carries a string resource id, which makeDataBox shows as the object's type
	 * line.
	 */
	public static enum MessierType {
		ASTERISM(R.string.Asterism),
		BARRED_SPIRAL_GALAXY(R.string.Barred_Spiral_Galaxy),
		CLUSTER_HII_REGION(R.string.Cluster___HII_Region),
		CLUSTER_NEBULA(R.string.Cluster___Nebula),
		DIFFUSE_NEBULA(R.string.Diffuse_Nebula),
		DOUBLE_STAR(R.string.Double_Star),
		DWARF_ELLIPTICAL_GALAXY(R.string.Dwarf_Elliptical_Galaxy),
		ELLIPTICAL_GALAXY(R.string.Elliptical_Galaxy),
		GLOBULAR_CLUSTER(R.string.Globular_Cluster),
		HII_REGION(R.string.HII_Region),
		LENTICULAR_GALAXY(R.string.Lenticular_Galaxy),
		MILKYWAY_STAR_CLOUD(R.string.Milkyway_Star_Cloud),
		OPEN_CLUSTER(R.string.Open_Cluster),
		PLANETARY_NEBULA(R.string.Planetary_Nebula),
		SPIRAL_GALAXY(R.string.Spiral_Galaxy),
		SUPERNOVA_REMNANT(R.string.Supernova_Remnant);

		public final int resId;

		private MessierType(int resId) {
			this.resId = resId;
		}
	}

	private static final boolean MESSIER_EDITING = false;
	
	/**
	 * One quad is drawn as a four-vertex triangle strip.
	 */
	private static final int kiMessierVertexCount = 4;

	/**
	 * Holds umin, umax, vmin and vmax of this object's cell in the atlas page, in that order.
	 */
	private float[] lowResTextureCoords;
	Vector2D[] rect;
	private FloatBuffer textureVertices;
	private FloatBuffer textureUVs;
	private Texture2D texture;
	
	/**
	 * Atlas-cell UVs for the four quad corners, used instead of textureUVs when lowMemory is set.
	 */
	private FloatBuffer lowResTextureUVs;
	private Texture2D messierPage;
	public int index;
	private int ngc;
	private float appMag;
	private float diameter;
	private float distance;
	private float angularDiameter;
	private float pixelSize;
	private int resId;
	private float screenBrightness;
	private float lfRa;
	private float lfDec;
	private MessierType messierType;
	/**
	 * Shared by every instance as scratch space and overwritten on each shader draw call.
	 */
	private static float[] mvpMatrix = new float[16];
	/**
	 * Its x is added to RA degrees and its y to Dec degrees, both for drawing and for
	 * getRa/getDec.
	 */
	private Vector2D positionAdjustment;
	private float scaleAdjustment;
	private float imageRotation;
	
	/**
	 * Builds the object with no image adjustment: zero offset, scale 1 and rotation 0.
	 */
	public Messier(int _messierIndex, int _ngc, Coordinates.CoordHMS _ra, Coordinates.CoordDegreesMS _dec, float _diameter, float _lightYears, float _apparentMagnitude, MessierType _messierType, int _resId, Texture2D _messierPage) {
		super("M" + _messierIndex, Messier.GetLocalisedName(_messierIndex), StringToHashInterface.GenerateMessierHash("M" + _messierIndex));
		this.lowResTextureCoords = new float[4];
		this.angularDiameter = 0;
		this.imageRotation = 0f;
		
		commonInit(_messierIndex, 
				   _ngc, 
				   _ra, 
				   _dec, 
				   _diameter, 
				   _lightYears, 
				   _apparentMagnitude, 
				   _messierType, 
				   _resId, 
				   _messierPage, 
				   new Vector2D(), 
				   1.0f);
	}
	
	// Constructor with position, scale and rotation adjustments for the image.
	public Messier(int _messierIndex, int _ngc, Coordinates.CoordHMS _ra, Coordinates.CoordDegreesMS _dec, float _diameter, float _lightYears, float _apparentMagnitude, MessierType _messierType, Vector2D _positionAdjustment, float _scaleAdjustment, float _rotation, int _resId, Texture2D _messierPage) {
		super("M" + _messierIndex, Messier.GetLocalisedName(_messierIndex), StringToHashInterface.GenerateMessierHash("M" + _messierIndex));
		this.lowResTextureCoords = new float[4];
		this.angularDiameter = 0;
		// Set before commonInit; draw applies it as a spin about the quad's x axis.
		this.imageRotation = _rotation;

		commonInit(_messierIndex, 
				   _ngc, 
				   _ra, 
				   _dec, 
				   _diameter, 
				   _lightYears, 
				   _apparentMagnitude, 
				   _messierType, 
				   _resId, 
				   _messierPage, 
				   _positionAdjustment, 
				   _scaleAdjustment);
	}
	
	// Returns the localized name of the Messier object with the given index.
	private static String GetLocalisedName(int _messierIndex) {
		Context context = StarChartBase.getContext();
		// Looks up the key "MName" plus the index, for example "MName31" for index 31.
		return Localisation.GetString(context, "MName" + _messierIndex);
	}

	@Override
	protected int GetLabelFontSize() {
		return 8;
	}
	
	/**
	 * The constructors must allocate lowResTextureCoords before calling this, because createMesh
	 * writes the atlas bounds into that array.
	 */
	private void commonInit(int _messierIndex, int _ngc, Coordinates.CoordHMS _ra, Coordinates.CoordDegreesMS _dec, float _diameter, float _lightYears, float _apparentMagnitude, MessierType _messierType, int _resId, Texture2D _messierPage, Vector2D _positionAdjustment, float _scaleAdjustment) {
		index = _messierIndex;
		hasThumbnail = true;
		positionAdjustment = _positionAdjustment;
		scaleAdjustment = _scaleAdjustment;
		
		// In low-memory mode the id is forced to -1, so resId keeps its default of 0 and
		// loadTexture never loads a per-object image.
		if (Preferences.lowMemory) {
			_resId = -1;
		}
		
		ngc = _ngc;
		distance = _lightYears;
		diameter = _diameter;
		appMag = _apparentMagnitude;
		messierType = _messierType;

		// Negative ids are ignored, and getIconResId then returns 0.
		if (_resId > -1)
			resId = _resId;
			
		messierPage = _messierPage;
		
		// Converts RA from hours to degrees at 15 degrees per hour; for example, 5.5 h becomes
		// 82.5°.
		ra = _ra.toDecimal() * 15.0f;
		dec = _dec.toDecimal();
		
		// The object sits at a radius equal to its distance in light years, along the adjusted
		// RA/Dec direction.
		position = makeVertex3DFromSpherical((float) this.ra + this.positionAdjustment.x,
										     (float) this.dec + this.positionAdjustment.y,
										     _lightYears);
		
		hasDataImage = true;
		rect = new Vector2D[4];
		for(int k = 0; k < 4; k++)
			rect[k] = new Vector2D();

		screenBrightness = 0.0f;
		// Needs diameter, distance, index and scaleAdjustment, which are all assigned above.
		createMesh();
		
		// The true angular diameter is 2·asin(d/2D) in degrees. With diameter 1 and distance 100,
		// this gives 2·asin(0.005) ≈ 0.01 rad ≈ 0.573°.
		angularDiameter = (float) (2.0f * Math.asin( 0.5 * _diameter / _lightYears));
		angularDiameter = (float) Math.toDegrees(angularDiameter);
		// Negated so draw can rotate the quad, which is built around RA 0 and Dec 0, onto the
		// object's adjusted position.
		lfRa = -((float) ra + this.positionAdjustment.x);
		lfDec = -((float) dec + this.positionAdjustment.y);
	}
	
	private void createMesh() {
		loadTexture();
		
		// objSize is the angular size in degrees, 2·atan(d/2D). It is then used as the
		// half-extent, so the quad's side is 2 × objSize × scaleAdjustment.
		float objSize = (float) Math.toDegrees(2.0 * Math.atan(0.5 * diameter / distance));
		float halfObjSize = objSize * this.scaleAdjustment;
		float x1 = -halfObjSize;
		float y1 = -halfObjSize;
		float x2 = halfObjSize;
		float y2 = halfObjSize;
		// The atlas is a grid of 16 columns by 8 rows, and index is 1-based. For M31: (30 % 16) =
		// 14 gives umin 0.875 and umax 0.9375, and 30 / 16 = 1 gives vmin 0.125 and vmax 0.25.
		float umin = ((index - 1) % 16) * (1.0f / 16.0f);
		float umax = umin + (1.0f / 16.0f);
		float vmin = ((index - 1) / 16) * (1.0f / 8.0f);
		float vmax = vmin + (1.0f / 8.0f);
		
		Vector3D[] texturePoints = new Vector3D[kiMessierVertexCount];
		TextureCoord[] textureCoordinates = new TextureCoord[kiMessierVertexCount];
		TextureCoord[] lowResTextureCoords = new TextureCoord[kiMessierVertexCount];

		// The corners run in strip order (x1,y2), (x1,y1), (x2,y2), (x2,y1) on the unit sphere.
		// The S coordinate runs from its maximum at x1 to 0 at x2, and T runs from 0 at y2 to its
		// maximum at y1.
		texturePoints[0] = makeVertex3DFromSpherical(x1, y2, 1);
		if (!Preferences.lowMemory)
			textureCoordinates[0] = new TextureCoord(texture._maxS, 0);
		
		// The atlas coordinates follow the same orientation as the full-texture coordinates.
		lowResTextureCoords[0] = new TextureCoord(umax, vmin);
		
		texturePoints[1] = makeVertex3DFromSpherical(x1, y1, 1);
		if (!Preferences.lowMemory)
			textureCoordinates[1] = new TextureCoord(texture._maxS, texture._maxT);
		
		lowResTextureCoords[1] = new TextureCoord(umax, vmax);
		
		texturePoints[2] = makeVertex3DFromSpherical(x2, y2, 1);
		if (!Preferences.lowMemory)
			textureCoordinates[2] = new TextureCoord(0, 0);
		
		lowResTextureCoords[2] = new TextureCoord(umin, vmin);
		
		texturePoints[3] = makeVertex3DFromSpherical(x2, y1, 1);
		if (!Preferences.lowMemory)
			textureCoordinates[3] = new TextureCoord(0, texture._maxT);
		
		lowResTextureCoords[3] = new TextureCoord(umin, vmax);		
		
		textureVertices = Vector3D.arrayToFloatBuffer(texturePoints);
		textureUVs = TextureCoord.toFloatBuffer(textureCoordinates);
		// Keeps the raw bounds for getTextureUVs, separately from the buffered per-vertex form.
		this.lowResTextureCoords[0] = umin;
		this.lowResTextureCoords[1] = umax;
		this.lowResTextureCoords[2] = vmin;
		this.lowResTextureCoords[3] = vmax;
		this.lowResTextureUVs = TextureCoord.toFloatBuffer(lowResTextureCoords);
	}
	
	/**
	 * The negated RA becomes an azimuth, and a = 90 − dec is the angle from +y. RA 0, Dec 0 maps
	 * to (−R, 0, 0), and Dec 90 maps to (0, R, 0).
	 */
	private static Vector3D makeVertex3DFromSpherical(float ra, float dec, float R) {
		float az = -ra;
		float a = 180-(90+dec);
		
		Vector3D next = new Vector3D();
		next.x = 	(float) (R * -Math.cos(Math.toRadians(az))*Math.sin(Math.toRadians(a)));
		next.y = 	(float) (R * Math.cos(Math.toRadians(a)));
		next.z = 	(float) (R * Math.sin(Math.toRadians(az))*Math.sin(Math.toRadians(a)));
		
		return next;
	}
	
	private void loadTexture() {

		// Loads both textures when either one is missing and low-memory mode is off. They are two
		// separate Texture2D objects made from the same resource id.
		if ((texture == null || thumbnail == null) && Preferences.lowMemory == false) {
				texture = new Texture2D(resId);
				thumbnail = new Texture2D(resId);
		}
	}
		
	public void Update(int _viewPortSize, float _fovSize) {
		// pixelSize = angularDiameter × viewport / fov × scale. For example, 0.573° × 1000 px /
		// 60° ≈ 9.55 px at scale 1.
		pixelSize = angularDiameter * _viewPortSize / _fovSize;
		pixelSize *= scaleAdjustment;
	}
	

	public void draw(Texture2D DataBoxTexture, float brightnessAdjustment, CGRect DataBoxRect, float _currentRenderSightingDepth, float fAlpha) {
		// Always full white, so only fAlpha changes the tint.
		screenBrightness = 1.0f;
		Bliss.glColor4f(screenBrightness, screenBrightness, screenBrightness, fAlpha);

		// Chooses between the atlas page with atlas UVs and the per-object texture with full UVs.
		boolean lowRes = Preferences.lowMemory;
		
		if (!Preferences.lowMemory) {
			texture.bind();
	
			((Buffer) textureUVs).position(0);
			// Only the fixed-function path needs a client texcoord pointer, because the shader
			// path passes the UVs to TextureShader.draw directly.
			if (!Bliss.supportsShaders()) {
				GLES10.glTexCoordPointer(2, GLES10.GL_FLOAT, 0, textureUVs);
			}
		}
		
		Bliss.glPushMatrix();

			// The vertices get these rotations in reverse order. The image rotation first spins
			// the quad about the x axis, where it sits; Dec then tilts it and RA swings it around.
			Bliss.glRotate(lfRa, 0, 1, 0);
			Bliss.glRotate(lfDec, 0, 0, 1);
			Bliss.glRotate(imageRotation, 1, 0, 0);

			((Buffer) textureVertices).position(0);

			if (Bliss.supportsShaders())
			{
			   	// Read after the rotations so that the matrix includes them.
			   	Graphics.getMVPMatrix(mvpMatrix);
				TextureShader.draw(lowRes ?  messierPage.getTextureID() : texture.getTextureID(), mvpMatrix, textureVertices, lowRes ?  lowResTextureUVs : textureUVs, GLES10.GL_TRIANGLE_STRIP, 0, kiMessierVertexCount);
			}
			else
			{
				GLES10.glVertexPointer(3, GLES10.GL_FLOAT, 0, textureVertices);
				GLES10.glDrawArrays(GLES10.GL_TRIANGLE_STRIP, 0, 4);
			}			
		
		// Restores the matrix pushed above, so later objects are not rotated.
		Bliss.glPopMatrix();
	}

	@Override
	public CGSize makeDataBox(ArrayList<DataDisplay> lineArray, Context _context, boolean _prefParsecs, boolean _prefMiles, boolean _prefAuIsKm) {
		// Reloads the textures if needed, so texture.width can be read at the end.
		loadTexture();
		
		DistanceUnits unitsDirectionFrom;
		if (_prefParsecs)
			unitsDirectionFrom = DistanceUnits.Parsec;
		else
			unitsDirectionFrom = DistanceUnits.LY;
		
		String tempString;
				
		int lineHeight = (int) -(AndroidUIManager.getActualFontSize(22));
		int vertOffsetCursor = lineHeight;
		
		Vector2D pos = new Vector2D(0, -(AndroidUIManager.getActualFontSize(10)));

		if (GetSubName() != null && !GetSubName().trim().equalsIgnoreCase(""))
			lineArray.add(new DataDisplay(GetSubName(), pos, spxTypeface));
		else
			lineArray.add(new DataDisplay(GetName(), pos, spxTypeface));
		
		// Assumes lineArray was empty on entry; otherwise index 0 is an earlier caller's line.
		lineArray.get(0).lineType = DataDisplay.LineType.TITLE;
		
		vertOffsetCursor += lineHeight;
		pos = new Vector2D(0, vertOffsetCursor);
		lineArray.add(new DataDisplay(_context.getString(messierType.resId), pos, spxTypeface));

		// When a sub-name is the title, the catalogue number is listed on its own row, for example
		// "Messier 31".
		if (GetSubName() != null && !GetSubName().trim().equals("")) {
			vertOffsetCursor += lineHeight;
			pos = new Vector2D(0, vertOffsetCursor);			
			lineArray.add(new DataDisplay("Messier", String.valueOf(index), pos, spxTypeface));
		}
		
		// An ngc of -1 means there is no NGC number, so the row is left out.
		if (ngc != -1) {
			vertOffsetCursor += lineHeight;
			pos = new Vector2D(0, vertOffsetCursor);			
			lineArray.add(new DataDisplay("NGC", String.valueOf(ngc), pos, spxTypeface));
		}

		// Distance and diameter are both stored in light years, and they are converted to parsecs
		// when that preference is set.
		tempString = super.distanceFormatted(distance, DistanceUnits.LY, unitsDirectionFrom, _context);
		vertOffsetCursor += lineHeight;
		pos = new Vector2D(0, vertOffsetCursor);
		lineArray.add(new DataDisplay(_context.getString(R.string.Distance), tempString, pos, spxTypeface));

		tempString = super.distanceFormatted(diameter, DistanceUnits.LY, unitsDirectionFrom, _context);
		vertOffsetCursor += lineHeight;
		pos = new Vector2D(0, vertOffsetCursor);
		lineArray.add(new DataDisplay(_context.getString(R.string.Diameter), tempString, pos, spxTypeface));
		
		DecimalFormat df = new DecimalFormat("0.00");
		tempString = df.format(appMag);
		vertOffsetCursor += lineHeight;
		pos = new Vector2D(0, vertOffsetCursor);
		lineArray.add(new DataDisplay(_context.getString(R.string.Apparent_Magnitude), tempString, pos, spxTypeface));
		
		// Shows the raw RA and Dec, without positionAdjustment, unlike getRa and getDec.
		tempString = Coordinates.degreesDecimalToHMS(ra);
		vertOffsetCursor += lineHeight;
		pos = new Vector2D(0, vertOffsetCursor);
		lineArray.add(new DataDisplay(_context.getString(R.string.Right_Ascension), tempString, pos, spxTypeface));
		
		tempString = Coordinates.degreesDecimalToD_arcM_arcS(dec);
		vertOffsetCursor += lineHeight;
		pos = new Vector2D(0, vertOffsetCursor);
		lineArray.add(new DataDisplay(_context.getString(R.string.Declination), tempString, pos, spxTypeface));
		
		vertOffsetCursor += lineHeight;
		pos = new Vector2D(0, vertOffsetCursor);
		DataDisplay dataItem = new DataDisplay(_context.getString(R.string.Azimuth), null, pos, spxTypeface);
		dataItem.lineType = DataDisplay.LineType.AZIMUTH;
		lineArray.add(dataItem);
		
		vertOffsetCursor += lineHeight;
		pos = new Vector2D(0, vertOffsetCursor);
		dataItem = new DataDisplay(_context.getString(R.string.Altitude), null, pos, spxTypeface);
		dataItem.lineType = DataDisplay.LineType.ALTITUDE;
		lineArray.add(dataItem);
		
		// Recomputed from the row count; for example, 10 rows give 10 × lineHeight.
		vertOffsetCursor = lineHeight * lineArray.size();
		CGSize returnSize = SelectableObject.determineDataBoxSize(lineArray, vertOffsetCursor);
		
		// Widens the box to the image width when textures are loaded.
		if (Preferences.lowMemory == false && returnSize.width < texture.width)
			returnSize.width = texture.width;
		
		return returnSize;
	}

	public void editMessier(Vector2D _positionAdjustment, float _scaleAdjustment, boolean _rotateMode) {
	}

	@Override
	public double getRa() {
		// Includes the offset, so the reported position matches where the image is drawn.
		return this.ra + this.positionAdjustment.x;
	}
	
	@Override
	public double getDec() {
		return this.dec + this.positionAdjustment.y;
	}
	
	public float getDiameter() {
		return diameter;
	}

	public float getScreenBrightness() {
		return screenBrightness;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public boolean hasThumbnail() {
		return this.hasThumbnail;
	}
	
	public Vector2D getPositionAdjustment() {
		return positionAdjustment;
	}
	
	public float getScaleAdjustment() {
		return scaleAdjustment;
	}
	
	public float getImageRotation() {
		return imageRotation;
	}
	
	public Texture2D getThumbnail() {
		// Hides the thumbnail in low-memory mode even if one exists.
		return Preferences.lowMemory ? null : thumbnail;
	}
	
	public Texture2D getTexturePage() {
		return messierPage;
	}
	
	public float[] getTextureUVs() {
		// Returns the field array itself, so a caller writing to it changes this object's atlas
		// bounds.
		return this.lowResTextureCoords;
	}

	public FloatBuffer getTextureVerts() {
		return this.textureVertices;
	}
	
	public float getPixelSize() {
		return pixelSize;
	}
	
	
	
	@Override
	public boolean equals(Object _object) {
		
		boolean lbRetVal = false;
		
		if (_object != null) {
			if (this == _object) {
				lbRetVal = true;
			} 
			else if (_object instanceof Messier) {
				Messier loOtherMessier = (Messier) _object;

				lbRetVal = this.GetName().equals(loOtherMessier.GetName());
			}
		}
		
		return lbRetVal;
	}

	@Override
	public int getIconResId() {
		return resId;
	}

	@Override
	public float GetFOVSize() {
		
		// Frames the object at twice its scaled angular size.
		return 2 * getAngularSize();
	}

	public float getAngularSize() {
		// Uses 2·atan(d/2D), scaled by scaleAdjustment. This differs slightly from the asin-based
		// angularDiameter that Update uses.
		float lfAngularSizeDegrees = (float) (Math.toDegrees(2.0 * Math.atan(0.5 * diameter / distance)) * this.scaleAdjustment);
		return lfAngularSizeDegrees;
	}
	
	@Override
	public String GetLocalisedAppIndexingTitle()
	{
		String lsLocalisedName = GetLocalisedName(this.index);
		String lsName = "";
		// Falls back to GetName when there is no localised name or it is empty. The result fills
		// the {0} placeholder of the title pattern.
		if(lsLocalisedName != null && !lsLocalisedName.equalsIgnoreCase("")) {
			lsName = lsLocalisedName;
		}
		else {
			lsName = this.GetName();
		}
		
		String lsTitle = this.spxContext.getString(R.string.AppIndexing_Title_MessierObjects);
		lsTitle = MessageFormat.format(lsTitle, lsName);
		
		return lsTitle;
	}
	
	@Override
	public String GetLocalisedAppIndexingDescription() {
		String lsDescription = this.spxContext.getString(R.string.AppIndexing_Description_MessierObjects);
		// Uses GetName rather than the localised name.
		lsDescription = MessageFormat.format(lsDescription, this.GetName());
		return lsDescription;
	}
}
