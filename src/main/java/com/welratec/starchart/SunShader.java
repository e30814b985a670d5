/*
 * Drives a GLES 2 shader that draws the sun, built on the generic planet vertex program and the
 * sun surface fragment program. getHandles looks up uniform and attribute locations for a linked
 * program and enables the position and UV attributes. setGLPointers then feeds per-mesh matrices,
 * vertex and UV buffers, four sampler units, the Fresnel colour, the eye direction and the flow
 * phase. update advances that phase with wall-clock time.
 */
package com.welratec.starchart;

import android.opengl.GLES20;

import com.welratec.android.opengl.Color3D;
import com.welratec.android.opengl.Graphics;
import com.welratec.android.opengl.MatrixDouble;
import com.welratec.android.opengl.Mesh;
import com.welratec.android.opengl.Vector3D;

public class SunShader extends PlanetShader
{
	/**
	 * The phase advances 0.2 per second, so it climbs from 0 to 1 in about 5 seconds.
	 */
	private static final float	FLOW_SPEED	= 0.2f;

	//Shader handles
	private int positionHandle;
    private int modelViewProjectionMatrixHandle;
    private int gradientShadeTextureHandle;
    private int mathTextureHandle;
    private int flowTextureHandle;
    private int diffuseTextureHandle;

	private int modelMatrixHandle;
    private int textureUVHandle0;
    private int cameraPositionHandle;
    private int phaseHandle;
    private int fresnelColorHandle;

    private long cycleTimeCache;
    private float phase;

    /**
     * Static, so all SunShader instances share one MVP scratch array, and each constructor
     * replaces it.
     */
    private static float[] mvpMatrix;
    
    public Color3D fresnelColor;

    public SunShader()
    {
		super( StarChartBase.getContext(), R.raw.planet_surface_generic_vp, R.raw.sun_surface );
		fresnelColor = new Color3D( 0.0f, 0.0f, 0.0f, 0.0f );

		mvpMatrix = new float[16];
    } // end constructor

    @Override
    public void update()
    {
		final long cycleTime			= System.currentTimeMillis();
		// cycleTimeCache starts at 0, so the first call sees a huge delta, overshoots 1 and lands
		// on a phase of 0.
		final float cycleTimeDelta		= (float)( cycleTime - cycleTimeCache ) / 1000.0f;

		phase += ( FLOW_SPEED * cycleTimeDelta );
		// The phase resets to 0 instead of wrapping: 0.98 plus 0.1 gives 1.08, which becomes 0.
		if( phase > 1.0f )
		{
			phase = 0.0f;
		}

		cycleTimeCache = cycleTime;
    } // end overridden method update

    @Override
    protected void getHandles( final int programID )
    {
		modelViewProjectionMatrixHandle = GLES20.glGetUniformLocation( programID, "uMVPMatrix" );
		modelMatrixHandle = GLES20.glGetUniformLocation( programID, "uMMatrix" );
		positionHandle = GLES20.glGetAttribLocation( programID, "aPosition" );
		GLES20.glEnableVertexAttribArray( positionHandle );
		textureUVHandle0 = GLES20.glGetAttribLocation( programID, "aTextureCoord0" );
		GLES20.glEnableVertexAttribArray( textureUVHandle0 );

		cameraPositionHandle = GLES20.glGetUniformLocation( programID, "uEyePos" );
		phaseHandle = GLES20.glGetUniformLocation( programID, "uCloudAnimPhase" );
		fresnelColorHandle = GLES20.glGetUniformLocation( programID, "uFresnelColor" );

		diffuseTextureHandle = GLES20.glGetUniformLocation( programID, "diffuseTexture" );
		gradientShadeTextureHandle = GLES20.glGetUniformLocation( programID, "gradientShadeTexture" );
		flowTextureHandle = GLES20.glGetUniformLocation( programID, "flowTexture" );
		mathTextureHandle = GLES20.glGetUniformLocation( programID, "mathTexture" );
    } // end overridden method getHandles

    @Override
    public void setGLPointers( final Mesh mesh )
    {
        Graphics.getMVPMatrix( mvpMatrix );
        GLES20.glUniformMatrix4fv( modelViewProjectionMatrixHandle, 1, false, mvpMatrix, 0 );
        GLES20.glUniformMatrix4fv( modelMatrixHandle, 1, false, MatrixDouble.toFloatMatrix( mesh.getRotationMatrix() ), 0 );
        // The position stride of 12 bytes is 3 floats per vertex; the UV stride of 8 is 2 floats.
        GLES20.glVertexAttribPointer( positionHandle, 3, GLES20.GL_FLOAT, false, 12, mesh.getVertexBuffer() );

        GLES20.glVertexAttribPointer( textureUVHandle0, 2, GLES20.GL_FLOAT, false, 8, mesh.getTextureCoordBuffer() );

        // The samplers read texture units 0 to 3 as diffuse, flow, gradient shade and math, so
        // textures must be bound to those units in that order.
        GLES20.glUniform1i( diffuseTextureHandle, 0 );
        GLES20.glUniform1i( flowTextureHandle, 1 );
        GLES20.glUniform1i( gradientShadeTextureHandle, 2 );
        GLES20.glUniform1i( mathTextureHandle, 3 );

		// The alpha sent is always 1, whatever fresnelColor.alpha holds.
		GLES20.glUniform4f( fresnelColorHandle, fresnelColor.red, fresnelColor.green, fresnelColor.blue, 1.0f );

		//Eye direction relative to the planet, scaled to a fixed distance.
		final Vector3D planetPos = mesh.getGlobalPosition();
		// The camera position minus the mesh position is normalised and scaled to length 20; a
		// camera 100 units along +x from the mesh yields (20, 0, 0).
		final Vector3D eyePosClamped = getCameraPosition().copy();
		eyePosClamped.subtract( planetPos );
		eyePosClamped.normalize();
		eyePosClamped.multiplyScalar( 20 );
		
        GLES20.glUniform3f( cameraPositionHandle, eyePosClamped.x, eyePosClamped.y, eyePosClamped.z );

        GLES20.glUniform1f( phaseHandle, phase );
    } // end overridden method setGLPointers
} // end class SunShader
