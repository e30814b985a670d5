/*
 * Renders one planet in 3D around the camera, drawing its surface, an optional atmosphere shell
 * and optional rings. The setup methods build the materials once: 24 textured cube-face materials,
 * their shadowless twins, a low-resolution fallback, the atmosphere and the rings. draw3D then
 * uses them each frame. It places the planet and sun relative to the camera in double precision,
 * scales the mesh from the planet's diameters, fits the projection tightly around the planet, and
 * draws surface, atmosphere and rings in that order. Before draw3D, setupMaterial must have run,
 * or setupMaterialLowRes when Preferences.lowMemory is set; the ring and atmosphere are drawn only
 * once created.
 */
package com.welratec.starchart.components2;

import javax.microedition.khronos.opengles.GL10;

import android.opengl.GLES10;

import com.welratec.android.opengl.Bliss;
import com.welratec.android.opengl.CGRect;
import com.welratec.android.opengl.CGSize;
import com.welratec.android.opengl.Color3D;
import com.welratec.android.opengl.Entity;
import com.welratec.android.opengl.EntityRenderer;
import com.welratec.android.opengl.Graphics;
import com.welratec.android.opengl.Material;
import com.welratec.android.opengl.Matrix;
import com.welratec.android.opengl.Mesh;
import com.welratec.android.opengl.OpenGLTexture3D;
import com.welratec.android.opengl.OpenGLTexture3DSettings;
import com.welratec.android.opengl.Quaternion3D;
import com.welratec.android.opengl.Shader;
import com.welratec.android.opengl.Vector3D;
import com.welratec.android.opengl.Vector3DDouble;
import com.welratec.starchart.Planet;
import com.welratec.starchart.PlanetShader;
import com.welratec.starchart.Planets;
import com.welratec.starchart.Platform;
import com.welratec.starchart.Preferences;
import com.welratec.starchart.StarChartBase;
import com.welratec.starchart.xplat.PlanetInterface;
import com.welratec.starchart.xplat.WorldScaleInterface;

public class Planet3D {
	
	private static final String TAG = "Planet3D";
	
	// Kilometres per astronomical unit
	private static final double EARTH_TO_SUN = 1.49597870691E08;
	
	private Material material;
	private Material materialNoShadow;
	private Material[] materials;
	private Material[] materialsNoShadow;
	private Material atmosphereMaterial;
	private float atmosphereScale;
	private Material planetLowResMaterial;
	private Mesh ring;
	private Material planetRingMaterial;
	/**
	 * Scratch projection matrix shared by every Planet3D instance; setupClippingPlanes overwrites
	 * it on each call and loads it straight into OpenGL.
	 */
	private static float[] sfWorkingMatrixF = new float[16];
		
	/**
	 * Passed to the shader with fresnelFadeOut through setPlanetProperties on every draw3D.
	 */
	private Color3D fresnelColor;
	private float fresnelFadeOut;
	
	public void SetFresnelColor(Color3D fresnelColor) {
		this.fresnelColor = fresnelColor.copy();
	}

	/**
	 * Splits pTextures into 24 equal consecutive groups of n = pTextures.length / 24 ids, and
	 * builds one Material per group in order. With 48 ids, n is 2 and material k takes ids 2k and
	 * 2k+1. The length should therefore be a positive multiple of 24. The resulting order must
	 * match the index draw3D computes for each cube-face surface.
	 */
	public void setupMaterial(String name, float specular, Color3D diffuse, Color3D specularColor, Color3D emissive, Color3D ambient, int[] pTextures, PlanetShader shader) {
		this.materials = new Material[24];
		int loop1, loop2;
		
		OpenGLTexture3DSettings settings = new OpenGLTexture3DSettings(false, GLES10.GL_CLAMP_TO_EDGE, GLES10.GL_CLAMP_TO_EDGE, GLES10.GL_LINEAR, GLES10.GL_LINEAR);
		OpenGLTexture3D[] textures = new OpenGLTexture3D[pTextures.length / 24];
		
		// loop1 steps through the start offset of each group, and loop2 counts the materials
		// filled so far, from 0 to 23.
		for (loop2 = 0, loop1 = 0; loop1 < pTextures.length; loop1 += pTextures.length / 24)
		{
			for (int loop3 = 0; loop3 < (pTextures.length / 24); loop3++)
			{
				textures[loop3] = new OpenGLTexture3D(pTextures[loop1 + loop3], StarChartBase.getContext(), settings);
			}
			// The material field ends up holding the last of the 24 materials built.
			material = new Material(name, specular, diffuse, specularColor, emissive, textures);
	
			//Apply our shader to it
			material.applyShader(shader);

			this.materials[loop2++] = material;			
		}
	}
	
