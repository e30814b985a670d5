/*
 * Holds the wrap and filter parameters for a texture and writes them to the currently bound
 * GL_TEXTURE_2D through the GLES10 or GLES20 entry points, chosen by Bliss.supportsShaders().
 * apply therefore has to run after the texture is bound.
 */
package com.welratec.android.opengl;

import android.opengl.GLES10;
import android.opengl.GLES20;
import android.util.Log;

public class OpenGLTexture3DSettings
{
	private boolean usingMipMaps;
	private int wrapS;
	private int wrapT;
	private int minFilter;
	private int magFilter;

	/**
	 * defs for textures
	 * wrapS,wrapT used for repeating, min/mag used for filtering.
	 */
	public OpenGLTexture3DSettings( boolean mipMapping, int wrapS, int wrapT, int minFilter, int magFilter )
	{
		usingMipMaps = mipMapping;
		this.wrapS = wrapS;
		this.wrapT = wrapT;
		this.minFilter = minFilter;
		this.magFilter = magFilter;
	}

	public void apply()
	{
		// set up mapping properties
		if( !Bliss.supportsShaders() )
		{
			GLES10.glTexParameterx( GLES10.GL_TEXTURE_2D, GLES10.GL_TEXTURE_WRAP_S, wrapS );
			GLES10.glTexParameterx( GLES10.GL_TEXTURE_2D, GLES10.GL_TEXTURE_WRAP_T, wrapT );
		}
		else
		{
			GLES20.glTexParameteri( GLES10.GL_TEXTURE_2D, GLES10.GL_TEXTURE_WRAP_S, wrapS );
			GLES20.glTexParameteri( GLES10.GL_TEXTURE_2D, GLES10.GL_TEXTURE_WRAP_T, wrapT );
		}

		if( usingMipMaps )
		{
			// When mipmapping is requested with a non-mipmap minifying filter, apply logs an error
			// and returns early. Neither the min nor the mag filter is then set, and the texture
			// keeps GL's default filters.
			switch( minFilter )
			{
			case GLES20.GL_NEAREST:
			case GLES20.GL_LINEAR:
				Log.e("Android OpenGL", "mipmapping is enabled for this texture but texture filter does not use it.");
				return;
			default:
				break;
			}
		}

		// apply texture filtering options
		if( !Bliss.supportsShaders() )
		{
			GLES10.glTexParameterx( GLES10.GL_TEXTURE_2D, GLES10.GL_TEXTURE_MIN_FILTER, minFilter );
			GLES10.glTexParameterx( GLES10.GL_TEXTURE_2D, GLES10.GL_TEXTURE_MAG_FILTER, magFilter );
		}
		else
		{
			GLES20.glTexParameteri( GLES10.GL_TEXTURE_2D, GLES10.GL_TEXTURE_MIN_FILTER, minFilter );
			GLES20.glTexParameteri( GLES10.GL_TEXTURE_2D, GLES10.GL_TEXTURE_MAG_FILTER, magFilter );
		}
	}

	/**
	 * OpenGLTexture3D reads this to decide whether to generate mipmaps after upload.
	 */
	public boolean isUsingMipMaps()
	{
		return usingMipMaps;
	}
}
