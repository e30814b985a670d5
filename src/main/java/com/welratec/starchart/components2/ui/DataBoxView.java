package com.welratec.starchart.components2.ui;

import android.opengl.GLES10;

import com.welratec.android.opengl.Bliss;
import com.welratec.android.opengl.CGPoint;
import com.welratec.android.opengl.CGRect;
import com.welratec.android.opengl.CGSize;
import com.welratec.android.opengl.CustomText;
import com.welratec.android.opengl.Graphics;
import com.welratec.android.opengl.Light;
import com.welratec.android.opengl.Texture2D;
import com.welratec.android.opengl.Vector2D;
import com.welratec.android.opengl.Vertex3D;
import com.welratec.starchart.Assets;
import com.welratec.starchart.Button;
import com.welratec.starchart.DataDisplay;
import com.welratec.starchart.R;
import com.welratec.starchart.iaps.IAPItem;
import com.welratec.starchart.iaps.IAPItemDatabase;
import com.welratec.starchart.iaps.IAPModel;
import com.welratec.starchart.jniinterface2.CommandInterfaceSCCommon;
import com.welratec.starchart.ui.AndroidUIManager;
import com.welratec.starchart.xplat.AppDataNativeInterface;
import com.welratec.starchart.xplat.CommandID;

import java.util.ArrayList;

/**
 * Draws the data box for the selected object: text lines, up to two images, a scroll bar and
 * action buttons. Update sets enabled, opacity, scroll position and size, and draw then reads
 * them.
 */
public class DataBoxView 
{
	/**
	 * Static, so every instance writes the same point. It holds a value only between the lines
	 * that set it and the draw call that uses it.
	 */
	static CGPoint sScratchPoint = new CGPoint();
	
	// Variables
	private float heightModifier = 0;
	
	private float opacity;
	
	private DataBoxModel mpDataBoxModel;
	
	private CGSize size;
	
	private ArrayList<Button> buttons;
	
	private CGRect rect;
	private CGRect mImageRect;
	private CGRect mSecondImageRect;
	private boolean enabled;
	
	private Vertex3D[] vertices;
	
	// Scroll Y
	private float scrollYPos;
	private float pixelScrollInertia;
	
	private Texture2D panel;
	private Texture2D panelSide;
	private Texture2D mPlayImage;
	
	// Image Size Information
	private float dataBoxImageHeight;
	
	// Resources
	private static final int siButtonZoomInResID  = R.drawable.button_zoom_in;
	private static final int siButtonZoomOutResID = R.drawable.button_zoom_out;
	private static final int siButtonTravelToResID = R.drawable.button_travel_to;
	private static final float BUTTON_OFFSET_SCALE = 1.5f;
	
	private final AndroidUIManager mUIManager;
	
	public DataBoxView(DataBoxModel dataBoxModel, Assets assets, AndroidUIManager uiManager)
	{
		mpDataBoxModel = dataBoxModel;
		mUIManager = uiManager;

		// initialise variables
		size = new CGSize();
		buttons = new ArrayList<Button>();		
		enabled = false;
		vertices = new Vertex3D[4]; 
		rect = new CGRect(0,0,0,0);
		opacity = 0;
		mImageRect = new CGRect(0,0,0,0);
		
		mSecondImageRect = new CGRect(0,0,0,0);
		
		// Add Buttons
		buttons.add(new Button(CommandID.ZoomAuto, assets.getImage(siButtonZoomInResID), CommandID.ZoomAuto, assets.getImage(siButtonZoomOutResID)));
	
		buttons.add(new Button(CommandID.TravelToPlanet, assets.getImage(siButtonTravelToResID)));			
		IAPModel iapModel = mUIManager.getIAPModel();
		// One purchase button for each item unbought at construction. Items bought later keep
		// their button, and Update disables it.
		ArrayList<AppDataNativeInterface.AppDataElementEnum> iaps = iapModel.GetUnPurchasedItems();
		for(AppDataNativeInterface.AppDataElementEnum iapValue :iaps)
		{
			IAPItem item = IAPItemDatabase.GetItemForAppDataEnum(iapValue);
			buttons.add(new Button(item.buttonCommand, assets.getImage(item.miButtonID)));
		}
		
		
		// Load assets
		panel = assets.getImage(R.raw.datapanel);
		panelSide = assets.getImage(R.raw.datasidepane);	
		mPlayImage = assets.getImage(R.drawable.play);
	}
	