	/**
	 * Same grouping as setupMaterial, filling materialsNoShadow. In this class that array is
	 * touched only by addStaticTexturesNoShadow.
	 */
	public void setupMaterialNoShadow(String name, float specular, Color3D diffuse, Color3D specularColor, Color3D emissive, Color3D ambient, int[] pTextures, PlanetShader shader) {
		this.materialsNoShadow = new Material[24];
		int loop1, loop2;
		
		OpenGLTexture3DSettings settings = new OpenGLTexture3DSettings(false, GLES10.GL_CLAMP_TO_EDGE, GLES10.GL_CLAMP_TO_EDGE, GLES10.GL_LINEAR, GLES10.GL_LINEAR);
		OpenGLTexture3D[] textures = new OpenGLTexture3D[pTextures.length / 24];
		
		for (loop2 = 0, loop1 = 0; loop1 < pTextures.length; loop1 += pTextures.length / 24)
		{
			for (int loop3 = 0; loop3 < (pTextures.length / 24); loop3++)
			{
				textures[loop3] = new OpenGLTexture3D(pTextures[loop1 + loop3], StarChartBase.getContext(), settings);
			}
			materialNoShadow = new Material(name, specular, diffuse, specularColor, emissive, textures);
	
			//Apply our shader to it
			materialNoShadow.applyShader(shader);
	
			this.materialsNoShadow[loop2++] = materialNoShadow;
		}
	}
	
	/**
	 * Builds the single material used in low-memory mode, applied in draw3D to the surface named
	 * "Surface1". The base texture repeats and uses nearest filtering, and tempColorGradient is
	 * appended as the second texture. The specular colour is black when shadowsAndTextures is set
	 * and white otherwise.
	 */
	public void setupMaterialLowRes(int pTexture, OpenGLTexture3D tempColorGradient, PlanetShader shaderLowRes, boolean shadowsAndTextures) {		
		//Create a texture settings object specifically for the planets, and assign to var
		OpenGLTexture3DSettings settings = new OpenGLTexture3DSettings(false, GLES10.GL_REPEAT, GLES10.GL_REPEAT, GLES10.GL_NEAREST, GLES10.GL_NEAREST);

		//Create a texture and store in element 0
		
		OpenGLTexture3D[] textures = new OpenGLTexture3D[1];
		textures[0] = new OpenGLTexture3D(pTexture, StarChartBase.getContext(), settings);
		planetLowResMaterial = new Material("PlanetLowRes Material", 0.0f, Color3D.WHITE(), ((shadowsAndTextures) ? Color3D.BLACK() : Color3D.WHITE()), Color3D.BLACK(), textures);
		planetLowResMaterial.addTexture(tempColorGradient);
		planetLowResMaterial.applyShader(shaderLowRes);
	}
	
	/**
	 * Appends the same texture to each of the 24 materials. It needs setupMaterial to have run
	 * first so that materials is not null.
	 */
	public void addStaticTexture(OpenGLTexture3D pTexture) {
		OpenGLTexture3D[] textures = new OpenGLTexture3D[1];
		textures[0] = pTexture;
		for (Material mat : materials) {
			mat.addTexture(textures[0]);
		}
	}
	
	/**
	 * Every texture is appended to every material in array order, so each material ends up with
	 * the same extra textures in the same sequence.
	 */
	public void addStaticTextures(OpenGLTexture3D[] pTexture) {
		for (Material mat : materials) {
			for (OpenGLTexture3D temp : pTexture) {
				mat.addTexture(temp);
			}
		}
	}
	
