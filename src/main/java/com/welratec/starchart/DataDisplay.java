/*
 * Renders a heading and a data string as text textures, placed against a caller-supplied anchor
 * point by a stored offset. The constructors draw each string once with an Android Paint at scaled
 * font sizes and record the combined width and height. Each draw method puts the heading at anchor
 * plus offset and the value to its right. draw rotates this layout as a unit; drawLiveData and
 * drawLiveDistanceData draw a changing number through CustomText instead of the stored data
 * texture; drawWithOffset moves a long value under the heading.
 */
package com.welratec.starchart;

import android.graphics.Paint;
import android.graphics.Typeface;

import com.welratec.android.opengl.Bliss;
import com.welratec.android.opengl.CGPoint;
import com.welratec.android.opengl.CustomText;
import com.welratec.android.opengl.Texture2D;
import com.welratec.android.opengl.Vector2D;
import com.welratec.starchart.ui.AndroidUIManager;
import com.welratec.starchart.utilities.ScreenDensity;
import com.welratec.starchart.xplat.AppDataNativeInterface;

public class DataDisplay
{
    public final static int TITLE_FONTSIZE = 12;
    public final static int HEADING_FONT_SIZE = 8;
    public final static int DATA_FONT_SIZE = 8;

    public int width;
    public int height;

    Texture2D heading;
    Texture2D data;

    public static enum LineType { TITLE, STATIC_DATA, ALTITUDE, AZIMUTH, DISTANCE };

    public LineType lineType;

    Vector2D offset;

    Vector2D rPos = new Vector2D(0, 0);	// temp variable used in rotating vectors
    Vector2D dataPos = new Vector2D(0, 0);
    /**
     * Scratch vectors and points are overwritten by every draw call, so drawing creates no new
     * objects per call.
     */
    CGPoint point = new CGPoint(0, 0);
    CGPoint headingPoint = new CGPoint(0, 0);

    /**
     * Either string may be null. Width is heading width plus a 4-pixel gap plus data width, and
     * height is the sum of both heights; for example a 60x14 heading and an 80x14 value give 144
     * by 28.
     */
    public DataDisplay(String psHeading, String psData, Vector2D pvOffset, Typeface typeface)
    {
        // set up data display
        int width = 0;

        // Use Android logic to draw text to a texture
        Paint stringPaint = new android.graphics.Paint();
        stringPaint.setTypeface(typeface);
        stringPaint.setAntiAlias(true);
        stringPaint.setTextAlign(Paint.Align.LEFT);

        if (psHeading != null)
        {
            // Generate a heading texture
            stringPaint.setTextSize(AndroidUIManager.getActualFontSize(HEADING_FONT_SIZE));

            if (Preferences.lowMemory)
            {
                heading = new Texture2D(psHeading, stringPaint, true);
            }
            else
            {
                heading = new Texture2D(psHeading, stringPaint);
            }

            width = (heading.width + 4);
        }

        this.width = width;
        this.height = heading != null ? heading.height : 0;

        if (psData != null)
        {
            stringPaint.setTextSize(AndroidUIManager.getActualFontSize(DATA_FONT_SIZE));

            if (Preferences.lowMemory)
            {
                data = new Texture2D(psData, stringPaint, true);
            }
            else
            {
                data = new Texture2D(psData, stringPaint);
            }

            this.width += data.width;
            this.height += data.height;
        }

        offset = pvOffset;

        lineType = LineType.STATIC_DATA;

        // This sets the static Texture2D.deleteTextures flag, which is shared by all Texture2D
        // objects and not just this instance's. It is set only after both textures exist.
        if (Preferences.lowMemory) {
            Texture2D.deleteTextures = true;
        }
    }

    /**
     * psTitle must not be null because heading.width is read right after. lineType is not assigned
     * here, so it keeps its default null.
     */
    public DataDisplay(String psTitle, Vector2D pvOffset, Typeface typeface)
    {
        Paint stringPaint = new android.graphics.Paint();
        stringPaint.setTypeface(typeface);
        stringPaint.setAntiAlias(true);
        stringPaint.setTextAlign(Paint.Align.LEFT);
        stringPaint.setTextSize(AndroidUIManager.getActualFontSize(TITLE_FONTSIZE));

        if (Preferences.lowMemory)
        {
            heading = new Texture2D(psTitle, stringPaint, true);
        }
        else
        {
            heading = new Texture2D(psTitle, stringPaint);
        }

        this.width = heading.width;
        this.height = heading.height;

        offset = pvOffset;
    }

