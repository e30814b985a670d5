/*
 * Owns a gradient texture loaded from the raw resource orbitline_grad and exposes its texture ID
 * for drawing orbit lines. The getHandles and setGLPointers hooks are empty, so the class does no
 * shader program setup of its own.
 */
package com.welratec.starchart.shaders;

import android.opengl.GLES20;
import android.util.Log;

import com.welratec.android.opengl.Mesh;
import com.welratec.android.opengl.OpenGLTexture3D;
import com.welratec.android.opengl.OpenGLTexture3DSettings;
import com.welratec.starchart.R;
import com.welratec.starchart.StarChartBase;

public class OrbitLineShader
{
  private OpenGLTexture3D	mpxOrbitLineShadingGradient;  
  
  public int GetTextureID() { return mpxOrbitLineShadingGradient.getTextureID(); }


  public OrbitLineShader()
  {
    Log.d("Orbit line shader", "created shader.");
    
    // Both wrap modes are GL_CLAMP_TO_EDGE, so the gradient does not repeat past its ends. Both
    // filter arguments are GL_LINEAR, so sampled colours blend smoothly along the line.
    OpenGLTexture3DSettings settings = new OpenGLTexture3DSettings( 
        false,
        GLES20.GL_CLAMP_TO_EDGE,
        GLES20.GL_CLAMP_TO_EDGE,
        GLES20.GL_LINEAR,
        GLES20.GL_LINEAR );
    
    // The texture is built in the constructor using StarChartBase.getContext(), so GetTextureID is
    // usable right after construction.
    this.mpxOrbitLineShadingGradient = new OpenGLTexture3D(R.raw.orbitline_grad, StarChartBase.getContext(), settings);
    
    Log.d("Orbit line shader", "created texture.");
  }
  
  
  protected void getHandles(final int shaderProgramHandle)
  {
  }
  
  
  public void setGLPointers( final Mesh pxMesh )
  {
  }

}