	public void addStaticTexturesNoShadow(OpenGLTexture3D[] pTexture) {
		//Add each additional texture to the mesh.
		for (Material matNoShadow : materialsNoShadow) {
			for (OpenGLTexture3D temp : pTexture) {
				matNoShadow.addTexture(temp);
			}
		}
	}
		
	public void createAtmosphereMaterial(OpenGLTexture3D pTexture, Shader shader, 
			float pAtmosphereScale, float pAtmosphereAlpha) {
		OpenGLTexture3D[] atmosphereTexture = {pTexture};
		
		// Each white component, alpha included, is scaled by pAtmosphereAlpha. Because
		// DrawAtmosphere blends additively with ONE, ONE, this colour alone sets how bright the
		// shell adds; with white at 1.0, an alpha of 0.5 gives (0.5, 0.5, 0.5, 0.5).
		Color3D atmosphereAmbient = new Color3D(Color3D.WHITE().red * pAtmosphereAlpha, Color3D.WHITE().green * pAtmosphereAlpha, Color3D.WHITE().blue * pAtmosphereAlpha, Color3D.WHITE().alpha * pAtmosphereAlpha);
		
		atmosphereMaterial = new Material("Atmosphere", 0.0f, atmosphereAmbient, atmosphereAmbient, Color3D.BLACK(), atmosphereTexture);
			
		//Apply our shader to it
		atmosphereMaterial.applyShader(shader);

		// DrawAtmosphere multiplies the planet's scale by this, so a value above 1 makes the shell
		// larger than the surface.
		atmosphereScale = pAtmosphereScale;
	}
	
	public void createRings(String pName, long pPlanetHash, float pMinDistModelUnits, float pMaxDistModelUnits, OpenGLTexture3D pRingTexture, 
			Shader ringShader) {
		//Add rings
		float inner = 0.5f + pMinDistModelUnits / PlanetInterface.GetEqDiameter(pPlanetHash);
		float outer = 0.5f + pMaxDistModelUnits / PlanetInterface.GetEqDiameter(pPlanetHash);
		ring = new Mesh(Mesh.MeshType.RING, Vector3D.ZERO(), Vector3D.ZERO(), Vector3D.ONE(), inner, outer, 60);
		OpenGLTexture3D[] ringTexture = {pRingTexture};
		planetRingMaterial = new Material(pName + " Rings", 0.0f, Color3D.WHITE(), Color3D.WHITE(), Color3D.BLACK(), ringTexture);
	
		//Apply our shader to it
		planetRingMaterial.applyShader(ringShader);
		
		//Calculate our tangents
		ring.calculateTangents();
	}
		
	/**
	 * Near and far hug the planet at the camera distance minus and plus twice pPlanetRadius, which
	 * keeps depth precision on the planet. For a distance of 10 and a radius of 1 this gives 8 and
	 * 12. A distance of 1 gives -1, which is clamped to 0.01 because near must stay positive.
	 */
	private void setupClippingPlanes(float pFieldOfView, float pPlanetRadius, float pDistanceFromCamera)
    {
		CGSize viewportSize = Graphics.getViewportSize();
        // Set projection matrix
        float newZNear = (pDistanceFromCamera - pPlanetRadius * 2.0f) < 0.01f ? 0.01f : (pDistanceFromCamera - pPlanetRadius * 2.0f);
        float newZFar = pDistanceFromCamera + pPlanetRadius * 2.0f;
 		// The aspect ratio is viewport width over height.
 		Matrix.makePerspective(sfWorkingMatrixF, pFieldOfView, viewportSize.width / viewportSize.height, newZNear, newZFar);
     	Bliss.glMatrixMode(GL10.GL_PROJECTION);

        // Update the openGL projection matrix.
        Bliss.glLoadIdentity();
        Bliss.glLoadMatrix(sfWorkingMatrixF);
        // Restores modelview mode so the entity draws that follow set model transforms, not the
        // projection.
        Bliss.glMatrixMode(GL10.GL_MODELVIEW);
    }
	
