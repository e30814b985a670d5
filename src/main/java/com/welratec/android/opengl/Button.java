package com.welratec.android.opengl;

import static com.welratec.android.opengl.Bliss.glColor4f;

import android.graphics.Paint;

import java.util.HashMap;

public class Button {
	
	private String text;
	private boolean enabled;
	private float red, green, blue, alpha, disabledRed, disabledGreen, disabledBlue, disabledAlpha;
	private Texture2D texture;
	private CGPoint origin;
	private HashMap <String, Texture2D> titles = new HashMap<String, Texture2D>();
	private Texture2D bgLeft, bgMid, bgRight;
	CGPoint workingPoint = new CGPoint();
	
	public Button (String text, Paint paint) {
		origin = new CGPoint();
		this.red = 1;
		this.green = 1;
		this.blue = 1;
		this.alpha = 1;
		this.disabledRed = 1;
		this.disabledGreen = 1;
		this.disabledBlue = 1;
		this.disabledAlpha = 0.5f;
		this.text = text;
		texture = new Texture2D(text, paint);
	}
	
	public Button (String text, Paint paint, CGPoint origin) {
		this.origin = new CGPoint();
		this.red = 1;
		this.green = 1;
		this.blue = 1;
		this.alpha = 1;
		this.disabledRed = 1;
		this.disabledGreen = 1;
		this.disabledBlue = 1;
		this.disabledAlpha = 0.5f;
		this.text = text;
		texture = new Texture2D(text, paint);
		this.origin.set(origin);
	}
	
	public Button(int bgLeft, int bgMid, int bgRight) {
		titles = new HashMap<String, Texture2D>();
		origin = new CGPoint();
		this.red = 1;
		this.green = 1;
		this.blue = 1;
		this.alpha = 1;
		this.disabledRed = 1;
		this.disabledGreen = 1;
		this.disabledBlue = 1;
		this.disabledAlpha = 0.5f;
		this.bgLeft = new Texture2D(bgLeft);
		this.bgMid = new Texture2D(bgMid);
		this.bgRight = new Texture2D(bgRight);
	}

	public Button(String text, Paint paint, int bgLeft, int bgMid, int bgRight) {
		origin = new CGPoint();
		this.red = 1;
		this.green = 1;
		this.blue = 1;
		this.alpha = 1;
		this.disabledRed = 1;
		this.disabledGreen = 1;
		this.disabledBlue = 1;
		this.disabledAlpha = 0.5f;
		this.text = text;
		texture = new Texture2D(text, paint);
		this.origin.set(origin);
		this.bgLeft = new Texture2D(bgLeft);
		this.bgMid = new Texture2D(bgMid);
		this.bgRight = new Texture2D(bgRight);
	}

	public Button(String text, Paint paint, CGPoint origin, int bgLeft,
			int bgMid, int bgRight) {
		this.origin = new CGPoint();
		this.red = 1;
		this.green = 1;
		this.blue = 1;
		this.alpha = 1;
		this.disabledRed = 1;
		this.disabledGreen = 1;
		this.disabledBlue = 1;
		this.disabledAlpha = 0.5f;
		this.text = text;
		texture = new Texture2D(text, paint);
		this.origin.set(origin);
		this.bgLeft = new Texture2D(bgLeft);
		this.bgMid = new Texture2D(bgMid);
		this.bgRight = new Texture2D(bgRight);
	}

	public void addTitle (String text, Paint paint) {
		titles.put(text, new Texture2D(text, paint));
	}
	
	public void setTitle (String title) {
		texture = titles.get(title);
	}
	
	public void draw () {
		draw(origin);
	}
	
	public void draw (CGPoint origin) {
		this.origin.set(origin.x, origin.y);
		if (enabled)
			glColor4f(red, green, blue, alpha);
		else
			glColor4f(disabledRed, disabledGreen, disabledBlue, disabledAlpha);
		texture.drawCentredAndRotatedAtPoint(origin, 0f);
	}
	
