/*
 * Loads an image from a raw resource or an asset into a new GL 2D texture and binds it for
 * drawing. Each constructor builds or takes an OpenGLTexture3DSettings, opens an InputStream and
 * hands it to commonInit. commonInit generates and binds a texture name, applies the settings,
 * pads the decoded bitmap to power-of-two sizes, uploads it and closes the stream.
 * Bliss.supportsShaders() chooses between the GLES10/11 and GLES20 calls throughout. The padded
 * sizes stay in widthP2 and heightP2 and are returned by getWidth and getHeight.
 */
package com.welratec.android.opengl;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.opengl.GLES10;
import android.opengl.GLES11;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.nio.IntBuffer;
import java.util.Arrays;

public class OpenGLTexture3D
{
	/**
	 * One-slot buffer that glGenTextures writes the new texture name into; textureID keeps a copy
	 * of that name.
	 */
	private IntBuffer texture;
	private OpenGLTexture3DSettings settings;
	/**
	 * Read by bind on the GLES20 path to decide whether to regenerate mipmaps before binding.
	 */
	private boolean useMipMaps;	
	
	/**
	 * Power-of-two dimensions of the uploaded bitmap, set by texturePow2Size during commonInit.
	 */
	private int widthP2, heightP2, textureID;
	
	{
		texture = IntBuffer.allocate( 1 );
	}
	
	public OpenGLTexture3D( int resourceID, Context context, OpenGLTexture3DSettings setting )
	{
		settings = setting;
		InputStream is = context.getResources().openRawResource( resourceID );
		commonInit( is, 0, Config.ARGB_8888 );
	}

	public OpenGLTexture3D( int resourceID, Context context, OpenGLTexture3DSettings setting, Config config )
	{
		settings = setting;
		InputStream is = context.getResources().openRawResource( resourceID );
		commonInit( is, 0, config );
	}

	/**
	 * With mipmap true the minifying filter is GL_LINEAR_MIPMAP_LINEAR, because
	 * OpenGLTexture3DSettings.apply skips all filter setup when mipmapping is paired with plain
	 * GL_NEAREST or GL_LINEAR.
	 */
	public OpenGLTexture3D( int resourceID, Context context, boolean mipmap )
	{		
		if( mipmap )
		{
			settings = new OpenGLTexture3DSettings(
					mipmap,
					GLES11.GL_REPEAT,
					GLES11.GL_REPEAT,
					GLES11.GL_LINEAR_MIPMAP_LINEAR,
					GLES11.GL_LINEAR );
		}
		else
		{
			settings = new OpenGLTexture3DSettings(
					mipmap,
					GLES11.GL_REPEAT,
					GLES11.GL_REPEAT,
					GLES11.GL_LINEAR,
					GLES11.GL_LINEAR );
		}
		InputStream is = context.getResources().openRawResource( resourceID );
		commonInit( is, 0, Config.ARGB_8888 );
	}

	public OpenGLTexture3D( Context context, String resourceName, boolean mipmap )
	{
		// setup properties
		if( mipmap )
		{
			settings = new OpenGLTexture3DSettings(
					mipmap,
					GLES11.GL_REPEAT,
					GLES11.GL_REPEAT,
					GLES11.GL_LINEAR_MIPMAP_LINEAR,
					GLES11.GL_LINEAR );
		}
		else
		{
			settings = new OpenGLTexture3DSettings(
					mipmap,
					GLES11.GL_REPEAT,
					GLES11.GL_REPEAT,
					GLES11.GL_LINEAR,
					GLES11.GL_LINEAR );
		}

		// load texture
		InputStream is;
		Resources res = context.getResources();
		try
		{
			// Appends ".png" when it is absent, so "grass" and "grass.png" open the same asset.
			if (!resourceName.endsWith(".png"))
				resourceName += ".png";
			is = res.getAssets().open(resourceName);
			commonInit( is, 0, Config.ARGB_8888 );
		}
		catch (IOException e)
		{
			// If the asset fails to open, commonInit never runs, so no texture name is generated
			// and textureID stays 0.
			Log.e("Android OpenGL", "Error loading texture from assets: " + e.getMessage() + ": " + Arrays.toString(e.getStackTrace()));
		}
	}
	
	public OpenGLTexture3D( int resourceID, int width, int height, Context context )
	{
		// Delegates to the resource constructor with mipmapping on; width and height are not used.
		this( resourceID, context, true );
	}

