/*
 * Specialises Planet for the Sun: its own image doubles as the corona texture. DrawProminences
 * overlays the atmosphere and prominence meshes on the planet mesh, and DrawBloom draws the corona
 * around the Sun's screen position.
 */
package com.welratec.starchart.components2;

import android.opengl.GLES10;

import com.welratec.android.opengl.Bliss;
import com.welratec.android.opengl.EntityRenderer;
import com.welratec.android.opengl.Mesh;
import com.welratec.starchart.Planet;
import com.welratec.starchart.Planets;

/**
 * The Sun: its 3D view has flames and a glowing atmosphere around the disc, and its image is the
 * bloom drawn around it.
 */
public class Sun extends Planet
{
	public Sun(Names inEName, int imageID, Planets.SpriteColors inSpriteColor, int dataImageID, long hash)
	{
		super(inEName, imageID, inSpriteColor, dataImageID, hash);
		coronaTexture = image;
	}

	@Override
	public void DrawProminences(Mesh prominences, Mesh stellarAtmosphere, Mesh planetMesh)
	{
		Bliss.glInvoke("glBlendFunc", GLES10.GL_ONE, GLES10.GL_ONE);
		// The atmosphere is drawn first, then the prominences, both with additive blending; a null
		// mesh is skipped, and each takes the planet mesh's position and scale so it sits on the
		// disc.
		for (Mesh mesh : new Mesh[] { stellarAtmosphere, prominences })
		{
			if (mesh != null)
			{
				mesh.setPosition(planetMesh.getPosition());
				mesh.setScale(planetMesh.getScale());
				EntityRenderer.drawEntity(mesh);
			}
		}
	}

	@Override
	protected void DrawBloom(double deltaTime, float scale)
	{
		Bliss.glInvoke("glBlendFunc", GLES10.GL_ONE, GLES10.GL_ONE);
		// White leaves the texture's own colours at full strength.
		Bliss.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
		coronaTexture.drawCentredAtPoint(screenPosition, 0.0f, scale);
	}
}
