/*
 * Generates GLSL ES vertex and fragment shader source from a flag array indexed by the
 * ShaderProperty constants, plus a light count and a texture count, then compiles it through the
 * Shader superclass. getHandles records the attribute and uniform locations of the linked program
 * for each enabled feature only. Before drawing, setGLPointers or setPointersWithVertexPointer
 * binds the program and uploads the matrix, attribute pointers, color, point size, sampler unit
 * and texture scroll phase. setLightsFromMesh uploads per-light uniforms. The flags, miLights and
 * miTextures must be set before compile and left unchanged afterwards, because the handle lookups
 * and uploads test the same values.
 */
package com.welratec.android.opengl;

import android.opengl.GLES20;
import android.util.Log;

import java.nio.FloatBuffer;

public class DynamicShader extends Shader
{
	
	/**
	 * Nonzero entries enable the matching ShaderProperty index. The constructor replaces this
	 * array with the caller's own reference, so later changes by the caller are seen here. It must
	 * reach index 9, since checkSet indexes it directly.
	 */
	public short[] mbmProperties = new short[10];
	
	/**
	 * Indices into mbmProperties, not bit masks.
	 */
	public static final short ShaderProperty_ColorUniform = 0;
	public static final short ShaderProperty_ColorArray = 1;
	public static final short ShaderProperty_NormalArray = 2;
	public static final short ShaderProperty_UVArray = 3;
	public static final short ShaderProperty_Specularity = 4;
	public static final short ShaderProperty_Ambient = 5;
	public static final short ShaderProperty_UsesPointSize = 6;
	public static final short ShaderProperty_DrawTextureAlpha = 7;	
	public static final short ShaderProperty_Lambert = 8;	
	public static final short ShaderProperty_UVScrolling = 9;		

	/**
	 * Sets the size of the uaLights uniform array and the loop count in the generated shader, in
	 * getHandles and in setLightsFromMesh. It must not exceed Light.LIGHT_MAX_COUNT, which sizes
	 * the handle arrays.
	 */
	public byte miLights;
	/**
	 * Only tested for being above zero, so any positive count yields one sampler bound to texture
	 * unit 0.
	 */
	public byte miTextures;
	
	/**
	 * Length of one full scroll cycle, in the same units as the 0.033 step added per draw call; 0
	 * keeps that axis at phase 0.
	 */
	public double mUScrollSpeed;
	public double mVScrollSpeed;
	/**
	 * Accumulated time, wrapped back below the cycle length by a modulo once it passes it.
	 */
	public double mUScrollCurrentTime;

	public double mVScrollCurrentTime;
	
	/**
	 * Locations filled by getHandles; a field for a disabled feature stays 0 and is never used.
	 */
	private int mvpMatrixHandle;
    private int attributeVertexHandle;    
    private int attributeNormalHandle;
    private int attributeColorHandle;
    private int attributeUVHandle;
    private int uniformColorHandle;
    private int uniformPointSizeHandle;
    private int uniformTextureSampleHandle;
    private int uniformTextureScrollPhaseHandle; // vec2 phase for uv shifting
    /**
     * Indexed by light number, matching uaLights[i] in the generated shader.
     */
    private int[] uniformLightDirectionHandles = new int[Light.LIGHT_MAX_COUNT];
    private int[] uniformLightColorHandles = new int[Light.LIGHT_MAX_COUNT];
    
    public boolean mbSuccessfullyCompiled; // whether it's fully and properly compiled
	
	
	public DynamicShader(short[] pbmProperties)
	{
		// miLights and miTextures are still 0 here and must be set before compile.
		mbmProperties = pbmProperties;
		
		mbSuccessfullyCompiled = false;
	}
	
	/**
	 * Also restarts both accumulators, so the scroll phase begins again at 0.
	 */
	public void setUVScrollingSpeed (double speedU, double speedV)
	{
		mUScrollSpeed = speedU;
		mVScrollSpeed = speedV;
		
		mVScrollCurrentTime = 0.0;
		mUScrollCurrentTime = 0.0;
	}
	
