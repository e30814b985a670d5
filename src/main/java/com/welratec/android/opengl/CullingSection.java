/*
 * A polygon of shared points, with an id and a list of child sections, that tests whether points
 * or triangles fall inside it on the x–z plane and can draw its own outline for debugging; the
 * tests here never consult the children.
 */
package com.welratec.android.opengl;

import android.opengl.GLES20;

import com.welratec.android.opengl.shaders.PolygonUniformColorShader;

import java.nio.FloatBuffer;
import java.util.ArrayList;

public class CullingSection {
	private int id;
	private Vertex3D[] cullingSectionPoints;
	private ArrayList<CullingSection> childrenSections;
	
	private FloatBuffer mDebugBuf;

	public CullingSection(int inId, Vertex3D[] inPoints) {
		id = inId;
		cullingSectionPoints = inPoints;
		childrenSections = new ArrayList<CullingSection>();
	}

	public boolean containsPoint(Vertex3D p) {
		boolean c = false;
		if (p != null) {
			int i, j;
			// Even-odd ray cast on x and z with y ignored: each edge that straddles p.z and
			// crosses to the right of p flips c. For the square (0,0),(2,0),(2,2),(0,2) and
			// p=(1,1), only the edge at x=2 flips, giving true. The straddle test runs first, so
			// the division never sees two equal z values.
			for (i = 0, j = cullingSectionPoints.length - 1; i < cullingSectionPoints.length; j = i++) {
				if ( ((cullingSectionPoints[i].z > p.z) != (cullingSectionPoints[j].z > p.z)) &&
						(p.x < (cullingSectionPoints[j].x - cullingSectionPoints[i].x) * (p.z - cullingSectionPoints[i].z) / (cullingSectionPoints[j].z - cullingSectionPoints[i].z) + cullingSectionPoints[i].x) )
					c = !c;
			}
		}
		return c;
	}

	/**
	 * A face counts as inside when the mean of its three vertex positions does.
	 */
	public boolean containsTriangle(Mesh inMesh, Face3D inFace) {
		Vertex3D center = new Vertex3D(inMesh.getVertexPosition(inFace.v1()));
		center.add(inMesh.getVertexPosition(inFace.v2()));
		center.add(inMesh.getVertexPosition(inFace.v3()));
		center.divide(3);
		return containsPoint(center);
	}

	public int getId() {
		return id;
	}

	public void addChildSection(CullingSection childSection) {
		if (!childrenSections.contains(childSection)) {
			childrenSections.add(childSection);
		}
	}

	public ArrayList<CullingSection> getChildrenSections() {
		return childrenSections;
	}

	public void drawDebug(float[] mvpMatrix, boolean filled, Color3D color) {
		if (mDebugBuf == null) {
			mDebugBuf = Vertex3D.arrayToFloatBuffer(cullingSectionPoints);	
		}
		
		// color is set to alpha 0.5 for the fill and then restored, so the caller's object ends
		// with the alpha it had.
		if (filled) {
			float originalAlpha = color.alpha;
			color.alpha = 0.5f;
			Bliss.glColor4f(color);
			PolygonUniformColorShader.draw(mvpMatrix, mDebugBuf, GLES20.GL_TRIANGLE_FAN, 0, cullingSectionPoints.length);
			color.alpha = originalAlpha;
		}
		
		Bliss.glColor4f(color);
		mDebugBuf.position(0);
		PolygonUniformColorShader.draw(mvpMatrix, mDebugBuf, GLES20.GL_LINE_LOOP, 0, cullingSectionPoints.length);
	}
}