	public void draw3D(Planet pActivePlanet, Mesh pActivePlanetMesh, Mesh atmosphereMesh,
			Mesh pStellarAtmosphere, Vector3DDouble cameraPos, Vector3D cameraForward, CGRect pViewport, float pFieldOfView, boolean pOnPlanetSurface,
			boolean pLocationPickMode) {

		int loop, cubeFace;
		
		pActivePlanetMesh.setVisible(true);
		
		// When drawing things later on the camera will need to be at 0, 0, 0
		Vector3DDouble refFramePosition = pActivePlanet.getDoublePrecisionPosition().copy();
		// The camera is subtracted while still in double precision and only then narrowed to
		// float, so large solar-system coordinates keep precision near the camera.
		refFramePosition.subtract(cameraPos);
		pActivePlanetMesh.setPosition(refFramePosition.toVector3D());
		
		// Rotation
		Entity pivot = pActivePlanet.getPivot();
		Quaternion3D rot2 = pivot.getRotationAsQuat();
		pActivePlanetMesh.setRotationAsQuat(rot2);
		
		// Diameter in kilometres times world scale, divided by kilometres per AU. A 12756 km
		// diameter at world scale 1 gives about 8.53e-5.
		float correctScaleEQ = (float)(PlanetInterface.GetEqDiameter(pActivePlanet.getHash()) * WorldScaleInterface.GetWorldScale() / EARTH_TO_SUN);
		float correctScalePOL = (float)(PlanetInterface.GetPolDiameter(pActivePlanet.getHash()) * WorldScaleInterface.GetWorldScale() / EARTH_TO_SUN);
		// Y takes the polar diameter, so a flattened planet draws squashed along its axis.
		Vector3D scale = new Vector3D(correctScaleEQ, correctScalePOL, correctScaleEQ);
		pActivePlanetMesh.setScale(scale);
		
		// The scaled equatorial diameter is what gets passed as the radius argument.
		setupClippingPlanes(pFieldOfView, correctScaleEQ, pActivePlanet.getDistanceFromCamera());
		
		PlanetShader shader;
		
		if (!Preferences.lowMemory) {		
			//Loop through to apply textures
			for (cubeFace = 0, loop = 0; cubeFace < 6; cubeFace++)
			{
				for (int headSouth = 0; headSouth < 2; headSouth++)
				{
					for (int leftHalf = 0; leftHalf < 2; leftHalf++)
					{
						// The material index is cubeFace*4 + headSouth*2 + leftHalf. For cubeFace
						// 2, headSouth 1 and leftHalf 0, the surface "Cubeface2, Surface0,1" gets
						// materials[10].
						pActivePlanetMesh.getSurface("Cubeface" + cubeFace + ", Surface" + leftHalf + "," + headSouth).applyMaterial(materials[loop++]);
					}
				}
			}
			// Only the first material's shader is configured, because all materials received the
			// same shader in setupMaterial.
			shader = (PlanetShader)materials[0].getShader();
		}
		else {
			pActivePlanetMesh.getSurface("Surface1").applyMaterial(planetLowResMaterial);
			shader = (PlanetShader)planetLowResMaterial.getShader();
		}
		
		//Will be at 0, 0, 0, always
		shader.setCameraPosition(Vector3D.ZERO());
		
		//Position the light
		Vector3DDouble lightPosDouble = Planets.getPlanetByEnum(Names.Sun).getDoublePrecisionPosition().copy();		
		// The light is made camera-relative the same way as the planet, so both share the
		// origin-at-camera frame.
		lightPosDouble.subtract(cameraPos);
		Vector3D lightPos = lightPosDouble.toVector3D();
		shader.setLightPosition(lightPos);
		
		//Update the shader (Just one, all in group will update, its a shared shader)
		shader.update();
		
		//Planet specific properties
		shader.setPlanetProperties(fresnelColor, fresnelFadeOut);

		// Clearing depth stops depth values from earlier draws hiding the planet, which has its
		// own near and far planes.
		Bliss.glInvoke("glClear", GLES10.GL_DEPTH_BUFFER_BIT);
		
		// Prominences are drawn before depth testing is enabled below.
		pActivePlanet.DrawProminences(atmosphereMesh, pStellarAtmosphere, pActivePlanetMesh);
		
		Bliss.glInvoke("glEnable", GLES10.GL_DEPTH_TEST);				
		Bliss.glInvoke("glBlendFunc", GLES10.GL_SRC_ALPHA, GLES10.GL_ONE_MINUS_SRC_ALPHA);
		
		// Front faces are culled here. Only DrawAtmosphere switches back to GL_BACK, so culling
		// stays on GL_FRONT when the atmosphere is skipped.
		Bliss.glInvoke("glCullFace", GLES10.GL_FRONT);
		
		EntityRenderer.drawEntity(pActivePlanetMesh);
		
		// The atmosphere is drawn only with full-resolution materials, after the opaque surface so
		// it blends over it.
		if (!Preferences.lowMemory) {
			DrawAtmosphere(atmosphereMesh, pActivePlanetMesh, scale, lightPos);
		}

		DrawRings(pivot, pActivePlanetMesh, scale, lightPos);
	}