    public void draw(CGPoint anchorPoint, float rotation, float[] projectionMatrix)
    {
        // rotate offset vector
        rPos = Vector2D.Rotate(offset, rotation, rPos);

        point.set(anchorPoint.x + rPos.x, anchorPoint.y + rPos.y);

        if (heading != null)
        {
            // The heading is dimmed to grey only when a value follows it. A lone heading is drawn
            // in whatever colour is current.
            if (data != null) {
                Bliss.glColor4f(0.7f, 0.7f, 0.7f, 1f);
            }

            heading.drawFromPoint(point);

            // move second term up and to right of heading
            dataPos.set(offset.x + heading.width + ScreenDensity.ConvertDIPToPixels(10f), offset.y - 2f);

            rPos = Vector2D.Rotate(dataPos, rotation, rPos);

            point.set(anchorPoint.x + rPos.x, anchorPoint.y + rPos.y);
        }

        // The value is always drawn in opaque white, whatever colour the heading used.
        Bliss.glColor4f(1f, 1f, 1f, 1f);

        if (data != null) {
            data.drawFromPoint(point);
        }
    }

    /**
     * No rotation is applied here, and the gap after the heading is a raw 10 pixels, not
     * density-scaled. The colour is set after the heading is drawn, so the grey and the opacity
     * apply only to the number.
     */
    public void drawLiveData(CustomText customText, CGPoint anchorPoint, double dDegrees, float yOffset, float opacity)
    {
        point.set(anchorPoint.x + offset.x,anchorPoint.y + offset.y + yOffset);

        if (heading != null)
        {
            heading.drawFromPoint(point);

            point.set(anchorPoint.x + offset.x + heading.width + 10f,anchorPoint.y + offset.y + yOffset);
        }

        Bliss.glColor4f(0.7f, 0.7f, 0.7f, opacity);

        customText.drawNumberAsDMS(dDegrees, point);
    }

    public void drawLiveDistanceData(CustomText customText, CGPoint anchorPoint, String psNumber, float yOffset, float opacity)
    {
        point.set(anchorPoint.x + offset.x,anchorPoint.y + offset.y + yOffset);

        if (heading != null)
        {
            heading.drawFromPoint(point);

            point.set(anchorPoint.x + offset.x + heading.width + 10f,anchorPoint.y + offset.y + yOffset);
        }

        Bliss.glColor4f(0.7f, 0.7f, 0.7f, opacity);

        // The miles-or-not choice is read from the app's UseMiles_Setting on every call.
        customText.drawNumberWithUnits(psNumber, point, AppDataNativeInterface.GetAppDataBool(AppDataNativeInterface.AppDataElementEnum.UseMiles_Setting));
    }

    public void drawWithOffset(CGPoint anchorPoint, float yOffset, float iScreenWidth, float alpha)
    {
        // Title lines ignore yOffset, so they stay fixed while other lines shift.
        if (lineType == LineType.TITLE) {
            yOffset = 0f;
        }

        point.set(anchorPoint.x + offset.x, anchorPoint.y + offset.y + yOffset);
        // headingPoint keeps the heading's start so a wrapped value can be indented from it.
        headingPoint.set(anchorPoint.x + offset.x, anchorPoint.y + offset.y + yOffset);

        if (heading != null)
        {
            heading.drawFromPoint(point);

            point.set(anchorPoint.x + offset.x + heading.width + 4f, anchorPoint.y + offset.y + yOffset);

            Bliss.glColor4f(0.7f, 0.7f, 0.7f, alpha);
        }

        if (data != null)
        {
            // Check for end of screen overlap here
            if (heading != null && heading.width + data.width > iScreenWidth / 1.5f)
            {
                point.x = headingPoint.x + iScreenWidth * 0.05f;
                point.y -= 10f;
            }

            data.drawFromPoint(point);
        }
    }

    public LineType GetLineType() {
        return lineType;
    }

    /**
     * offset is the same Vector2D object passed to the constructor, so this also changes it for
     * any caller holding it.
     */
    public void SetYOffset(float offset) {
        this.offset.y = offset;
    }
}
