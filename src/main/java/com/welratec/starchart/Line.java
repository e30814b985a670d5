/*
 * Holds a fixed-capacity list of 3D points and draws them as one GL primitive of the type given at
 * construction. Points are appended first; on the first draw they are copied into a direct
 * native-order buffer. That buffer goes either to the fixed-function GLES10 path or, when Bliss
 * reports shader support, to PolygonUniformColorShader with the current MVP matrix.
 */
package com.welratec.starchart;

import android.opengl.GLES10;

import com.welratec.android.opengl.Bliss;
import com.welratec.android.opengl.Graphics;
import com.welratec.android.opengl.Vertex3D;
import com.welratec.android.opengl.shaders.PolygonUniformColorShader;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class Line {

	private FloatBuffer mVertexBuffer;
	private float[] mfVertices;
	private boolean mbBufferInitialized;
	/**
	 * Static, so one matrix is shared by every Line; each constructor replaces it and each shader
	 * draw refills it.
	 */
	private static float[] mvpMatrix;
	
	private int miType;
	private int miCount = 0;
	
	public Line(int count, int type){
		miType = type;
		// Capacity is three floats per point; adding more than count points throws
		// ArrayIndexOutOfBoundsException.
		mfVertices = new float[count * 3];
		mbBufferInitialized = false; // The vertex buffer is built lazily in the draw method
		
		mvpMatrix = new float[16]; 
	}
	
	public void addAsFloats(float x, float y, float z){
		int i = miCount * 3;
		mfVertices[i + 0] = x;
		mfVertices[i + 1] = y;
		mfVertices[i + 2] = z;
		miCount++;
	}
	
	public void addVertex(Vertex3D v){
		addAsFloats(v.x, v.y, v.z);
	}
    
    public void addVertices(Vertex3D[] v) {
        for (Vertex3D vec: v) {
            addAsFloats(vec.x, vec.y, vec.z);
        }
    }
	
	public void draw(){
		if (!mbBufferInitialized){
			// Four bytes per float, e.g. count 10 gives 30 floats and 120 bytes.
			ByteBuffer vbb = ByteBuffer.allocateDirect(mfVertices.length * 4);
			vbb.order(ByteOrder.nativeOrder());
			mVertexBuffer = vbb.asFloatBuffer();
			mVertexBuffer.put(mfVertices);
			mVertexBuffer.position(0);
			mbBufferInitialized = true;
		}
		
		// Winding is set to clockwise for this draw and restored to counter-clockwise afterwards.
		Bliss.glInvoke("glFrontFace", GLES10.GL_CW);
		
		if (!Bliss.supportsShaders()){
			GLES10.glVertexPointer(3, GLES10.GL_FLOAT, 0, mVertexBuffer);

			GLES10.glDrawArrays(miType, 0, miCount);
		}else{
			Graphics.getMVPMatrix(mvpMatrix);
			PolygonUniformColorShader.draw(mvpMatrix, mVertexBuffer, miType, 0, miCount);
		}
		
		Bliss.glInvoke("glFrontFace", GLES10.GL_CCW); // Put us back to CCW
	}
	
	
	

}
