/*
 * Represents one comet whose position is read from CometInterface by index on every call, so it
 * follows the core's current state. CometRenderer sets its screen position and its in-front,
 * visible and tappable flags each frame, and Draw then uses them. Draw renders the sprite and,
 * through LabelRenderer, the name. makeDataBox fills the data box lines with distances computed
 * from the same position.
 */
package com.welratec.starchart.components2;

import android.content.Context;
import android.opengl.GLES10;

import com.welratec.android.opengl.Bliss;
import com.welratec.android.opengl.CGSize;
import com.welratec.android.opengl.Vector2D;
import com.welratec.android.opengl.Vector3DDouble;
import com.welratec.starchart.Coordinates;
import com.welratec.starchart.DataDisplay;
import com.welratec.starchart.DataDisplay.LineType;
import com.welratec.starchart.DistanceUnits;
import com.welratec.starchart.Label;
import com.welratec.starchart.PlanetTypes;
import com.welratec.starchart.Planets;
import com.welratec.starchart.R;
import com.welratec.starchart.SelectableObject;
import com.welratec.starchart.StarChartBase;
import com.welratec.starchart.ui.AndroidUIManager;
import com.welratec.starchart.ui.SelectionManager;
import com.welratec.starchart.utilities.GlobalVariables;
import com.welratec.starchart.xplat.AppStateInterface;
import com.welratec.starchart.xplat.CelestialObjectInterface;
import com.welratec.starchart.xplat.CometInterface;
import com.welratec.starchart.xplat.WorldScaleInterface;

import java.text.MessageFormat;
import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

/**
 * A comet, where the core places it: a sprite with its label, and its data box.
 */
public class CometRenderable extends SelectableObject
{
	/**
	 * Index into CometInterface's comets, fixed at construction.
	 */
	private int miIndex;

	public CometRenderable(String inName, long hash, int inIndex)
	{
		super(inName, null, hash);
		miIndex = inIndex;
	}

	@Override
	public Vector3DDouble getDoublePrecisionPosition()
	{
		// A new vector is built on each call, so callers may change it in place, as makeDataBox
		// does.
		double[] fPosition = CometInterface.GetPosition(miIndex);
		return new Vector3DDouble(fPosition[0], fPosition[1], fPosition[2]);
	}

	@Override
	public void Draw()
	{
		// A point behind the camera projects to meaningless screen coordinates, so nothing is
		// drawn for it.
		if (!isInFront)
		{
			return;
		}
		// Sprite and label are flat overlays: depth testing is off, blending is additive, and the
		// projection maps units one to one onto screen pixels with y up.
		Bliss.glInvoke("glDisable", GL10.GL_DEPTH_TEST);
		Bliss.glInvoke("glBlendFunc", GL10.GL_ONE, GL10.GL_ONE);
		Bliss.glMatrixMode(GL10.GL_PROJECTION);
		Bliss.glLoadIdentity();
		Bliss.glOrtho(0.0f, GlobalVariables.view.size.width, 0.0f, GlobalVariables.view.size.height, -1.0f, 1.0f);
		Bliss.glMatrixMode(GL10.GL_MODELVIEW);
		Bliss.glLoadIdentity();
		GLES10.glEnable(GL10.GL_TEXTURE_2D);

		// modify opacity based on sky gradient visibility
		float suggestedLabelOpacity = CelestialObjectInterface.GetSuggestedLabelOpacity(getHash());
		if (IsVisible())
		{
			// With additive blending, scaling the colour by the opacity fades the sprite toward
			// nothing rather than making it see-through.
			Bliss.glColor4f(suggestedLabelOpacity, suggestedLabelOpacity, suggestedLabelOpacity, 1.0f);
			GlobalVariables.starSpritePage.drawFrameCentredAtPoint(GetScreenPosition(), 41);
		}
		// The label is skipped when its opacity is zero, when this comet is the selected item, and
		// while the location menu is open.
		if (suggestedLabelOpacity > 0.0f && !equals(SelectionManager.GetInstance().GetSelectedItem())
				&& AppStateInterface.GetAppState() != AppStateInterface.AppState.Location_Menu)
		{
			Label label = GetLabel();
			label.alpha = suggestedLabelOpacity;
			label.nameTexture = GetNameTexture();
			// The label's fields are written on every draw because the screen position changes
			// each frame.
			label.x = screenPosition.x;
			label.y = screenPosition.y;
			LabelRenderer.RenderLabel(label);
		}
	}