	/**
	 * Returns false only while the box is hidden. Otherwise every tap is consumed, including one
	 * that closes the box. The first enabled button that takes the press ends handling.
	 */
	public boolean HandleTap(CGPoint tapPoint)
	{
		if (!enabled) return false;
		
		// handle controls taps
		for(int i=0; i < buttons.size(); i++)
		{
			Button pxButton = buttons.get(i);
			
			if(pxButton.isEnabled() && pxButton.checkPress(tapPoint))
			{
				return true;
			}
		}
		// Handle the image tap.
		if (mImageRect.containsPoint(tapPoint))
		{
			mpDataBoxModel.PrimaryImageTapped();
			
		} else if (mSecondImageRect.containsPoint(tapPoint)) 
		{
			mpDataBoxModel.SecondaryImageTapped();
		}
		
		// Close the data box if the tap was outside the rect
		if (!containsTouchPoint(tapPoint))
		{
			CommandInterfaceSCCommon.DoCommandWithID(CommandID.CloseDataBox);
		}

		return true;
	}
	
	public boolean containsTouchPoint(CGPoint tapPoint) 
	{
		return rect.containsPoint(tapPoint);
	}

	/**
	 * The swipe is scaled by 4 and replaces any remaining inertia rather than adding to it.
	 */
	public void scroll(Vector2D touchDownswipeVector) 
	{
		pixelScrollInertia = touchDownswipeVector.y*4.0f;
	}
	
