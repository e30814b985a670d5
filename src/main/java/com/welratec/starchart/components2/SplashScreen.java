/*
 * Drives a fading splash screen. Update moves an animation clock forward or back by the time step,
 * clamps it to the range 0 to 2 seconds, and turns it into an alpha. Draw does nothing until that
 * clock is above zero. It then darkens the viewport with black at that alpha, adds the background
 * image additively, and blends the logo and the loading bar over it with normal alpha blending.
 * The static GetLocalTitle picks a title texture from the default locale's language.
 */
package com.welratec.starchart.components2;

import android.content.Context;
import android.graphics.Typeface;
import android.opengl.GLES10;

import com.welratec.android.opengl.Bliss;
import com.welratec.android.opengl.CGPoint;
import com.welratec.android.opengl.CGRect;
import com.welratec.android.opengl.Graphics;
import com.welratec.android.opengl.Texture2D;
import com.welratec.starchart.R;

import java.util.Locale;

public class SplashScreen
{
	// Model
	private CGRect splashViewportRect;
	/**
	 * Fraction of the loading bar's width that is filled; it is used as a plain multiplier with no
	 * clamping, so 1 fills the bar.
	 */
	private float mfProgress;
	private float mfAlpha;
	/**
	 * Animation clock in seconds, held between 0 and sfAnimationDuration by Update.
	 */
	private float mfAnimationTime;
	private static final float sfAnimationDuration = 2.0f;

	// View
	private Texture2D splashScreen;
	private Texture2D loadingBarGradient;
	private Texture2D welraTecLogo;

	public SplashScreen(CGRect screenRect, Typeface typeface, Context context)
	{
		mfAlpha = 0.0f;
		splashViewportRect = new CGRect(screenRect.origin, screenRect.size);
		mfAnimationTime = 0.0f;

        splashScreen = new Texture2D(R.raw.loading_screen);
        loadingBarGradient = new Texture2D(R.raw.loading_bar_gradient);

		welraTecLogo = new Texture2D(R.raw.welratec);
    }
	
    public static Texture2D GetLocalTitle()
	{
		// Languages are matched by comparing display names. English and any language not listed
		// both fall through to the default title.
		if(Locale.getDefault().getDisplayLanguage().equals(Locale.ENGLISH.getDisplayLanguage()))
			return new Texture2D(R.raw.title);
		else
		if(Locale.getDefault().getDisplayLanguage().equals(Locale.CHINESE.getDisplayLanguage()))
			return new Texture2D(R.raw.title_chinese);
		else
		if(Locale.getDefault().getDisplayLanguage().equals(Locale.FRENCH.getDisplayLanguage()))
			return new Texture2D(R.raw.title_french);
		else
		if(Locale.getDefault().getDisplayLanguage().equals(Locale.GERMAN.getDisplayLanguage()))
			return new Texture2D(R.raw.title_german);
		else
		if(Locale.getDefault().getDisplayLanguage().equals(Locale.ITALIAN.getDisplayLanguage()))
			return new Texture2D(R.raw.title_italian);
		else
		if(Locale.getDefault().getDisplayLanguage().equals(Locale.JAPANESE.getDisplayLanguage()))
			return new Texture2D(R.raw.title_japanese);
		else
		if(Locale.getDefault().getDisplayLanguage().equals(Locale.KOREAN.getDisplayLanguage()))
			return new Texture2D(R.raw.title_korean);
		else
		if(Locale.getDefault().getLanguage().equals("es")) // Spanish is matched by its language code
			return new Texture2D(R.raw.title_spanish);
		else
			return new Texture2D(R.raw.title);
	}

    public void Update(float fTimeStep, float progress, boolean bFadeIn)
    {
    	// Fading in advances the clock and fading out rewinds it, so a fade-out that starts
    	// mid-fade-in reverses from the current alpha instead of jumping.
    	mfAnimationTime += bFadeIn ? fTimeStep : -fTimeStep;

    	if(mfAnimationTime < 0.0f)
    		mfAnimationTime = 0.0f;

    	if(mfAnimationTime > sfAnimationDuration)
    		mfAnimationTime = sfAnimationDuration;
    	
    	mfProgress = progress;
    	// Alpha is linear in the clock: after 0.5 s of fade-in it is 0.5 / 2 = 0.25.
    	mfAlpha = mfAnimationTime / sfAnimationDuration;
    }

