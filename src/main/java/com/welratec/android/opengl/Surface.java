/*
 * Stores up to maxTriangles triangles both as Face3D objects and as indices in a native-order
 * direct short buffer. It draws them in one glDrawElements call through GL ES 2 or 1, after
 * applying its material if one is set.
 */
package com.welratec.android.opengl;

import android.opengl.GLES10;
import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;

/**
 * A named set of indexed triangles of a mesh, drawn with one material.
 */
public class Surface {
	private String name;
	private short index;
	private Face3D[] triangles;
	private int triangleCount;
	private ShortBuffer indexBuffer;
	private Material material;

	public Surface(String name, int maxTriangles) {
		this(name, maxTriangles, 0);
	}

	public Surface(String name, int maxTriangles, int index) {
		this.name = name;
		this.index = (short) index;
		triangles = new Face3D[maxTriangles];
		// Three unsigned short indices per triangle, two bytes each.
		indexBuffer = ByteBuffer.allocateDirect(maxTriangles * 3 * 2).order(ByteOrder.nativeOrder()).asShortBuffer();
	}

	public void addTriangle(short v1, short v2, short v3) {
		triangles[triangleCount] = new Face3D(v1, v2, v3);
		// Absolute puts leave the buffer position alone; triangle n fills slots 3n to 3n+2. Adding
		// past maxTriangles throws from the triangles array before the buffer is touched.
		indexBuffer.put(triangleCount * 3, v1);
		indexBuffer.put(triangleCount * 3 + 1, v2);
		indexBuffer.put(triangleCount * 3 + 2, v3);
		triangleCount++;
	}

	public int getTriangleCount() {
		return triangleCount;
	}

	public Face3D getTriangle(int i) {
		return triangles[i];
	}

	public String getName() {
		return name;
	}

	public short getIndex() {
		return index;
	}

	public void applyMaterial(Material material) {
		this.material = material;
	}

	public Material getMaterial() {
		return material;
	}

	public boolean isToBeDrawn() {
		return true;
	}

	public void draw(Color baseColor) {
		if (material != null) {
			material.useForDrawing(new Color3D(baseColor));
		}
		// Draws from index 0; GL_UNSIGNED_SHORT reads the shorts as 0..65535, as Face3D does.
		indexBuffer.position(0);
		if (Bliss.supportsShaders()) {
			GLES20.glDrawElements(GLES20.GL_TRIANGLES, triangleCount * 3, GLES20.GL_UNSIGNED_SHORT, indexBuffer);
		} else {
			GLES10.glDrawElements(GLES10.GL_TRIANGLES, triangleCount * 3, GLES10.GL_UNSIGNED_SHORT, indexBuffer);
		}
	}

	public void clearDebugCollisions() {
	}
}
