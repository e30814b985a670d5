/*
 * The base for sky objects the user can pick. It holds the name, an optional label, a name texture
 * made on first use, the object's sky and screen positions, and visibility flags. It also formats
 * distances for the data boxes that subclasses build in makeDataBox. Each object registers itself
 * in its constructor in a static map keyed by its hash, so GetObjectFromHash can find it. A later
 * object with the same hash replaces the earlier entry. The static typeface and context are what
 * name textures are drawn with.
 */
package com.welratec.starchart;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;

import com.welratec.android.opengl.CGPoint;
import com.welratec.android.opengl.CGSize;
import com.welratec.android.opengl.Texture2D;
import com.welratec.android.opengl.Vector3D;
import com.welratec.android.opengl.Vector3DDouble;
import com.welratec.starchart.ui.AndroidUIManager;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * A sky object that can be selected: its name and label, its place in the sky and on the screen,
 * and its data box. Every object is registered under its hash, which the core uses to name it.
 */
public abstract class SelectableObject implements SearchableObject
{
	/**
	 * Every access to this map synchronizes on the map itself.
	 */
	private static final HashMap<Long, SelectableObject> smxObjects = new HashMap<Long, SelectableObject>();

	protected static Typeface spxTypeface;
	protected static Context spxContext;

	private String msName;
	private String msSubName;
	private Label mpxLabel;
	private Texture2D mpxNameTexture;

	protected long mlHash;
	public Vector3D position = new Vector3D();
	public CGPoint screenPosition = new CGPoint(0, 0);
	public boolean visible;
	public boolean isInFront;
	protected double ra;
	protected float dec;
	protected boolean hasThumbnail;
	protected boolean hasDataImage;
	protected boolean mbIsTappable = true;
	protected Texture2D thumbnail;
	public Texture2D dataImage;
	public Texture2D secondDataImage;
	double lifeTimeStart, lifeTimeEnd;

	public SelectableObject(String name, String subName, long hash)
	{
		msName = name;
		msSubName = subName;
		mlHash = hash;
		// Objects without a name get no Label, so GetLabel returns null for them.
		if (name != null)
		{
			mpxLabel = new Label();
		}
		synchronized (smxObjects)
		{
			smxObjects.put(hash, this);
		}
	}

	public static void SetTypeface(Typeface typeface)
	{
		spxTypeface = typeface;
	}

	public static void SetContext(Context context)
	{
		spxContext = context;
	}

	/** The object registered under the hash; null for 0 or an unknown hash. */
	public static SelectableObject GetObjectFromHash(long hash)
	{
		synchronized (smxObjects)
		{
			return smxObjects.get(hash);
		}
	}

	/** Makes every name texture again (after the text size changed). */
	public static void ReloadAllNameTextures()
	{
		ArrayList<SelectableObject> objects;
		synchronized (smxObjects)
		{
			// The values are copied while the lock is held, so textures are made without holding
			// it.
			objects = new ArrayList<SelectableObject>(smxObjects.values());
		}
		for (SelectableObject object : objects)
		{
			// Only textures that already exist are remade. The rest are made by GetNameTexture
			// when first needed, at the current size.
			if (object.mpxNameTexture != null)
			{
				object.MakeNameTexture();
			}
		}
	}

	/** The size of a data box of these lines: the widest line, and as high as the lines go down (y). */
	protected static CGSize determineDataBoxSize(ArrayList<DataDisplay> lines, int y)
	{
		float width = 0;
		for (DataDisplay line : lines)
		{
			width = Math.max(width, line.width);
		}
		// y is the running vertical position, counted down from 0, so -y is the height: lines that
		// end at y = -60 give a height of 60.
		return new CGSize(width, -y);
	}

	@Override
	public boolean isSelectableObject()
	{
		return true;
	}

	public String GetName()
	{
		return msName;
	}

	public String GetSubName()
	{
		return msSubName;
	}

	public void SetSubName(String subName)
	{
		msSubName = subName;
	}

	public Label GetLabel()
	{
		return mpxLabel;
	}

