/*
 * Builds and draws a textured patch lying on the unit view sphere. The constructor sizes a grid of
 * xSegments by ySegments cells, and makeMesh lays out a flat rectangle at z = 1, stretched on x by
 * widthFactor, bends each vertex onto the sphere and packs positions and UVs into float buffers.
 * draw creates the texture on its first call, rotates into sky position, then draws one triangle
 * strip per grid row through either the GLES10 or the shader path. clear drops the texture so the
 * next draw builds it again.
 */
package com.welratec.starchart;

import android.opengl.GLES10;
import android.opengl.GLES20;

import com.welratec.android.opengl.Bliss;
import com.welratec.android.opengl.Extensions;
import com.welratec.android.opengl.Graphics;
import com.welratec.android.opengl.Texture2D;
import com.welratec.android.opengl.TextureCoord;
import com.welratec.android.opengl.Vector2D;
import com.welratec.android.opengl.Vertex3D;
import com.welratec.android.opengl.shaders.TextureShader;

import java.nio.Buffer;
import java.nio.FloatBuffer;

public class ConstellationImage
{
	

	private Vertex3D[] textureVertices;
	private TextureCoord[] textureUVs;
	private FloatBuffer mVertexBuffer;
	private FloatBuffer mUVBuffer;
	private int xSegments;
	private int ySegments;
	private int vertexCount;
	private int miImageResourceID;
	private float textureRotation;
	private Vector2D texturePosition;
	private float widthFactor;
	private Texture2D texture;
	/**
	 * Static, so all instances share one matrix; each new instance replaces the array, and draw
	 * refills it before the shader path uses it.
	 */
	private static float[] mvpMatrix;
	
	public ConstellationImage(int imageName, double x, double y, double scale, double rotation, double inWidthFactor)
	{
		commonInit(imageName, (float)x, (float)y, (float)scale, (float)rotation, (float)inWidthFactor, 1, 1);
	}
	public ConstellationImage(int imageName, double x, double y, double scale, double rotation)
	{
		commonInit(imageName, (float)x, (float)y, (float)scale, (float)rotation, 1.0f, 4, 4);
	}


	private void commonInit(int imageName, float x, float y, float scale, float rotation, float inWidthFactor, int inXSegments, int inYSegments)
	{
		miImageResourceID = imageName;
		texturePosition = new Vector2D(x, y);
		textureRotation = rotation;
		xSegments = inXSegments;
		ySegments = inYSegments;
		// Each row strip holds two left-edge vertices plus two per cell: the 4x4 grid gives
		// (4*2+2)*4 = 40 vertices, and the 1x1 grid gives 4.
		vertexCount = (xSegments*2+2)*ySegments;
		textureVertices = new Vertex3D[vertexCount];
		textureUVs = new TextureCoord[vertexCount];
		widthFactor = inWidthFactor;

		makeMesh(scale);
		mvpMatrix = new float[16];


	}
	private static Vertex3D cubeToSphere(float x, float y, float z)
	{
		//maps a point on the unit cube onto the unit sphere
		Vertex3D ret = new Vertex3D (		
				x * java.lang.Math.sqrt(1.0f-y*y/2.0f-z*z/2.0f+y*y*(z*z)/3.0f) ,
				y * java.lang.Math.sqrt(1.0f-z*z/2.0f-x*x/2.0f+z*z*(x*x)/3.0f) ,
				z * java.lang.Math.sqrt(1.0f-x*x/2.0f-y*y/2.0f+x*x*(y*y)/3.0f)
				);
		// Worked check: the face centre (0,0,1) stays (0,0,1), and the corner (1,1,1) scales each
		// axis by sqrt(1-1/2-1/2+1/3) = sqrt(1/3), giving length 1.
		return ret;
	}
	