    public void Draw()
    {
    	// A zero clock covers both the not-yet-faded-in and the fully-faded-out cases.
    	if(mfAnimationTime <= 0.0f)
    		return; // We have not animated in yet.

		Bliss.glInvoke("glEnable", GLES10.GL_BLEND);
		Bliss.glInvoke("glBlendFunc", GLES10.GL_SRC_ALPHA, GLES10.GL_ONE_MINUS_SRC_ALPHA);
		Bliss.glInvoke("glDisable", GLES10.GL_DEPTH_TEST);
		
		GLES10.glEnable(GLES10.GL_TEXTURE_2D);

		Graphics.setToScreenProjection(splashViewportRect, 0.0f);

    	// A black rectangle over the whole viewport at the current alpha darkens whatever lies
    	// behind the splash.
    	Bliss.glColor4f(0.0f, 0.0f, 0.0f, mfAlpha);
		Graphics.drawRect(splashViewportRect, true);

		// Additive blending with the colour scaled by alpha brightens the background from nothing
		// to the full image as the fade progresses.
		Bliss.glInvoke("glBlendFunc", GLES10.GL_ONE, GLES10.GL_ONE);

		Bliss.glColor4f(mfAlpha, mfAlpha, mfAlpha, 1.0f);

		DrawBackground();

		// Normal alpha blending is restored before the logo and loading bar are drawn.
		Bliss.glInvoke("glBlendFunc", GLES10.GL_SRC_ALPHA, GLES10.GL_ONE_MINUS_SRC_ALPHA);

		Bliss.glColor4f(1.0f, 1.0f, 1.0f, mfAlpha);

		DrawEGLogo();

		DrawLoadingBar();
    }

    private void DrawBackground()
    {
		float screenWidth = splashViewportRect.size.width;
		float screenHeight = splashViewportRect.size.height;
		
		CGPoint screenCentre = new CGPoint(screenWidth * 0.5f, 0.5f * screenHeight);

		float screenDiameter = Math.min(screenWidth, screenHeight);

		float imageDiameter = splashScreen.width;
		
		float finalScale = (screenDiameter / imageDiameter);

		// The image width is fitted to 70% of the shorter screen side: on an 800x480 screen with a
		// 512-wide image, 480 / 512 * 0.7 gives about 0.656.
		finalScale = (float) (0.7 * finalScale);
		
		splashScreen.drawCentredAtPoint(screenCentre, 0.0f, finalScale);
    }

    private void DrawEGLogo()
    {
		float screenWidth = splashViewportRect.size.width;
		float screenHeight = splashViewportRect.size.height;
		
		float egLogoWidth = welraTecLogo.width;
		float egLogoHeight = welraTecLogo.height;
		
		float artWidth = egLogoWidth;
		float artHeight = egLogoHeight;
		
		float screenDiameter = Math.min(screenWidth, screenHeight);

		float egLogoScale = screenDiameter / artWidth;

		// The logo spans half the shorter screen side: with 480 and a 256-wide logo the scale is
		// 0.9375, making it 240 wide.
		egLogoScale *= 0.5f;

		artWidth *= egLogoScale;
		artHeight *= egLogoScale;
		
		// The centre sits half a scaled width in from the right edge and half a scaled height from
		// y = 0, so the logo rests against that corner.
		CGPoint egLogoPosition = new CGPoint(screenWidth - (artWidth * 0.5f), 0.5f * artHeight);

		welraTecLogo.drawCentredAtPoint(egLogoPosition, 0.0f, egLogoScale);
    }

    private void DrawLoadingBar()
    {
		float screenWidth = splashViewportRect.size.width;
		float screenHeight = splashViewportRect.size.height;

		// The bar is half the screen wide and 1% of it high, truncated to whole pixels: on 800x480
		// that is 400x4, centred at (400, 80).
		int progressWidth = (int) (0.5f * screenWidth);
		int progressHeight = (int) (0.01f * screenHeight);
		
		CGPoint progressPosition = new CGPoint(0.5f * screenWidth, 1.0f / 6.0f * screenHeight);

		Bliss.glColor4f(0.1f, 0.3f, 0.78f, mfAlpha);
		// A 2-pixel blue frame is drawn first, then a 1-pixel black inset over it, so one blue
		// pixel stays visible around the black track.
		Graphics.drawRect(new CGRect(progressPosition.x - (progressWidth / 2) - 2, progressPosition.y - (progressHeight / 2) - 2, progressWidth + 4, progressHeight + 4), true);

		Bliss.glColor4f(0.0f, 0.0f, 0.0f, mfAlpha);
		Graphics.drawRect(new CGRect(progressPosition.x - (progressWidth / 2) - 1, progressPosition.y - (progressHeight / 2) - 1, progressWidth + 2, progressHeight + 2), true);

		Bliss.glColor4f(1.0f, 1.0f, 1.0f, mfAlpha);
		// The gradient grows from the bar's left edge by mfProgress; at 0.5 on an 800-wide screen
		// it is 200 pixels wide.
		loadingBarGradient.drawInRect(new CGRect(progressPosition.x - (progressWidth / 2), progressPosition.y - (progressHeight / 2), progressWidth *  mfProgress, progressHeight));
    }
}