	public void Update(CGRect screenRect)
	{
		// Logic for showing and hiding the data box
		enabled = mpDataBoxModel.isObjectVisible();
		// Steps of 0.1 mean a full fade in or out takes ten updates. Opacity is clamped to 0..1.
		opacity += enabled ? 0.1f : -0.1f;
		if (opacity<0) opacity = 0;
		if (opacity>1) opacity = 1;

		// Inertial scrolling
		pixelScrollInertia *= 0.95f;
		scrollYPos += pixelScrollInertia;
		
		// Limit scrolling
		CGSize lMaxSize = maxSize(screenRect);
		// The scroll range is content height minus the visible maximum. For example, 500 content
		// and 200 visible gives 0..300. The size used here is still the previous one, since size
		// is refreshed at the end.
		float lmaxYScroll = (size.height-lMaxSize.height);
		if (lmaxYScroll < 0)// content is smaller than screen size
		{
			scrollYPos = 0f;
		}
		else // content is larger than screen size limit scroll position to what's shown
		{
		
			// Hitting either end clears inertia so it stops pushing past the limit.
			if (scrollYPos < 0)
			{
				pixelScrollInertia = 0.0f;
				scrollYPos = 0f;
			} else if(scrollYPos > lmaxYScroll) {
				pixelScrollInertia = 0.0f;
				scrollYPos = lmaxYScroll;
			}
		}
		
		
		for (int i=0; i<buttons.size(); i++)
		{
			Button button = buttons.get(i);
			CommandID commandID = button.GetCommandOnID();
			
			// Buttons are matched by their on-command. Purchase buttons are disabled once bought.
			switch (commandID)
			{
			case ZoomIn:
			case ZoomOut:
			case ZoomAuto:
					{
						// Update zoom button
						button.setEnabled(mpDataBoxModel.isZoomEnabled());
						button.setOn(mpDataBoxModel.PrefersZoomIn());
						break;
					}
					
			case TravelToPlanet:
					{
						// Update travel to planet button
						button.setEnabled(mpDataBoxModel.isTravelToEnabled());
						break;
					}

			case IAPPurchase_MeteorShowers:
					{
						// Update IAP purchase
						IAPModel iapModel = mUIManager.getIAPModel();
						// If IAP item is bought than disable the button
						boolean isBought = iapModel.IsBought(AppDataNativeInterface.AppDataElementEnum.MeteorShowers);
						button.setEnabled(!isBought);
						break;
					}
			
			case IAPPurchase_Satellites:
					{
						// Update IAP purchase
						IAPModel iapModel = mUIManager.getIAPModel();
						// If IAP item is bought than disable the button
						boolean isBought = iapModel.IsBought(AppDataNativeInterface.AppDataElementEnum.Satellites);
						button.setEnabled(!isBought);
						break;
					}
			
			case IAPPurchase_ExtendedSolarSystem:
					{
						// Update IAP purchase
						IAPModel iapModel = mUIManager.getIAPModel();
						// If IAP item is bought than disable the button
						boolean isBought = iapModel.IsBought(AppDataNativeInterface.AppDataElementEnum.ExtendedSolarSystem);
						button.setEnabled(!isBought);
						break;
					}
			
			case IAPPurchase_Comets:
					{
						// Update IAP purchase
						IAPModel iapModel = mUIManager.getIAPModel();
						// If IAP item is bought than disable the button
						boolean isBought = iapModel.IsBought(AppDataNativeInterface.AppDataElementEnum.Comets_IAP);
						button.setEnabled(!isBought);
						break;
					}
			
			// Any command not listed above leaves its button disabled.
			default:
				{
					// Disable any unused buttons
					button.setEnabled(false);
				}
			}
		}
		
		size = mpDataBoxModel.GetSize();
	}
	
	
	/**
	 * Nothing is drawn while fully faded. The image height used below comes from the previous
	 * draw, since dataBoxImageHeight is only recomputed further down.
	 */
	public void draw(CGRect screenRect, float rotation, CustomText customText)
	{
		if(opacity<=0) return;

		ArrayList<DataDisplay> lines = mpDataBoxModel.GetLines();
		CGPoint origin = mpDataBoxModel.GetObjectScreenPosition();
		
		float lDataBoxHeightIncrease;
		lDataBoxHeightIncrease = lines.size() * AndroidUIManager.getActualFontSize(20);
		if(mpDataBoxModel.isObjectPlanet())
		{
			lDataBoxHeightIncrease = lines.size() * AndroidUIManager.getActualFontSize(20);
		}
		

		// For example, 5 lines at a 20 px font size plus a 100 px image gives a height of 200.
		size.height = -lDataBoxHeightIncrease - dataBoxImageHeight;
		
		CGSize lMaxSize = maxSize(screenRect);
		// The box may use at most two thirds of the screen width.
		lMaxSize.width/= 1.5;

		Bliss.glColor4f(1,1,1,opacity);
		
		if (!Bliss.supportsShaders()) 
		{
			GLES10.glEnableClientState(GLES10.GL_TEXTURE_COORD_ARRAY);
			GLES10.glEnable(GLES10.GL_TEXTURE_2D);
		}
		
		size.height = Math.abs(size.height);
		
		// This clamp is stored in size and lasts until Update fetches a new size. lSize below is
		// for this frame only.
		if (size.width > lMaxSize.width) size.width = lMaxSize.width;
							
		CGSize lSize = new CGSize(size.width,size.height);
		
		if (lSize.width > lMaxSize.width) lSize.width = lMaxSize.width;
		if (lSize.height > lMaxSize.height) lSize.height = lMaxSize.height;
		
		// The panel texture is scaled to reach 6 px past the content on each side and 5 px above
		// and below.
		float tHeight = lSize.height + 10;// the gap in the square borders top and bottom
		float panelScaleWidth = (lSize.width + 12f)/panel.width;// 12f being the gap in the square borders left and right 12/2 = 6
		float panelScaleHeight = tHeight/panel.height;
		
		CGRect viewport = new CGRect(0,0, Graphics.getViewportSize().width, Graphics.getViewportSize().height);
		
		// The box is placed at -6 in x and -(16 + tHeight) in y from the object's screen point.
		Vector2D rPos = new Vector2D(-6, -16-(tHeight));

		sScratchPoint.x = origin.x + rPos.x;
		sScratchPoint.y = origin.y + rPos.y;
		
		int barWidth = panelSide.width;
		
		// calculate the rect of the data box
		rect = new CGRect(sScratchPoint.x,sScratchPoint.y,size.width+12,tHeight);
		
		// check to see if the box fits on the screen
		// check the right
		if (rect.right()>viewport.right())
		{
			float dif = rect.right()-viewport.right();
			// move the point of origin to the left until the box fits on the screen
			origin.x -= dif;
			sScratchPoint.x -= dif;
		}
		
		// check the left
		if(origin.x<viewport.origin.x)
		{
			origin.x += viewport.origin.x-rect.origin.x;
			sScratchPoint.x += viewport.origin.x-rect.origin.x;
		}
		
		// check the top
		if(rect.origin.y < viewport.origin.y)
		{
			origin.y -= rect.origin.y-viewport.origin.y;
			sScratchPoint.y -= rect.origin.y-viewport.origin.y;
		}
		
		// check the bottom
		if(rect.bottom() > 	viewport.bottom())
		{
			float dif = viewport.bottom()-rect.bottom();
			origin.y += dif;
			sScratchPoint.y += dif;
		}
		
		// A copy, so later reuse of sScratchPoint does not move rect.
		rect.origin = sScratchPoint.copy();
		
		// Create a clip rect so that the interior of the data box text and image does not spill slightly over the data box border
		float edgeGap = 3;
		CGRect clipRect = new CGRect(rect.origin.x, rect.origin.y, rect.size.width, rect.size.height);
		// The clip is inset 3 px top and bottom. Its width loses 6 px while its x stays at the box
		// edge.
		clipRect.origin.y += edgeGap; clipRect.size.height -= 2*edgeGap;// get clip rect above the square border of the data box border (is wider than data box)
		clipRect.size.width -= 2*edgeGap;
		
		float dataInnerMostYPos = 0;
		
		panel.drawRotatedFromPoint(sScratchPoint, 0, panelScaleWidth, panelScaleHeight);

		// The side strip sits barWidth left of the panel. sScratchPoint now holds its position,
		// and the scroll bar is placed from it.
		rPos = new Vector2D(-6-barWidth, -16-(tHeight));
		sScratchPoint.x = origin.x + rPos.x;
		sScratchPoint.y = origin.y + rPos.y;
		// draw the strip to the left of the data box for ease of scrolling
		panelSide.drawRotatedFromPoint(sScratchPoint, 0, 1, panelScaleHeight);
		
		// draw the scroll bars
		
		if (lMaxSize.height < size.height)
		{
		
			float gap = 4;
			
			Bliss.glColor4f(0.2f,0.2f,0.2f,opacity);
			
			CGRect barRect = new CGRect(sScratchPoint.x+gap, sScratchPoint.y+gap, barWidth-(gap*2), rect.size.height-(gap*2));
			Graphics.drawRect(barRect, true);
			
			// button relative position to the scroll bar 
			Bliss.glColor4f(0.6f,0.6f,0.6f,opacity);
			
			float lmaxYScroll = size.height - lMaxSize.height;
			// Fraction of the scroll range used, from 0 to 1.
			float barPos = scrollYPos /lmaxYScroll;// perc of scrolling
			
			// The thumb's share of the track matches the visible share. With 200 visible, 400
			// content and a 210 px box, the thumb is 105 - 8 = 97 px.
			float barHeight = ((lMaxSize.height/size.height) * rect.size.height)-(gap*2);
			
			// At barPos 0 the thumb sits at the far end of the track. At 1 it sits at the track
			// origin.
			CGRect button = new CGRect(sScratchPoint.x+gap, sScratchPoint.y+gap + ((barHeight-barRect.size.height)*barPos)  + (barRect.size.height-barHeight), barWidth-(gap*2), barHeight);
			
			Graphics.drawRect(button, true);
			
			// Texturing is turned back on for the textured draws that follow on the fixed-function
			// path.
			if (!Bliss.supportsShaders()) 
			{
				GLES10.glEnableClientState(GLES10.GL_TEXTURE_COORD_ARRAY);
				GLES10.glEnable(GLES10.GL_TEXTURE_2D);
			}

			Bliss.glColor4f(1,1,1,opacity);
		}
		
		Graphics.clip(clipRect);
		
		// get the itemised vertices
		vertices = Graphics.makeRect(rect, 0);
		
		for(int i=0; i<4; i++)
		{
			CGPoint p = new CGPoint(vertices[i].x, vertices[i].y);
			CGPoint pTrans = Graphics.transformRotatedScreenCoordsToViewport(p, screenRect.size, (int)rotation);
						
			vertices[i].x = pTrans.x;
			vertices[i].y = pTrans.y;
		}
		
		float imageHeight = 0;
		
		float dataImageYOffset = 0;
		// Reset and summed again on every draw. The next draw's height calculation reads it.
		dataBoxImageHeight = 0;
		if(mpDataBoxModel.hasDataImage())
		{			
			Texture2D texU2D = mpDataBoxModel.GetImage();
			// draw the image
			mImageRect = DrawImage(texU2D, imageHeight, viewport, origin);

			dataImageYOffset = mImageRect.size.height;
			dataBoxImageHeight += dataImageYOffset;
			// If this is a video image than overlay with a play button.
			if (mpDataBoxModel.ShowPlayIcon())
			{
				CGPoint lCenter = new CGPoint(mImageRect.origin.x + (mImageRect.size.width/2f) - (mPlayImage.width/2), 
											  mImageRect.origin.y + (mImageRect.size.height/2f) - (mPlayImage.height/2));
				CGRect lPlayRect = new CGRect(lCenter, new CGSize(mPlayImage.width, mPlayImage.height));
				mPlayImage.drawInRect(lPlayRect);
			}
			
		}
		
		// Data Text
		dataInnerMostYPos = 0;
		float tempHeightModifier = 0;
		
		
		for(int i=0;i<lines.size(); i++ )
		{
			DataDisplay line = lines.get(i);
			// A non-title line is pushed down by one 20-size line plus the first image height. A
			// title first moves back by a 10-size step.
			if(line.GetLineType() != DataDisplay.LineType.TITLE)
			{
				line.SetYOffset(-(AndroidUIManager.getActualFontSize(20) + dataImageYOffset));
			}
			else
			{
				dataInnerMostYPos -= AndroidUIManager.getActualFontSize(10);
			}
			

			CGPoint lineOrigin = new CGPoint(origin.x, origin.y - dataInnerMostYPos);
			// Each line advances by one 20-size step.
			dataInnerMostYPos += AndroidUIManager.getActualFontSize(20);

			
			// Titles draw unclipped. All other lines are clipped to the box interior.
			if(line.GetLineType() == DataDisplay.LineType.TITLE)
			{
				Graphics.clipClear();
			}
			else
			{
				Graphics.clip(clipRect);
			}
			// On a planet, the first line is drawn yellow.
			if(mpDataBoxModel.isObjectPlanet() && i == 0)
			{
				Bliss.glColor4f(1,1,0.3f,opacity);
			}
			else 
			{
				Bliss.glColor4f(1,1,1,opacity);
			}
			
			Vector2D dataAltAz = mpDataBoxModel.GetObjectAltAz();
			String dataDistanceToEarth = mpDataBoxModel.GetObjectDistanceFromEarth();
			// Azimuth, altitude and distance are drawn from live model values on every frame.
			if(line.GetLineType() == DataDisplay.LineType.AZIMUTH)
			{
				line.drawLiveData(customText, lineOrigin, dataAltAz.x, scrollYPos, opacity);
			}
			else if(line.GetLineType() == DataDisplay.LineType.ALTITUDE)
			{
				line.drawLiveData(customText, lineOrigin, dataAltAz.y, scrollYPos, opacity);
			}
			else if(line.GetLineType() == DataDisplay.LineType.DISTANCE)
			{
				line.drawLiveDistanceData(customText, lineOrigin, dataDistanceToEarth, scrollYPos, opacity);
			}											
			else
			{
				line.drawWithOffset(lineOrigin, scrollYPos, screenRect.size.width, opacity);
			}
		}
		if(mpDataBoxModel.hasSecondDataImage())
		{			
			Texture2D texU2D = mpDataBoxModel.GetSecondImage();
			
			// draw the image
			mSecondImageRect = DrawImage(texU2D, dataInnerMostYPos + dataImageYOffset, viewport, origin);

			dataImageYOffset = mSecondImageRect.size.height;
			dataBoxImageHeight += dataImageYOffset;
		}


		// end drawing data text / labels / information
		if(heightModifier == 0) heightModifier = tempHeightModifier;	
		
		if (Light.isLightingEnabled()) 
		{
			if (!Bliss.supportsShaders())
				GLES10.glDisable(GLES10.GL_LIGHTING);
		}
		Bliss.glColor4f(1,1,1,opacity);
		
		if (!Bliss.supportsShaders()) 
		{
			GLES10.glEnableClientState(GLES10.GL_TEXTURE_COORD_ARRAY);
			GLES10.glEnable(GLES10.GL_TEXTURE_2D);
		}
		
		// draw the buttons
		Vector2D workingVector = new Vector2D(-10,-10);// offset from the data box origin
		for(Button button : buttons)
		{				
			if(button.isEnabled())
			{
				// offset making sure that the button lies along the outermost edge of the buttons image + its button number
				sScratchPoint.x = origin.x + workingVector.x - button.getWidth();
				sScratchPoint.y = origin.y + workingVector.y - button.getHeight()/2;
				button.draw(sScratchPoint,0);
				
				workingVector.y-= button.getHeight()*BUTTON_OFFSET_SCALE;
			}
		}
		
		Graphics.clipClear();
	}

