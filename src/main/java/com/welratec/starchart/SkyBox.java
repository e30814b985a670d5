package com.welratec.starchart;

import android.opengl.GLES10;

import com.welratec.android.opengl.Bliss;
import com.welratec.android.opengl.Graphics;
import com.welratec.android.opengl.Texture2D;
import com.welratec.android.opengl.shaders.TextureShader;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * The faint background of the sky: six images on a cube around the camera, in the sky frame
 * (y to the celestial pole).
 */
public class SkyBox
{
	private final Texture2D[] mxFaces;
	private final FloatBuffer[] mxVertices = new FloatBuffer[6];
	private final FloatBuffer[] mxUVs = new FloatBuffer[6];
	private final float[] mafMVP = new float[16];

	// Corners of each face (as a triangle strip): n, s, e, w, up, down
	private static final float[][] CORNERS = {
			{ -1, -1, -1, 1, -1, -1, -1, 1, -1, 1, 1, -1 },
			{ 1, -1, 1, -1, -1, 1, 1, 1, 1, -1, 1, 1 },
			{ -1, -1, 1, -1, -1, -1, -1, 1, 1, -1, 1, -1 },
			{ 1, -1, -1, 1, -1, 1, 1, 1, -1, 1, 1, 1 },
			{ -1, 1, -1, 1, 1, -1, -1, 1, 1, 1, 1, 1 },
			{ -1, -1, 1, 1, -1, 1, -1, -1, -1, 1, -1, -1 } };

	public SkyBox(Texture2D n, Texture2D s, Texture2D e, Texture2D w, Texture2D up, Texture2D down)
	{
		mxFaces = new Texture2D[] { n, s, e, w, up, down };
		for (int i = 0; i < 6; i++)
		{
			Texture2D face = mxFaces[i];
			mxVertices[i] = buffer(CORNERS[i]);
			mxUVs[i] = buffer(new float[] { 0, face._maxT, face._maxS, face._maxT, 0, 0, face._maxS, 0 });
		}
	}

	private static FloatBuffer buffer(float[] values)
	{
		FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		buffer.put(values).position(0);
		return buffer;
	}

	/** Draws the cube with the sky frame's matrix loaded; the zoom does not change it. */
	public void draw(float zoom)
	{
		Bliss.glColor4f(1, 1, 1, 1);
		Graphics.getMVPMatrix(mafMVP);
		for (int i = 0; i < 6; i++)
		{
			if (Bliss.supportsShaders())
			{
				TextureShader.draw(mxFaces[i].getTextureID(), mafMVP, mxVertices[i], mxUVs[i], GLES10.GL_TRIANGLE_STRIP, 0, 4);
			}
			else
			{
				GLES10.glEnable(GLES10.GL_TEXTURE_2D);
				GLES10.glEnableClientState(GLES10.GL_TEXTURE_COORD_ARRAY);
				mxFaces[i].bind();
				GLES10.glVertexPointer(3, GLES10.GL_FLOAT, 0, mxVertices[i]);
				GLES10.glTexCoordPointer(2, GLES10.GL_FLOAT, 0, mxUVs[i]);
				GLES10.glDrawArrays(GLES10.GL_TRIANGLE_STRIP, 0, 4);
			}
		}
		if (!Bliss.supportsShaders())
		{
			GLES10.glDisableClientState(GLES10.GL_TEXTURE_COORD_ARRAY);
			GLES10.glDisable(GLES10.GL_TEXTURE_2D);
		}
	}
}