	/**
	 * Skipped when no atmosphere material exists or the device is flagged with a faulty shader.
	 * Depth writes are off and blending is additive while the shell draws, and depth, blend and
	 * cull state are reset afterward.
	 */
	private void DrawAtmosphere(Mesh atmosphereMesh, Mesh pActivePlanetMesh, Vector3D scale, Vector3D lightPos) {
		/** Draw Sky Stuff **/
		if (	null != atmosphereMaterial
			&&	!Platform.isFaultyShaderDevice()) {

			Bliss.glInvoke("glDepthMask", false);
			Bliss.glInvoke("glDepthFunc", GLES10.GL_LEQUAL);
			Bliss.glInvoke("glEnable", GLES10.GL_BLEND);
			Bliss.glInvoke("glBlendFunc", GLES10.GL_ONE, GLES10.GL_ONE);
			
			// The shell follows the planet mesh's position and rotation, copied here after draw3D
			// set them.
			atmosphereMesh.setPosition(pActivePlanetMesh.getPosition());
			atmosphereMesh.setRotation(pActivePlanetMesh.getRotation());

			Vector3D atmoScale = scale.copy();
			atmoScale.multiplyScalar(atmosphereScale);
			
			atmosphereMesh.setScale(atmoScale);
			
			((PlanetShader)atmosphereMaterial.getShader()).setCameraPosition(Vector3D.ZERO());
			((PlanetShader)atmosphereMaterial.getShader()).setLightPosition(lightPos);

			atmosphereMesh.getSurface(0).applyMaterial(atmosphereMaterial);
			
			EntityRenderer.drawEntity(atmosphereMesh);

			Bliss.glInvoke("glBlendFunc", GLES10.GL_SRC_ALPHA, GLES10.GL_ONE_MINUS_SRC_ALPHA);	
			Bliss.glInvoke("glCullFace", GLES10.GL_BACK);
			
			Bliss.glInvoke("glDepthFunc", GLES10.GL_LESS);
			Bliss.glInvoke("glDepthMask", true);
		}
	}

	/**
	 * The ring takes the pivot's rotation and the planet's scale, including the polar Y scale.
	 * Face culling is off so both sides of the ring show, then turned back on. Blending stays
	 * enabled on return.
	 */
	private void DrawRings(Entity pRingPivot, Mesh pActivePlanetMesh, Vector3D scale, Vector3D lightPos) {
		/** Draw Rings **/
		//Draw the ring from within the pivot
		if (null != ring) {
			Bliss.glInvoke("glEnable", GLES10.GL_BLEND);
			Bliss.glInvoke("glBlendFunc", GLES10.GL_SRC_ALPHA, GLES10.GL_ONE_MINUS_SRC_ALPHA);
			ring.setPosition(pActivePlanetMesh.getPosition());
			ring.setRotationAsQuat(pRingPivot.getRotationAsQuat());
			ring.setScale(scale);
			
			((PlanetShader)planetRingMaterial.getShader()).setCameraPosition(Vector3D.ZERO());
			((PlanetShader)planetRingMaterial.getShader()).setLightPosition(lightPos);
			
			ring.applyMaterial(planetRingMaterial);
			    				
			Bliss.glInvoke("glDisable", GLES10.GL_CULL_FACE);

			//Draw Rings
			EntityRenderer.drawEntity(ring);
			
			Bliss.glInvoke("glEnable", GLES10.GL_CULL_FACE);
		}
	}
}
