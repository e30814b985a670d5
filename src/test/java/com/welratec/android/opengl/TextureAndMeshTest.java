/*
 * Checks that a text texture records its measured width and the fraction of its power-of-two
 * texture it covers, that a texture page splits that size, and how quad-sphere and sphere meshes
 * build their surfaces and normals.
 */
package com.welratec.android.opengl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.graphics.Paint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Text textures in power of two textures, texture pages, and the surfaces planets look up. */
@RunWith(RobolectricTestRunner.class)
public class TextureAndMeshTest
{
	@Test
	public void textTextureKnowsThePartOfItsTextureItCovers()
	{
		Paint paint = new Paint();
		paint.setTextSize(20);
		Texture2D text = new Texture2D("Betelgeuse", paint);

		assertEquals((int) Math.ceil(paint.measureText("Betelgeuse")), text.width);
		// Next power of two at or above the width: 100 gives highestOneBit(99) = 64, shifted to
		// 128; 64 stays 64.
		int potWidth = Integer.highestOneBit(text.width - 1) << 1;
		assertEquals(text.width / (float) potWidth, text._maxS, 1e-6);

		int pageWidth = text.width, pageHeight = text.height;
		text.setAsTexturePage(2, 1);
		// Two columns by one row halve the width and keep the height.
		assertEquals(pageWidth / 2, text.width);
		assertEquals(pageHeight, text.height);
	}

	@Test
	public void quadSphereSurfacesAreNamedByFaceAndCell()
	{
		Mesh sphere = new Mesh(Mesh.MeshType.QUAD_SPHERE, Vector3D.ZERO(), Vector3D.ZERO(), Vector3D.ONE(), 1f, 2, 4);

		// Six cube faces, each cut into 2 by 2 cells, give 24 surfaces.
		assertEquals(6 * 2 * 2, sphere.getSurfaces().size());
		Surface cell = sphere.getSurface("Cubeface5, Surface1,0");
		assertNotNull(cell);
		// 4 along a face over 2 cells is 2 by 2 quads per cell, two triangles each: 8.
		assertEquals((4 / 2) * (4 / 2) * 2, cell.getTriangleCount());
	}

	@Test
	public void smallSpheresHaveRoomForTheirVerticesAndNormalsFollowTheirFaces()
	{
		Mesh sphere = new Mesh(Mesh.MeshType.SPHERE, Vector3D.ZERO(), Vector3D.ZERO(), Vector3D.ONE(), 2f, 4);
		sphere.calculateNormals();
		// The top vertex's normal lies along the axis
		assertEquals(1, Math.abs(sphere.getNormal(0).y), 1e-5);
	}
}