	@Override
	public void updateRaDec(double mstMinutesNow)
	{
		Vector3DDouble position = getDoublePrecisionPosition();
		ra = Coordinates.RaFromVector3DDouble(position);
		dec = Coordinates.DecFromVector3DDouble(position);
	}

	@Override
	public CGSize makeDataBox(ArrayList<DataDisplay> displayData, Context context, boolean isParsecs, boolean isMiles, boolean displayAUasKMorMiles)
	{
		// Refreshes ra and dec from the current position before the box is built.
		updateRaDec(0);
		int lineHeight = (int) -AndroidUIManager.getActualFontSize(8);

		displayData.add(new DataDisplay(GetName(), new Vector2D(0.0f, -AndroidUIManager.getActualFontSize(10)), spxTypeface));
		// Index 0 is this title only if the list arrives empty, so the caller must pass an empty
		// list.
		displayData.get(0).lineType = LineType.TITLE;
		// Offsets are multiples of a negative line height, so lines run downward; multiple 1 is
		// not used, which leaves space under the larger title.
		displayData.add(new DataDisplay(context.getString(PlanetTypes.Comet.typeStringId), new Vector2D(0.0f, 2 * lineHeight), spxTypeface));

		// distances from the Earth (the core's centre) and from the Sun
		DistanceUnits units = !displayAUasKMorMiles ? DistanceUnits.AU : (isMiles ? DistanceUnits.Miles : DistanceUnits.KM);
		double worldScale = WorldScaleInterface.GetWorldScale();
		Vector3DDouble position = getDoublePrecisionPosition();
		// The core's centre is the Earth, so the position's length is the distance from the Earth;
		// dividing by the world scale gives AU, which distanceFormatted converts to the chosen
		// unit.
		float fromEarth = (float) (position.length() / worldScale);
		// Subtracting in place turns the same vector into the offset from the Sun to the comet.
		position.subtract(Planets.getPlanetByEnum(Names.Sun).getDoublePrecisionPosition());
		float fromSun = (float) (position.length() / worldScale);
		displayData.add(new DataDisplay(context.getString(R.string.Distance_), null, new Vector2D(0.0f, 3 * lineHeight), spxTypeface));
		displayData.add(new DataDisplay("  " + context.getString(R.string.From_Earth), distanceFormatted(fromEarth, DistanceUnits.AU, units, context), new Vector2D(0.0f, 4 * lineHeight), spxTypeface));
		displayData.add(new DataDisplay("  " + context.getString(R.string.From_Sun), distanceFormatted(fromSun, DistanceUnits.AU, units, context), new Vector2D(0.0f, 5 * lineHeight), spxTypeface));

		// Azimuth and altitude carry no value here; only their line types mark them.
		DataDisplay dataDisplay = new DataDisplay(context.getString(R.string.Azimuth), null, new Vector2D(0.0f, 6 * lineHeight), spxTypeface);
		dataDisplay.lineType = LineType.AZIMUTH;
		displayData.add(dataDisplay);
		dataDisplay = new DataDisplay(context.getString(R.string.Altitude), null, new Vector2D(0.0f, 7 * lineHeight), spxTypeface);
		dataDisplay.lineType = LineType.ALTITUDE;
		displayData.add(dataDisplay);

		// The height passed is negative, one line height per entry: eight entries at a line height
		// of -16 give -128.
		return determineDataBoxSize(displayData, displayData.size() * lineHeight);
	}

	@Override
	public int getIconResId()
	{
		return R.raw.satellite_search;
	}

	@Override
	public String GetLocalisedAppIndexingTitle()
	{
		return GetLocalisedAppIndexingTitle(GetName());
	}

	@Override
	public String GetLocalisedAppIndexingDescription()
	{
		return GetLocalisedAppIndexingDescription(GetName());
	}

	public static String GetLocalisedAppIndexingTitle(String aName)
	{
		return MessageFormat.format(StarChartBase.getContext().getString(R.string.AppIndexing_Title_Comets), aName);
	}

	public static String GetLocalisedAppIndexingDescription(String aName)
	{
		return MessageFormat.format(StarChartBase.getContext().getString(R.string.AppIndexing_Description_Comets), aName);
	}
}