	/**
	 * Returns the drawn image rect, which also serves as the tap target. Narrow images are widened
	 * to the maximum width, keeping their ratio, then height is capped at a third of the viewport.
	 */
	private CGRect DrawImage(Texture2D dataImage, float yOffset, CGRect viewport, CGPoint origin) 
	{
		float[] textureUVs = mpDataBoxModel.GetImageUVs();
		CGRect lRect = new CGRect(0, 0, dataImage.width, dataImage.height);
		
		// Calculate the maximum image width that will be used for drawing the image
		float maxDataImageWidth = rect.size.width - AndroidUIManager.getActualFontSize(5);
		float maxDataImageHeight = viewport.size.height/3;
		
		// scale the image so it fits inside the data box
		if (lRect.size.width < maxDataImageWidth)
		{
			float ratio = lRect.size.height / lRect.size.width;
			lRect.size.width = maxDataImageWidth;
			lRect.size.height = lRect.size.width * ratio;
		}

		if (lRect.size.height > maxDataImageHeight)
		{
			float ratio = lRect.size.width / lRect.size.height;
			lRect.size.height = maxDataImageHeight;
			lRect.size.width = (lRect.size.height * ratio) - AndroidUIManager.getActualFontSize(5);
		}					

		// now we have the rect which will fit on the data box and orientated to the origin
		
		Vector2D rPos = new Vector2D(0, -lRect.size.height - AndroidUIManager.getActualFontSize(15));
		CGPoint imageOrigin = new CGPoint(origin.x + rPos.x , origin.y + rPos.y - yOffset);
		lRect.origin = imageOrigin;
		// need to ensure the rect scrolls with the rest of the box
		lRect.origin.y += scrollYPos;
		
		// Reset the rect to the calculated max values
		lRect.size.width = maxDataImageWidth;
		
		// draw the black/blue dividing panels
		Bliss.glColor4f(0,0,0,opacity);
		Graphics.drawRect(lRect, true);
		Bliss.glColor4f(0.2f,0.3f,0.5f,opacity);
		Graphics.drawRect(lRect, false);
		// The image is inset 1 px so the outline stays visible.
		lRect.size.height -= 2;
		lRect.size.width -= 1;
		lRect.origin.y += 1;
		lRect.origin.x += 1;
		
		// Portrait images are narrowed by their height-to-width ratio. A 100x200 image gets half
		// the frame width.
		if (dataImage.width < dataImage.height)
		{
			float ratio = (float) dataImage.height/dataImage.width;
			
			lRect.size.width = lRect.size.width / ratio;
		}
		
		if (!Bliss.supportsShaders()) {
			GLES10.glEnableClientState(GLES10.GL_TEXTURE_COORD_ARRAY);
			GLES10.glEnable(GLES10.GL_TEXTURE_2D);
		}
		Bliss.glColor4f(1,1,1,opacity);		
		dataImage.drawInRect(lRect, textureUVs);
		return lRect;
	}


	public CGSize getSize() 
	{
		return size;
	}

	public boolean isEnabled() 
	{
		return enabled;
	}


	/**
	 * Full screen width, and half the screen height minus 60 with a floor of 200. An 800 px screen
	 * gives 340; a 400 px screen gives 200.
	 */
	private CGSize maxSize(CGRect screenRect) {

		float maxWidth = screenRect.size.width;
		float maxHeight = screenRect.size.height;
		
		CGSize lMaxSize = new CGSize(maxWidth,Math.max(200, maxHeight/2 - 60));
		return lMaxSize;
	}
	
	
}
