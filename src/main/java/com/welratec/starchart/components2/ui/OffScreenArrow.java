/*
 * Shows an arrow near the screen edge pointing toward the selected object when that object is off
 * screen or behind the viewer, with a pulsing size and the object's name label. Update must run
 * before Draw each frame. Update decides whether the arrow shows, then computes its angle and
 * position on a circle around the screen centre, advances the pulse and places the label. Draw
 * only renders the state that Update stored.
 */
package com.welratec.starchart.components2.ui;

import com.welratec.android.opengl.Bliss;
import com.welratec.android.opengl.CGPoint;
import com.welratec.android.opengl.CGRect;
import com.welratec.android.opengl.Color3D;
import com.welratec.android.opengl.Texture2D;
import com.welratec.starchart.Assets;
import com.welratec.starchart.Planet;
import com.welratec.starchart.R;
import com.welratec.starchart.SelectableObject;

public class OffScreenArrow 
{
	// Current Variables
	private boolean mbEnabled = false;
	private CGPoint arrowPosition = new CGPoint(), textPosition = new CGPoint();
	private CGPoint rotatedScreenCenter = new CGPoint();
	private Color3D labelColour = new Color3D(1, 1, 1, 1);
	
	private float x, y;
	private float angle;
	private float scale = 1;
	
	private float mfAnimationMu = 0;
	
	private Texture2D nameTexture;
	
	// Assets
	private Texture2D offScreenArrow;
	
	public OffScreenArrow(Assets assets)
	{
		offScreenArrow = assets.getImage(R.raw.offscreenarrow);
	}
	
	public void Update(SelectableObject selectedItem, CGRect screenRect)
	{
		// The arrow is enabled whenever something is selected, but this may be cleared again just
		// below.
		mbEnabled = (selectedItem != null);
		
		if(mbEnabled)
		{
			arrowPosition = selectedItem.GetScreenPosition().copy();
			boolean isInFront = selectedItem.isInFront; 
						
			// The object is both inside the screen and in front, so no arrow is needed.
			if (screenRect.containsPoint(arrowPosition)&&isInFront)
			{
				mbEnabled = false;
			}
			else
			{
				// Calculate arrow position and draw
				// set and find angle of arrow
				rotatedScreenCenter = new CGPoint(screenRect.size.width/2, screenRect.size.height/2);
				arrowPosition.x -= rotatedScreenCenter.x;
				arrowPosition.y -= rotatedScreenCenter.y;
				
				// The direction comes from the object's offset from the screen centre. The arrow
				// sits at 0.4 of the screen width along it, so an object straight to the right
				// gives angle 0 and an arrow at (0.4w, 0) from the centre.
				angle = (float)Math.atan2(arrowPosition.y, arrowPosition.x);
				x = (float)(Math.cos(angle) * screenRect.size.width * 0.4f);
				y = (float)(Math.sin(angle) * screenRect.size.width * 0.4f);
				angle = (float)Math.toDegrees(angle);
				
				// Planet labels get a reduced blue channel, which tints them yellow.
				labelColour.blue = (selectedItem instanceof Planet) ? 0.3f : 1;
				
				mfAnimationMu += 0.1f;
				
				// The pulse phase wraps within 0 to pi, so sin stays between 0 and 1 and the scale
				// runs from 0.5 to 1.5.
				if (mfAnimationMu > Math.PI)
				{
					mfAnimationMu -= Math.PI;
				}
				
				scale = 0.5f+(float)Math.sin(mfAnimationMu);

				// Update name texture
				nameTexture = selectedItem.GetNameTexture();
				
				// position text
				if(nameTexture != null)
				{
					// The label sits at 0.72 of the arrow's radius and is pulled inward by half
					// its size along the direction. For example, with x = 0.4w and centre.x = w/2
					// the ratio is 0.8, which shifts the label left by 0.4 of its width.
					CGPoint textOffsetScreenRelative = new CGPoint(x/rotatedScreenCenter.x, y/rotatedScreenCenter.y);
					CGPoint textOffset = new CGPoint((textOffsetScreenRelative.x * nameTexture.width)/2, (textOffsetScreenRelative.y * nameTexture.height)/2);
					textPosition.x = rotatedScreenCenter.x+x*0.72f - textOffset.x;
					textPosition.y = rotatedScreenCenter.y+y*0.72f - textOffset.y;
				
				}
			}
		}
	}
	
	public void Draw()
	{
		if(mbEnabled)
		{
			Bliss.glColor4f(1, 1, 1, 1);
			// draw arrow
			offScreenArrow.drawCentredAtPoint( new CGPoint(rotatedScreenCenter.x + x,rotatedScreenCenter.y + y) , angle, scale);

			if(nameTexture != null)
			{
				Bliss.glColor4f(labelColour);
				nameTexture.drawCentredAtPoint(textPosition, 0, 1.0f);
			}
		}
	}
	
}