	/**
	 * The sanity checks only log and never stop generation. A shader missing a needed declaration
	 * is still handed to createShader.
	 */
	public void compile ()
	{		
		
		// Check shader property sanity
		boolean lbUsesNormals = checkSet(mbmProperties, ShaderProperty_NormalArray);			// Normals must be supplied to use lambert		
		boolean lbUsesLambert = checkSet(mbmProperties, ShaderProperty_Lambert);				
		if (lbUsesLambert && !lbUsesNormals){
			Log.v ("Android OpenGL", "Attempting to create lit shader without normals");
		}
		boolean lbSuppliesUVs = checkSet(mbmProperties, ShaderProperty_UVArray);				// UVs must be supplied in order to use textures
		boolean lbUsesUVs = miTextures > 0;
		// Logs whenever UV supply and texture use disagree, in either direction.
		if (lbSuppliesUVs != lbUsesUVs){
			Log.v ("Android OpenGL", "Compiling shader with UV properties but no textures");
		}
		
		// Varyings must match in both vertex and fragment shaders
		String lvsfsVaryingNormalDeclaration = "";
		String lvsfsVaryingColorDeclaration = "";
		String lvsfsVaryingTextureCoordDeclaration = "";
		
		// Create vertex Shader source string
		String lvsAttributeNormalDeclaration = "";
		String lvsAttributeNormalAssignment = "";
		String lvsDrawAsPointsUniformDeclaration = "";
		String lvsDrawAsPointsSetPointSize = "";
		String lvsAttributeColorDeclaration = "";
		String lvsAttributeColorAssignment = "";
		String lvsAttributeUVDeclaration = "";
		String lvsAttributeTextureCoordAssignment = "";
		String lvsUniformTextureScrollPhaseDeclaration = "";
		
		if (checkSet(mbmProperties, ShaderProperty_NormalArray))
		{
			lvsfsVaryingNormalDeclaration = "varying vec3 vNormal;\n";
			// The vertex shader needs both the varying and the attribute, so the varying
			// declaration is prepended here. The fragment shader gets only the varying.
			lvsAttributeNormalDeclaration = lvsfsVaryingNormalDeclaration + "attribute vec3 aNormal;\n";			
			lvsAttributeNormalAssignment = "vNormal = aNormal;\n";		
		}
		if (checkSet(mbmProperties, ShaderProperty_UsesPointSize))
		{
			lvsDrawAsPointsUniformDeclaration = "uniform float uPointSize;\n";
			lvsDrawAsPointsSetPointSize = "gl_PointSize = uPointSize;\n";
		}
		if (checkSet(mbmProperties, ShaderProperty_ColorArray))
		{
			lvsfsVaryingColorDeclaration = "varying vec4 vColor;\n";
			lvsAttributeColorDeclaration = lvsfsVaryingColorDeclaration + "attribute vec4 aColor;\n";
			lvsAttributeColorAssignment = "vColor = aColor;\n";			
		}		
		if (checkSet(mbmProperties, ShaderProperty_UVArray))
		{
			lvsfsVaryingTextureCoordDeclaration = "varying vec2 vTextureCoord;\n";
			lvsAttributeUVDeclaration = lvsfsVaryingTextureCoordDeclaration + "attribute vec2 aTextureCoord;\n";			
			// Scrolling only takes effect when UVArray is also set. The per-draw uniform phase is
			// added to every texture coordinate in the vertex stage.
			if (checkSet(mbmProperties, ShaderProperty_UVScrolling))
			{
				lvsUniformTextureScrollPhaseDeclaration = "uniform vec2 uTextureScrollPhase;\n";
				lvsAttributeTextureCoordAssignment = "vTextureCoord = aTextureCoord + uTextureScrollPhase;\n";
			}else{
				lvsAttributeTextureCoordAssignment = "vTextureCoord = aTextureCoord;\n";
			}	
		}
		
		// With only UVArray set, this declares uMVPMatrix, aPosition, vTextureCoord and
		// aTextureCoord. main then writes gl_Position and vTextureCoord.
		vertexShaderSource =
		
		
		 "uniform mat4 uMVPMatrix;\n"      // A constant representing the combined model/view/projection matrix.      
        + "attribute vec4 aPosition;\n"     // Per-vertex position information we will pass in.
        + lvsAttributeNormalDeclaration + lvsAttributeColorDeclaration + lvsDrawAsPointsUniformDeclaration + lvsAttributeUVDeclaration + lvsUniformTextureScrollPhaseDeclaration

        + "void main()\n"     	// The entry point for our vertex shader. 
        + "{\n"
        + "gl_Position = uMVPMatrix * aPosition;\n"     // gl_Position is a special variable used to store the final position.
        + lvsAttributeNormalAssignment + lvsDrawAsPointsSetPointSize + lvsAttributeColorAssignment + lvsAttributeTextureCoordAssignment       // Pass through the per-vertex attributes.              
        + "}\n"
		;
		
		// Create fragment shader source string
		
		// Light declaration and fetch
		String lfsLightStructDeclaration = "";
		// The struct array length is fixed at compile time from miLights, so miLights 2 emits
		// uaLights[2]. A count of 0 is logged but still emitted.
		if (checkSet(mbmProperties, ShaderProperty_Lambert))
		{
			if (miLights == 0)
				{Log.v ("Android OpenGL", "Compiling lambert shader without setting valid number of lights");}
			lfsLightStructDeclaration = "uniform struct lightStruct{\n vec3 direction;\n vec3 color;\n }uaLights[" + miLights + "];\n";			
		}	
		
		// Color declaration
		String lfsUniformColorDeclaration = "";
		String lfsColorAssignment = "";
		
		if (checkSet(mbmProperties, ShaderProperty_ColorUniform, ShaderProperty_ColorArray)){
			Log.v ("Android OpenGL", "unimplemented");
		}		
		else if (checkSet(mbmProperties, ShaderProperty_ColorUniform))
		{
			// uColor is declared only on this path. DrawTextureAlpha depends on it, so that flag
			// also needs ColorUniform.
			lfsUniformColorDeclaration = "uniform vec4 uColor;\n";
			lfsColorAssignment = "lColor = uColor;\n";			
		}
		else if (checkSet(mbmProperties, ShaderProperty_ColorArray))
		{
			// vColor comes from the shared varying declared for ColorArray.
			lfsColorAssignment = "lColor = vColor;\n";			
		}		
		
		// Texture declaration and fetch
		String lfsUniformTextureSamplerDeclaration = "";		
		// Each texture branch replaces the color assignment chosen above. Every fetch reads
		// vTextureCoord, so UVArray must be set too.
		if (miTextures > 0)
		{
			lfsUniformTextureSamplerDeclaration = "uniform sampler2D uTexture;\n";				
			
			// Perform the texture read, multiply by vertex/uniform color
			if (checkSet(mbmProperties, ShaderProperty_DrawTextureAlpha)){
				// uniform color with texture alpha scaled by uniform alpha
				lfsColorAssignment = "lColor = texture2D(uTexture, vTextureCoord);\n lColor.rgb = uColor.rgb;\n lColor.a *= uColor.a;\n";		
			}
			else if (checkSet(mbmProperties, ShaderProperty_ColorUniform, ShaderProperty_ColorArray)){
				Log.v ("Android OpenGL", "unimplemented");
			}	
			else if (checkSet(mbmProperties, ShaderProperty_ColorUniform)){		
				lfsColorAssignment = "lColor = texture2D(uTexture, vTextureCoord) * uColor;\n";
			}
			else if (checkSet(mbmProperties, ShaderProperty_ColorArray)){		
				lfsColorAssignment = "lColor = texture2D(uTexture, vTextureCoord) * vColor;\n";
			}
			else{
				// With neither color source, the texture is used unmodulated.
				lfsColorAssignment = "lColor = texture2D(uTexture, vTextureCoord);\n";
			}				
		}	
		
		String lfsLightAssignments = "";
		// Runs after the color assignment, so it modulates whatever lColor already holds.
		if (checkSet(mbmProperties, ShaderProperty_Lambert))
		{
			// If using lambert but no textures, light a white base color
			String lfsTextureToWhite = "";
			if (miTextures == 0)
			{
				// Without textures, the base becomes opaque white, discarding any uniform or
				// vertex color chosen above.
				lfsTextureToWhite = "lColor = vec4(1.0, 1.0, 1.0, 1.0);\n";
			}				
			
			// Half-Lambert: the dot product in [-1, 1] is mapped to [0, 1], so a normal facing the
			// light gives 1.0, a perpendicular one 0.5 and an opposite one 0. Each light color is
			// weighted by this factor and summed, then multiplied into rgb; alpha is multiplied by
			// 1.0. vNormal is used as interpolated, without renormalizing.
			lfsLightAssignments = lfsTextureToWhite +
			"vec3 lShading = vec3(0.0, 0.0, 0.0);\n" +
			" for(int i = 0; i < " + miLights + "; ++i)\n" +
			" {\n" + 
			" float tc_light = dot(vNormal, uaLights[i].direction);\n" +
			"tc_light = tc_light * 0.5 + 0.5;\n" +
			"lShading += (uaLights[i].color * tc_light);\n" +
			" }\n" +
			" lColor *= vec4(lShading, 1.0);\n"
			;
		}
		
		// lowp applies to every float in the fragment stage, including the lighting sums.
		fragmentShaderSource =
		"precision lowp float;\n" + 
	    lfsLightStructDeclaration + lvsfsVaryingNormalDeclaration + lvsfsVaryingColorDeclaration + lvsfsVaryingTextureCoordDeclaration + lfsUniformTextureSamplerDeclaration + lfsUniformColorDeclaration+ 
        "void main()\n" +		// The entry point for our fragment shader.
        "{\n" +
        "vec4 lColor;\n" + 
        lfsColorAssignment + lfsLightAssignments
		+ "gl_FragColor = lColor;\n" 
		
		+ "}\n";

		super.createShader(vertexShaderSource, fragmentShaderSource, true);
	}
	