	public void draw (CGPoint origin, boolean enabled) {
		this.enabled = enabled;
		this.origin.set(origin.x, origin.y);
		if (enabled)
			glColor4f(red, green, blue, alpha);
		else
			glColor4f(disabledRed, disabledGreen, disabledBlue, disabledAlpha);
		texture.drawCentredAndRotatedAtPoint(origin, 0f);
	}
	
	public void drawWithBackground () {
		if (enabled)
		glColor4f(red, green, blue, alpha);
		else
			glColor4f(disabledRed, disabledGreen, disabledBlue, disabledAlpha);
		workingPoint.set(origin.x-texture.width/2, origin.y);
		bgLeft.drawCentredAndRotatedAtPoint(workingPoint, 0f);
		workingPoint.set(origin.x+texture.width/2, origin.y);
		bgRight.drawCentredAndRotatedAtPoint(workingPoint, 0f);
		if (bgLeft.width+bgRight.width < texture.width) {
			
			float
			sections = 0, 
			middleWidth = texture.width-bgLeft.width/2-bgRight.width/2;
			while (bgMid.width*sections < middleWidth)
				sections++;
			float scale = middleWidth/(bgMid.width*sections);
			for (int i = 0; i < sections; i++) {
				workingPoint.set(origin.x-texture.width/2+bgLeft.width+bgMid.width*i*scale - 1, origin.y);
				bgMid.drawCentredAtPoint(workingPoint, 0f, scale, 1f);
			}
		}
		texture.drawCentredAndRotatedAtPoint(origin, 0f);
	}
	
	public void drawWithBackground (CGPoint origin, boolean enabled) {
		this.enabled = enabled;
		this.origin.set(origin);
		if (enabled)
			glColor4f(red, green, blue, alpha);
		else
			glColor4f(disabledRed, disabledGreen, disabledBlue, disabledAlpha);
		workingPoint.set(origin.x-texture.width/2-bgLeft.width/2, origin.y);
		bgLeft.drawCentredAndRotatedAtPoint(workingPoint, 0f);
		workingPoint.set(origin.x+texture.width/2+bgRight.width/2, origin.y);
		bgRight.drawCentredAndRotatedAtPoint(workingPoint, 0f);
		if (bgLeft.width+bgRight.width < texture.width) {
			
			float
			sections = 0, 
			middleWidth = texture.width;
			while (bgMid.width*sections < middleWidth)
				sections++;
			float scale = middleWidth/(bgMid.width*sections);
			for (int i = 0; i < sections; i++) {
				workingPoint.set(origin.x-texture.width/2+bgLeft.width+bgMid.width*i*scale - 1, origin.y);
				bgMid.drawCentredAtPoint(workingPoint, 0f, scale, 1f);
			}
		}
		texture.drawCentredAndRotatedAtPoint(origin, 0f);
	}
	
	public boolean pointWithinButton (CGPoint point) {
		if (enabled)
			return (point.x > origin.x-texture.width/2) &&
					(point.x < origin.x+texture.width/2) &&
					(point.y > origin.y-texture.height/2) &&
					(point.y < origin.y+texture.height/2);
		else
			return false;
	}
	
	public void setEnabled (boolean enabled) {
		this.enabled = enabled;
	}
	
	public void setColor (float red, float green, float blue, float alpha) {
		this.red = red;
		this.green = green;
		this.blue = blue;
		this.alpha = alpha;
	}
	
	public void setOrigin (CGPoint origin) {
		this.origin.set(origin.x, origin.y);
	}
	
	public void setDisabledColor (float red, float green, float blue, float alpha) {
		this.disabledRed = red;
		this.disabledGreen = green;
		this.disabledBlue = blue;
		this.disabledAlpha = alpha;
	}
	
	public void setBGTextures (int bgLeft, int bgMid, int bgRight) {
		this.bgLeft = new Texture2D(bgLeft);
		this.bgMid = new Texture2D(bgMid);
		this.bgRight = new Texture2D(bgRight);
	}
	
	public String getText () {
		return this.text;
	}
	
	public float getHeight () {
		return texture.height;
	}
	
	public float getWidth () {
		return texture.width;
	}
}
