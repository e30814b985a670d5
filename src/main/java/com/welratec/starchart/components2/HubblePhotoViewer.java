/*
 * Shows a fixed, bundled set of photo resources one at a time as a full-colour texture centred in
 * a viewport, with a credit image drawn on top. The viewer is switched on and off through
 * SetIsActive. Turning it off drops the texture. While it is on, Update reloads the texture when
 * none is held. OnTap moves to the next photo in a loop. Draw renders nothing until a texture
 * exists, so after activation Update has to run before the photo appears.
 */
package com.welratec.starchart.components2;

import javax.microedition.khronos.opengles.GL10;

import android.content.Context;
import android.graphics.Typeface;
import android.opengl.GLES10;
import android.util.Log;

import com.welratec.android.opengl.Bliss;
import com.welratec.android.opengl.CGPoint;
import com.welratec.android.opengl.CGRect;
import com.welratec.android.opengl.Graphics;
import com.welratec.android.opengl.Light;
import com.welratec.android.opengl.Texture2D;
import com.welratec.starchart.Assets;
import com.welratec.starchart.R;

public class HubblePhotoViewer {
	private final int kaPhotoIds[] = {
			R.raw.hubble201201,
			R.raw.hubble201222,
			R.raw.hubble201224,
			R.raw.hubble201229,
			R.raw.hubble201230,
			R.raw.hubble201237,
			R.raw.hubble201238,
			R.raw.hubble201245,
			R.raw.hubble201249};

	private final int kiNumPhotos;
	
	/**
	 * Index into kaPhotoIds, kept within 0 to kiNumPhotos - 1 by the modulo in OnTap, and left
	 * unchanged on deactivation so that reactivating resumes at the same photo.
	 */
	private int miCurrentPhoto;
	
	private CGRect photoViewportRect;
	
	private Texture2D hubblePhoto;
	
	public boolean IsActive;
	
	public HubblePhotoViewer(CGRect poScreenRect, Typeface oLabelTypeface, Context poContext) {
		kiNumPhotos = kaPhotoIds.length;
		
		this.photoViewportRect = new CGRect(poScreenRect.origin, poScreenRect.size);

		IsActive = false;
		
		miCurrentPhoto = 0;
		hubblePhoto = null;
	}
	
	public void OnTap() {
		if (IsActive) {
			miCurrentPhoto++;
			// Wraps past the end: with nine photos, index 8 becomes 9 and then 0.
			miCurrentPhoto %= kiNumPhotos;
			
			// The new texture is loaded at once here instead of waiting for Update, and it
			// replaces the one held before.
			hubblePhoto = new Texture2D(kaPhotoIds[miCurrentPhoto]);
			Log.d("Hubble", "Showing new Hubble photo " + miCurrentPhoto);
		}
	}
	
	public void SetIsActive(boolean lbShouldBeActive) {
		if (IsActive != lbShouldBeActive) {
			IsActive = lbShouldBeActive;
			
			if (lbShouldBeActive) {
				Log.d("Hubble", "Activating Hubble Photo Viewer, showing photo " + miCurrentPhoto);
			}
			else {
				// Dropping the reference makes Update's null check reload the current photo the
				// next time the viewer is active.
				hubblePhoto = null;
				Log.d("Hubble", "Deactivating Hubble Photo Viewer");
			}
		}
	}
	
	public void Update(float pfDeltaTime) {
		if (IsActive) {
			// The texture is released on deactivation, so reload it lazily here
			if (hubblePhoto == null) {
				hubblePhoto = new Texture2D(kaPhotoIds[miCurrentPhoto]);
				Log.d("Hubble", "Loading Hubble photo " + miCurrentPhoto + " from Update");
			}
		}
	}
	
	public void Draw() {
		if (IsActive && hubblePhoto != null) {
			Bliss.glInvoke("glEnable", GL10.GL_BLEND);
			Bliss.glInvoke("glBlendFunc", GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
			Bliss.glInvoke("glDisable", GL10.GL_DEPTH_TEST);
			
			// Without shader support, the fixed-function pipeline needs texturing and the texture
			// coordinate array enabled explicitly, and lighting switched off so the photo is not
			// shaded.
			if (!Bliss.supportsShaders()) {
				GLES10.glEnable(GLES10.GL_TEXTURE_2D);
				GLES10.glEnableClientState(GLES10.GL_TEXTURE_COORD_ARRAY);
				
				if (Light.isLightingEnabled())
					GLES10.glDisable(GLES10.GL_LIGHTING);
			}
			
			// Get the projection set up properly
			Graphics.setToScreenProjection(photoViewportRect, 0.0f);
			// The image is scaled so its width matches the smaller viewport side: for an 800x480
			// viewport and a 1024-pixel-wide photo, the scale is 480 / 1024, about 0.47.
			float lfMinOutputDimension = Math.min(photoViewportRect.size.width, photoViewportRect.size.height);
			
			//draw photo
			float lfImageScale = lfMinOutputDimension / (float)hubblePhoto.width;
			
			Bliss.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
			CGPoint loCentrePoint = new CGPoint(photoViewportRect.size.width * 0.5f, photoViewportRect.size.height * 0.5f);
			hubblePhoto.drawCentredAtPoint(loCentrePoint, 0.0f, lfImageScale);
			
			Texture2D loNasaCredit = Assets.GetInstance().getImage(R.string.NASA_Credit);
			loNasaCredit.drawFromPoint(new CGPoint(0, loNasaCredit.height));
		}
	}
}