	public Texture2D GetNameTexture()
	{
		if (mpxNameTexture == null)
		{
			MakeNameTexture();
		}
		return mpxNameTexture;
	}

	protected void MakeNameTexture()
	{
		Paint paint = new Paint();
		paint.setTypeface(spxTypeface);
		// The base size is 8, or a subclass's GetLabelFontSize, converted by AndroidUIManager for
		// the screen.
		paint.setTextSize(AndroidUIManager.getActualFontSize(GetLabelFontSize()));
		paint.setAntiAlias(true);
		paint.setARGB(255, 255, 255, 255);
		SetNameTexture(new Texture2D(GetName(), paint));
	}

	protected void SetNameTexture(Texture2D texture)
	{
		mpxNameTexture = texture;
	}

	protected int GetLabelFontSize()
	{
		return 8;
	}

	public void reCreateTexture()
	{
		MakeNameTexture();
	}

	public long getHash()
	{
		return mlHash;
	}

	public double getRa()
	{
		return ra;
	}

	public double getDec()
	{
		return dec;
	}

	public void updateRaDec(double mst)
	{
	}

	public Vector3DDouble getDoublePrecisionPosition()
	{
		return new Vector3DDouble(position);
	}

	public boolean IsVisible()
	{
		return visible;
	}

	public void SetVisible(boolean visible)
	{
		this.visible = visible;
	}

	public void SetInFront(boolean inFront)
	{
		isInFront = inFront;
	}

	public CGPoint GetScreenPosition()
	{
		return screenPosition;
	}

	public void SetScreenPosition(CGPoint point)
	{
		screenPosition = point;
	}

	public boolean IsTappable()
	{
		return mbIsTappable;
	}

	public void SetTappable(boolean tappable)
	{
		mbIsTappable = tappable;
	}

	public void Draw()
	{
	}

	public abstract CGSize makeDataBox(ArrayList<DataDisplay> dataLines, Context context, boolean displayAsParsecs,
			boolean displayKMAsMiles, boolean displayAUasKMorMiles);

	/** A distance in the units asked for, with their abbreviation. */
	protected String distanceFormatted(float value, DistanceUnits from, DistanceUnits to, Context context)
	{
		// Converts through kilometres: multiply by km per source unit, then divide by km per
		// target unit. Example: 1 parsec to light years is 3.0857e13 / 9.4607e12, about 3.2616,
		// which formats as "3.26 ly".
		double converted = value * KilometresIn(from) / KilometresIn(to);
		return new DecimalFormat("#,##0.##").format(converted) + " " + Abbreviation(to);
	}

	private static double KilometresIn(DistanceUnits units)
	{
		switch (units)
		{
			case LY:
				return 9.4607304725808e12;
			case Parsec:
				return 3.0856775814914e13;
			case AU:
				return 1.49597870691e8;
			case Miles:
				return 1.609344;
			// Any unit not listed counts as 1 km per unit.
			default:
				return 1.0;
		}
	}

	private static String Abbreviation(DistanceUnits units)
	{
		switch (units)
		{
			case LY:
				return "ly";
			case Parsec:
				return "pc";
			case AU:
				return "AU";
			case Miles:
				return "mi";
			// Units not listed are labelled km, which matches the factor of 1 above.
			default:
				return "km";
		}
	}

	protected void setLifeTime(double start, double end)
	{
		lifeTimeStart = start;
		lifeTimeEnd = end;
	}

	public boolean isActiveAtJD(double julianDate)
	{
		return true;
	}

	public boolean IsActive()
	{
		return true;
	}

	public abstract int getIconResId();

	/** The field of view (degrees) that shows this object well. */
	public float GetFOVSize()
	{
		return 20.0f;
	}

	public boolean CanBeAppIndexed()
	{
		return true;
	}

	public abstract String GetLocalisedAppIndexingTitle();

	public abstract String GetLocalisedAppIndexingDescription();

	public String GetURLPath()
	{
		return GetName();
	}

	public void OnPrimaryImageTapped()
	{
	}

	public void OnSecondaryImageTapped()
	{
	}
}
