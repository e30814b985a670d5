/*
 * Implements IPlatformUIManager for Android. The screen width and height come from the CGRect
 * given at construction, while ProcessEvents and Update do nothing. SetUIManager stores an
 * AndroidUIManager reference alongside the rectangle.
 */
package com.welratec.starchart.ui;

import com.welratec.android.opengl.CGRect;
import com.welratec.starchart.xplat.input.IPlatformUIManager;

public class UIManagerXPlatAdapter implements IPlatformUIManager
{  
  
  @Override
  public void ProcessEvents() {}

  
  private AndroidUIManager	mxUIManager		= null;
  private CGRect						mxScreenRect	= null;

	
  public UIManagerXPlatAdapter(final CGRect xScreenRect)
  {
    this.mxScreenRect	= xScreenRect;       
  }
  
  
	public void SetUIManager(final AndroidUIManager xUIManager)
	{
		 this.mxUIManager = xUIManager;
	}


	
  @Override
  public void Update(float fFOV) {} 

  
  @Override
  public float GetScreenWidth()		{ return this.mxScreenRect.size.width; }

  
  @Override
  public float GetScreenHeight()	{ return this.mxScreenRect.size.height; }

  

}
