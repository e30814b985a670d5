/*
 * Draws a text string as a rotated texture, building a new Texture2D from the shared Paint only
 * when the requested text differs from the last one built. draw() both builds and draws in one
 * call, while create() builds the texture and drawCreated() draws it later, so create() must run
 * before drawCreated(). Right alignment moves the caller's CGPoint in place, by the texture width
 * rotated through the same angle, so the text ends at the given point.
 */
package com.welratec.starchart;

import android.graphics.Paint;
import android.graphics.Typeface;

import com.welratec.android.opengl.CGPoint;
import com.welratec.android.opengl.Texture2D;
import com.welratec.android.opengl.Vector2D;

public class TextElement {
	/**
	 * One Paint is reused for every rebuild, and makeNewString sets all of its properties again
	 * each time.
	 */
	Paint textPaint = new Paint();  
	Vector2D positionOffset = new Vector2D(0, 0);
	/**
	 * Scratch vector for the right-alignment offset, reused on each draw instead of being
	 * allocated per call.
	 */
	Vector2D workingVector = new Vector2D(0, 0);
	String string = "-init-";
	float fontSize;
	Texture2D texture;
	int width;
	int height;

	public TextElement(float inFontSize) {
		fontSize = inFontSize;
	}

	public int width() {
		if (texture == null)
			return 0;
		else
			return texture.width;
	}

	public int height() { 
		if (texture == null)
			return 0;
		else
			return texture.height;
	}

	public enum Alignment
	{
		Left,
		Right
	}

	public void draw(String newString, CGPoint point, float rotation, Alignment alignment, Typeface textTypeface) {

		// Only a change of text triggers a rebuild; passing a different Typeface with the same
		// text keeps the old texture.
		if ((string == null) || (!string.equals(newString))) 
		{
			makeNewString(newString, textTypeface);
		}

		switch (alignment) {
		case Right:
			// The offset (-width, 0) is rotated by the same angle as the text; with width 80 and
			// rotation 0, point.x drops by 80, so the caller's point object is shifted.
			workingVector.set(-texture.width, 0.0f);
			positionOffset = Vector2D.Rotate(workingVector, rotation, positionOffset);
			point.x += positionOffset.x;
			point.y += positionOffset.y;
			break;
		case Left:
			break;
		default:
			break;
		}
		
		texture.drawRotatedFromPoint(point, rotation);
	    width = texture.width;
		height = texture.height;
	}


	private void makeNewString(String newString, Typeface textTypeface) {
		string = newString;

		textPaint.setTypeface(textTypeface);
		textPaint.setTextSize(fontSize);
		textPaint.setAntiAlias(true);
		textPaint.setTextAlign(Paint.Align.LEFT);

		texture = new Texture2D(string, textPaint);
	}

	public void create(String newString, Typeface textTypeface) {
		if (string == null || !string.equals(newString)) {
			makeNewString(newString, textTypeface);
		}
	    width = texture.width;
		height = texture.height;
	}

	/**
	 * Needs a texture from an earlier create() or draw() call, and also shifts the passed point
	 * for Right alignment.
	 */
	public void drawCreated(CGPoint point, float rotation, Alignment alignment) {
		switch (alignment) {
		case Right:
			workingVector.set(-texture.width, 0.0f);
			positionOffset = Vector2D.Rotate(workingVector, rotation, positionOffset);
			point.x += positionOffset.x;
			point.y += positionOffset.y;
			break;
		case Left:
			break;
		default:
			break;
		}
		
		texture.drawRotatedFromPoint(point, rotation);
	}
}