	/**
	 * True only if every listed index is nonzero, so an empty list returns true. An index past the
	 * array length throws.
	 */
	private boolean checkSet(short[] mbmModelProperties, short ... toList)
	{ // returns whether array has all the required properties listed in toList

		boolean lbValue = true;
		for (short sbPropertyIndex : toList)
		{ 				
			// Once one property is missing, the result stays false for the rest of the loop.
			lbValue = mbmModelProperties[sbPropertyIndex] != 0 ? lbValue : false;
		}
		return lbValue;
	}
	
	/**
	 * Vertex attribute arrays are enabled here, once per program, rather than on every draw. Light
	 * uniforms are looked up by struct member name, such as uaLights[1].color.
	 */
	@Override
	public void getHandles(int pProgramHandle)	
	{
        // Determine uniform and attribute handles
        mvpMatrixHandle = GLES20.glGetUniformLocation(pProgramHandle, "uMVPMatrix");      
        
        attributeVertexHandle = GLES20.glGetAttribLocation(pProgramHandle, "aPosition");
        GLES20.glEnableVertexAttribArray(attributeVertexHandle);
                               
        if (checkSet(mbmProperties, ShaderProperty_NormalArray))
        {        	
        	attributeNormalHandle = GLES20.glGetAttribLocation(pProgramHandle, "aNormal");
        	GLES20.glEnableVertexAttribArray(attributeNormalHandle);
        }
        
        if (checkSet(mbmProperties, ShaderProperty_ColorUniform))
        {
        	uniformColorHandle = GLES20.glGetUniformLocation(pProgramHandle, "uColor");
        }
        
        if (checkSet(mbmProperties, ShaderProperty_UsesPointSize))
        {
        	uniformPointSizeHandle = GLES20.glGetUniformLocation(pProgramHandle, "uPointSize");
        }
        
        if (checkSet(mbmProperties, ShaderProperty_ColorArray))
        {        	
        	attributeColorHandle = GLES20.glGetAttribLocation(pProgramHandle, "aColor");
        	GLES20.glEnableVertexAttribArray(attributeColorHandle);
        }  

        if (checkSet(mbmProperties, ShaderProperty_UVArray))
        {        	
        	attributeUVHandle = GLES20.glGetAttribLocation(pProgramHandle, "aTextureCoord");
        	GLES20.glEnableVertexAttribArray(attributeUVHandle);
        }  
        
        // The sampler is tied to the texture count, not to the UVArray flag.
        if (miTextures > 0)
        {        	
        	uniformTextureSampleHandle = GLES20.glGetUniformLocation(pProgramHandle, "uTexture");
        }
        
        if (checkSet(mbmProperties, ShaderProperty_UVScrolling))
        {        	
        	uniformTextureScrollPhaseHandle = GLES20.glGetUniformLocation(pProgramHandle, "uTextureScrollPhase");
        }  
        
        if (checkSet(mbmProperties, ShaderProperty_Lambert))
        {
        	for (int i = 0; i < miLights; i++){
        		String lsUniformLightDirection = "uaLights[" + i + "].direction";	
        		String lsUniformLightColor = "uaLights[" + i + "].color";
        		
        		uniformLightDirectionHandles[i] = GLES20.glGetUniformLocation(pProgramHandle, lsUniformLightDirection);        		
        		uniformLightColorHandles[i] = GLES20.glGetUniformLocation(pProgramHandle, lsUniformLightColor);
        	}
        }
    }
	