	private void commonInit( InputStream is, int mipmapLevel, Config config )
	{
		// Only level 0 generates and binds a texture name and applies parameters; any other level
		// uploads into whatever texture is currently bound. On the GLES10/11 path mipmaps come
		// from GL_GENERATE_MIPMAP, set here; on the GLES20 path they come from glGenerateMipmap
		// after the upload.
		if( mipmapLevel == 0 )
		{
			// Generate Textures, if more needed, alter these numbers.
			if( !Bliss.supportsShaders() )
				GLES10.glGenTextures( 1, texture );
			else
				GLES20.glGenTextures( 1, texture );

			// Save the generated texture id
			textureID = texture.get( 0 );

			Bliss.glInvoke( "glBindTexture", GLES10.GL_TEXTURE_2D, textureID );

			// apply settings
			settings.apply();

			// use mipmaps
			if( settings.isUsingMipMaps() && !Bliss.supportsShaders() )
				GLES11.glTexParameteri( GLES10.GL_TEXTURE_2D, GLES11.GL_GENERATE_MIPMAP, 1 );
		}

		// Whichever bitmap results, the finally block uploads it at mipmapLevel and closes the
		// stream, and only then is the bitmap recycled.
		Bitmap bitmap = null;
		try
		{
			BitmapFactory.Options factoryOptions = new BitmapFactory.Options();
			factoryOptions.inDither = false;
			Bitmap b = BitmapFactory.decodeStream( is, null, factoryOptions );
			texturePow2Size( b.getWidth(), b.getHeight() );
			// A non-power-of-two image, for example 100x60, is drawn at the top-left of a
			// transparent 128x64 bitmap, so it fills only part of the texture coordinate range.
			if( b.getWidth() != widthP2 || b.getHeight() != heightP2 )
			{
				bitmap = Bitmap.createBitmap( widthP2, heightP2, config );
				Canvas c = new Canvas( bitmap );
				bitmap.eraseColor( android.graphics.Color.TRANSPARENT );
				android.graphics.Matrix m = new android.graphics.Matrix();		
				c.drawBitmap( b, m, null );
			}
			else
				bitmap = b;
		}
		catch( Exception e )
		{
			// Any failure, including decodeStream returning null, falls back to a 2x2 white bitmap
			// so the upload in finally still has an image.
			bitmap = Bitmap.createBitmap( 2, 2, config );
			bitmap.eraseColor( android.graphics.Color.WHITE );
		}
		finally
		{
			// upload the bitmap to OpenGL ES
			GLUtils.texImage2D( GLES10.GL_TEXTURE_2D, mipmapLevel, bitmap, 0 );

			// close stream
			try { is.close(); } catch (Exception e) { }

			// generate mipmaps
			if( Bliss.supportsShaders() && settings.isUsingMipMaps() )
				GLES20.glGenerateMipmap( GLES20.GL_TEXTURE_2D );			
		}

		// release image from memory
		bitmap.recycle();
	}
	
	public void bind() {
		bind(0);
	}
	
	/**
	 * On the GLES20 path this selects unit GL_TEXTURE0 + textureUnit before binding; on the other
	 * path the unit argument has no effect.
	 */
	public void bind(int textureUnit) 
	{
		if( Bliss.supportsShaders() ) {
			GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + textureUnit);
			if( useMipMaps )
				GLES20.glGenerateMipmap( GLES20.GL_TEXTURE_2D );
		}
		Bliss.glInvoke( "glBindTexture", GLES10.GL_TEXTURE_2D, textureID );
	}

	public static void useDefaultTexture()
	{
		// Binding name 0 leaves no texture bound to GL_TEXTURE_2D.
		Bliss.glInvoke( "glBindTexture", GLES10.GL_TEXTURE_2D, 0 );
	}

	/**
	 * Rounds each side up to the next power of two and leaves sides that already are powers of two
	 * unchanged.
	 */
	private void texturePow2Size( int w1, int h1 )
	{
		int w = w1;
		int h = h1;
		widthP2 = w;
		heightP2 = h;

		// when true, round down to a power of 2 instead of up
		boolean sizeToFit = false;

		// work out power of two sizes
		if( widthP2 != 1 && ( widthP2 & ( widthP2 - 1 ) ) != 0 )
		{
			int i = 1;
			// Doubles i from 1 until it reaches the size; for 100 this runs 1, 2, 4 … 64, 128 and
			// stops at 128. With sizeToFit true the loop would stop one doubling earlier, at 64.
			while( ( ( sizeToFit ) ? ( 2 * i ) : i ) < widthP2 )
				i *= 2;
			widthP2 = i;
		}

		// height
		if( heightP2 != 1 && ( heightP2 & ( heightP2 - 1 ) ) != 0 )
		{
			int i = 1;
			while( ( ( sizeToFit ) ? ( 2 * i ) : i ) < heightP2 )
				i *= 2;
			heightP2 = i;
		}
	}

	public int getTextureID() {
		return textureID;
	}

	/**
	 * Returns the padded width, not the width of the source image.
	 */
	public float getWidth() {
		return widthP2;
	}
	
	public float getHeight() {
		return heightP2;
	}
}