	private void makeMesh(float scale)
	{
		float x1Mu;
		float y1Mu;
		float x2Mu;
		float y2Mu;
		int vertexIndex = 0;

		float fminX = -1.0f * widthFactor * scale;
		float fminY = -1.0f * scale;
		float fmaxX = 1.0f * widthFactor * scale;
		float fmaxY = 1.0f * scale;

		for (int y1 = 0; y1<ySegments; y1++)
		{
			for (int x1 = 0; x1 < xSegments; x1++)
			{
				x1Mu = 1.0f*x1 / (xSegments * 1.0f);// multiply by 1.0f to ensure we're working with floats
				y1Mu = 1.0f*y1 / (ySegments * 1.0f);
				x2Mu = 1.0f*(x1+1) / (xSegments * 1.0f);
				y2Mu = 1.0f*(y1+1) / (ySegments * 1.0f);

				//projecting onto a plane and then bending the plane around the view sphere

				float x1Pos = Extensions.lerp2D(x1Mu, fminX, fmaxX);
				float y1Pos = Extensions.lerp2D(y1Mu, fminY, fmaxY);
				float x2Pos = Extensions.lerp2D(x2Mu, fminX, fmaxX);
				float y2Pos = Extensions.lerp2D(y2Mu, fminY, fmaxY);

				// Only a row's first cell emits its left edge; each later cell reuses the previous
				// cell's right edge, which keeps the row one continuous strip. Each pair goes in
				// y2-then-y1 order so the strip alternates between the two row edges.
				if (x1==0)
				{
					textureVertices[vertexIndex + 0] = cubeToSphere(x1Pos, y2Pos, 1.0f);
					textureUVs[vertexIndex + 0] = new TextureCoord(x1Mu, y2Mu);

					textureVertices[vertexIndex + 1] = cubeToSphere(x1Pos, y1Pos, 1.0f);
					textureUVs[vertexIndex + 1] = new TextureCoord(x1Mu, y1Mu);


					vertexIndex+=2;
				}

				textureVertices[vertexIndex + 0] = cubeToSphere(x2Pos, y2Pos, 1.0f);
				textureUVs[vertexIndex + 0] = new TextureCoord(x2Mu, y2Mu);

				textureVertices[vertexIndex + 1] = cubeToSphere(x2Pos, y1Pos, 1.0f);
				textureUVs[vertexIndex + 1] = new TextureCoord(x2Mu, y1Mu);

				vertexIndex +=2;

			}


		}




		mVertexBuffer = Vertex3D.arrayToFloatBuffer(textureVertices);
		mUVBuffer = TextureCoord.toFloatBuffer(textureUVs);

	}


	public void draw()
	{
		// The filters are set only here, when the texture is created, so they apply again only
		// after clear forces a rebuild.
		if (texture == null)
		{
			texture = new Texture2D(miImageResourceID);

			if (Bliss.supportsShaders())
			{
				GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
				GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
			}
			else
			{
				GLES10.glTexParameterx(GLES10.GL_TEXTURE_2D, GLES10.GL_TEXTURE_MIN_FILTER, GLES10.GL_NEAREST);
				GLES10.glTexParameterx(GLES10.GL_TEXTURE_2D, GLES10.GL_TEXTURE_MAG_FILTER, GLES10.GL_LINEAR);
			}
		}

		//	move to texture space
		Bliss.glPushMatrix();
		// Yaws by texturePosition.x, then pitches by texturePosition.y, then rolls by
		// textureRotation+180, moving the patch from +z to its place on the sphere; the pop at the
		// end restores the matrix for later drawing.
		Bliss.glRotate(texturePosition.x, 0.0f, 1.0f, 0.0f);
		Bliss.glRotate(texturePosition.y, 1.0f, 0.0f, 0.0f);
		Bliss.glRotate(textureRotation+180, 0.0f, 0.0f, 1.0f);
		
		texture.bind();
		

		((Buffer) mVertexBuffer).position(0);
		((Buffer) mUVBuffer).position(0);
		
		if (!Bliss.supportsShaders())
		{
			GLES10.glEnableClientState(GLES10.GL_TEXTURE_COORD_ARRAY); //does not need to be activated for shader based stuff
			GLES10.glEnable(GLES10.GL_TEXTURE_2D);
		}
		else
		{
			Graphics.getMVPMatrix(mvpMatrix);
		}

		// Counts vertices already drawn. Both draw paths start from the buffers' current
		// positions, so advancing those positions selects the next row.
		int offset = 0;

		for (int y = 0; y<ySegments; y++)
		{
			if (!Bliss.supportsShaders())
			{
				GLES10.glVertexPointer(3, GLES10.GL_FLOAT, 0, mVertexBuffer);
				GLES10.glTexCoordPointer(2, GLES10.GL_FLOAT, 0, mUVBuffer);
				GLES10.glDrawArrays(GLES10.GL_TRIANGLE_STRIP, 0, xSegments*2 + 2);
			}
			else
			{
				TextureShader.draw(texture.getTextureID(),mvpMatrix, mVertexBuffer,  mUVBuffer, GLES20.GL_TRIANGLE_STRIP, 0, xSegments*2 + 2);
			}
			// Buffer positions count floats: three per vertex and two per UV. For four segments,
			// row 1 starts at vertex 10, which is float 30 in the vertex buffer and float 20 in
			// the UV buffer.
			offset += xSegments*2 + 2;
			((Buffer) mVertexBuffer).position(offset*3);
			((Buffer) mUVBuffer).position(offset*2);
		}

		Bliss.glPopMatrix();//	move back from the texture space
		

	}
	/**
	 * Drops the cached texture, so the next draw loads it again from the resource id.
	 */
	public void clear()
	{
		texture = null;
	}
	
	public int getResId()
	{
		return miImageResourceID;
	}

}