	/**
	 * Absent buffers are passed as null, and only the buffers for enabled flags are read.
	 */
	public void setPointersWithVertexPointer(FloatBuffer mVertexBuffer)
	{
		setPointersWithVertexPointer(mVertexBuffer, null, null, null);
	}
	
	/**
	 * The single extra buffer becomes the color array when coloring is true, otherwise the UV
	 * array.
	 */
	public void setPointersWithVertexPointer(FloatBuffer mVertexBuffer, FloatBuffer mColorBuffer, boolean coloring)
	{
		// The buffer is used as colors or as texture coordinates
		if (coloring)
			setPointersWithVertexPointer(mVertexBuffer, null, mColorBuffer, null);
		else
			setPointersWithVertexPointer(mVertexBuffer, null, null, mColorBuffer);
	}
	
	public void setPointersWithVertexPointer(FloatBuffer mVertexBuffer, FloatBuffer mColorBuffer, FloatBuffer mUVBuffer)
	{		
		this.setPointersWithVertexPointer(mVertexBuffer, null, mColorBuffer, mUVBuffer);
	}
	
	/**
	 * bind() must come first, because glUniform calls act on the program currently in use. Strides
	 * are tight float packing: 12 bytes for 3 floats, 16 for 4 and 8 for 2.
	 */
	public void setPointersWithVertexPointer(FloatBuffer mVertexBuffer, FloatBuffer mNormalBuffer, FloatBuffer mColorBuffer, FloatBuffer mUVBuffer)
	{
		bind();
		
		// Pass in combined matrix.
		float[] mvpMatrix = new float[16];
        Graphics.getMVPMatrix(mvpMatrix);
		GLES20.glUniformMatrix4fv(mvpMatrixHandle, 1, false, mvpMatrix, 0);
        
		// vertex array
        GLES20.glVertexAttribPointer(attributeVertexHandle, 3, GLES20.GL_FLOAT, false,
                12, mVertexBuffer);
		
        // normal array
        if (checkSet(mbmProperties, ShaderProperty_NormalArray))
        {        	
	        GLES20.glVertexAttribPointer(attributeNormalHandle, 3, GLES20.GL_FLOAT, false,
	                12, mNormalBuffer);
        }
        
        // color uniform array
        if (checkSet(mbmProperties, ShaderProperty_ColorUniform))
        {
        	Color3D colorCurrent = Graphics.getColor(); //FIXME: Bad encapsulation 
        	GLES20.glUniform4f (uniformColorHandle, colorCurrent.red, colorCurrent.green, colorCurrent.blue, colorCurrent.alpha);
        }
        
        // color array
        if (checkSet(mbmProperties, ShaderProperty_ColorArray))
        {
	        GLES20.glVertexAttribPointer(attributeColorHandle, 4, GLES20.GL_FLOAT, false,
	                16, mColorBuffer);
        }

        // UV array
        if (checkSet(mbmProperties, ShaderProperty_UVArray) && mUVBuffer != null)
        {
	        GLES20.glVertexAttribPointer(attributeUVHandle, 2, GLES20.GL_FLOAT, false,
	                8, mUVBuffer);
        }
        
        // Draw as points
        if (checkSet(mbmProperties, ShaderProperty_UsesPointSize))
        {
        	GLES20.glUniform1f(uniformPointSizeHandle, Graphics.pointSize);
        }
        
        // Textures
        if (miTextures > 0)
        {
        	// Binds the sampler to texture unit 0, so the texture must be bound on unit 0.
        	GLES20.glUniform1i (uniformTextureSampleHandle, 0);
        }
        
        // UV Scrolling throb
        if (checkSet(mbmProperties, ShaderProperty_UVScrolling))
        {
        	// Advancing by a constant 0.033 per call makes the scroll rate follow the call rate,
        	// not elapsed time. With a cycle of 2.0, call 30 reaches 0.99 for phase 0.495, and
        	// call 61 reaches 2.013, which wraps to 0.013. Calling both pointer methods for one
        	// draw advances the phase twice.
        	double ldTimeDelta = .033; // fixed time step per call
        		
        	// Figure out UV phase
			mUScrollCurrentTime += ldTimeDelta;
			mVScrollCurrentTime += ldTimeDelta;

			if (mUScrollCurrentTime > mUScrollSpeed) { mUScrollCurrentTime %= mUScrollSpeed; }
			if (mVScrollCurrentTime > mVScrollSpeed) { mVScrollCurrentTime %= mVScrollSpeed; }
			
			// A cycle length of 0 gives phase 0 and avoids dividing by zero.
			float lfUOffset = mUScrollSpeed == 0 ? 0.0f : (float)(mUScrollCurrentTime / mUScrollSpeed);
			float lfVOffset = mVScrollSpeed == 0 ? 0.0f : (float)(mVScrollCurrentTime / mVScrollSpeed);			
					
            GLES20.glUniform2f (uniformTextureScrollPhaseHandle, lfUOffset, lfVOffset);	
        }
	}
	
	/**
	 * Uploads go to the program currently in use, so this must follow a call that binds this
	 * shader. mesh.lights needs at least miLights entries.
	 */
	public void setLightsFromMesh (Mesh mesh)
	{		
		double[] loMeshMatrix = mesh.getMatrix();
		
		for (int i = 0; i < miLights; i++)
		{
			double[] loFinalRotationTripleMatrix = new double[16];				
			
			Light lightCurrent = mesh.lights.get(i);
			double[] lightMatrix = lightCurrent.getMatrix();
			
			// mvpLighting = mvpMatrixLight*(mvpMatrixMesh*(mvpMatrixCamera(-forwardVector))
			// lightTransform = mvpMatrixLight*(mvpMatrixMesh(-forwardVector))
			// mvpMatrixLight*mvpMatrixMesh = rotTripleMatrix
			MatrixDouble.multiplyMM (loFinalRotationTripleMatrix, 0, lightMatrix, 0, loMeshMatrix, 0);			
			
			
			Vector3D lvDirection = Vector3D.FORWARD();
			lvDirection.rotate(loFinalRotationTripleMatrix);
			
			// The rotated forward vector is inverted, then normalized, so the dot product in the
			// fragment shader stays in [-1, 1].
			lvDirection.invert();
			lvDirection.normalize();
			
			GLES20.glUniform3f (uniformLightDirectionHandles[i], lvDirection.x, lvDirection.y, lvDirection.z);
			
			// Only red, green and blue are uploaded; the light's alpha is dropped.
			Color3D lcolorLight = new Color3D(lightCurrent.getColor());
			GLES20.glUniform3f (uniformLightColorHandles[i], lcolorLight.red, lcolorLight.green, lcolorLight.blue);
		}
	}
	
	public boolean isShaded ()
	{
		return checkSet(mbmProperties, ShaderProperty_Lambert);
	}
	
	public String bitKey ()
	{
		return bitKeyFromProperties(mbmProperties, miLights, miTextures);
	}
	
	/**
	 * For example, flags [1, 0, 0, 0, 0, 0, 0, 0, 0, 0] with 1 light and 0 textures give "[1, 0,
	 * 0, 0, 0, 0, 0, 0, 0, 0]_1_0". Scroll speeds are not part of the key.
	 */
	public static String bitKeyFromProperties(short[] bitarray, byte lights, byte textures)
	{
	    String s = java.util.Arrays.toString(bitarray) + "_" + lights + "_" + textures;
	    return s;
	}
	
	/**
	 * Same uploads as the four-buffer setPointersWithVertexPointer, with every buffer taken from
	 * the mesh, including the scroll advance.
	 */
	@Override
	public void setGLPointers(Mesh pmesh)
	{
		bind();
		
		// Pass in combined matrix.
		float[] mvpMatrix = new float[16];
        Graphics.getMVPMatrix(mvpMatrix);
		GLES20.glUniformMatrix4fv(mvpMatrixHandle, 1, false, mvpMatrix, 0);
        
		// vertex array
        GLES20.glVertexAttribPointer(attributeVertexHandle, 3, GLES20.GL_FLOAT, false,
                12, pmesh.getVertexBuffer());
		
        // normal array
        if (checkSet(mbmProperties, ShaderProperty_NormalArray))
        {        	
	        GLES20.glVertexAttribPointer(attributeNormalHandle, 3, GLES20.GL_FLOAT, false,
	                12, pmesh.getNormalBuffer());
        }
        
        // color uniform array
        if (checkSet(mbmProperties, ShaderProperty_ColorUniform))
        {
        	Color3D colorCurrent = Graphics.getColor(); //FIXME: Bad encapsulation 
        	GLES20.glUniform4f (uniformColorHandle, colorCurrent.red, colorCurrent.green, colorCurrent.blue, colorCurrent.alpha);
        }
        
        // color array
        if (checkSet(mbmProperties, ShaderProperty_ColorArray))
        {
	        GLES20.glVertexAttribPointer(attributeColorHandle, 4, GLES20.GL_FLOAT, false,
	                16, pmesh.getColorBuffer());
        }

        // UV array
        if (checkSet(mbmProperties, ShaderProperty_UVArray) && pmesh.getTextureCoordBuffer() != null)
        {
	        GLES20.glVertexAttribPointer(attributeUVHandle, 2, GLES20.GL_FLOAT, false,
	                8, pmesh.getTextureCoordBuffer());
        }
        
        // Draw as points
        if (checkSet(mbmProperties, ShaderProperty_UsesPointSize))
        {
        	GLES20.glUniform1f(uniformPointSizeHandle, Graphics.pointSize);
        }
        
        // Textures
        if (miTextures > 0)
        {
        	GLES20.glUniform1i (uniformTextureSampleHandle, 0);
        }
        
        // UV Scrolling throb
        if (checkSet(mbmProperties, ShaderProperty_UVScrolling))
        {
        	double ldTimeDelta = .033; // fixed time step per call
        		
        	// Figure out UV phase
			mUScrollCurrentTime += ldTimeDelta;
			mVScrollCurrentTime += ldTimeDelta;

			if (mUScrollCurrentTime > mUScrollSpeed) { mUScrollCurrentTime %= mUScrollSpeed; }
			if (mVScrollCurrentTime > mVScrollSpeed) { mVScrollCurrentTime %= mVScrollSpeed; }
			
			float lfUOffset = mUScrollSpeed == 0 ? 0.0f : (float)(mUScrollCurrentTime / mUScrollSpeed);
			float lfVOffset = mVScrollSpeed == 0 ? 0.0f : (float)(mVScrollCurrentTime / mVScrollSpeed);			
					
            GLES20.glUniform2f (uniformTextureScrollPhaseHandle, lfUOffset, lfVOffset);	
        }
        
	}
	
	/**
	 * Restarts the scroll phase at 0 while keeping the cycle lengths.
	 */
	public void resetUVs()
	{
		mUScrollCurrentTime = 0;
		mVScrollCurrentTime = 0;
	}
}
