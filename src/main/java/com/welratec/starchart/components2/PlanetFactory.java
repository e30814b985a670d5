/*
 * Builds the star chart's solar-system bodies: it loads shared shading gradients, ring and glow
 * textures, creates one 3D descriptor per entry of planet3DArray, and then creates one Planet per
 * object counted by PlanetInterface and attaches the matching descriptor. InitialisePlanets fixes
 * the call order: setupPlanet3D must fill planet3DArray before Initialise_Uninitialised_Planets
 * reads from it. setupPlanet3D picks low-res or hi-res materials from Preferences.lowMemory and
 * ends with setupRings. All state is held in static fields, so the shaders, textures and meshes
 * made here are shared by every body that references them.
 */
package com.welratec.starchart.components2;

import android.content.res.Resources;

import com.welratec.android.opengl.Bliss;
import com.welratec.android.opengl.Color;
import com.welratec.android.opengl.Color3D;
import com.welratec.android.opengl.DynamicShader;
import com.welratec.android.opengl.Material;
import com.welratec.android.opengl.Mesh;
import com.welratec.android.opengl.Mesh.MeshType;
import com.welratec.android.opengl.OpenGLTexture3D;
import com.welratec.android.opengl.OpenGLTexture3DSettings;
import com.welratec.android.opengl.ShaderManager;
import com.welratec.android.opengl.Vector3D;
import com.welratec.starchart.AtmospherePlanetShader;
import com.welratec.starchart.AtmosphereShader;
import com.welratec.starchart.ComplexAtmospherePlanetShader;
import com.welratec.starchart.GenericPlanetShader;
import com.welratec.starchart.JupiterShader;
import com.welratec.starchart.Planet;
import com.welratec.starchart.PlanetShader;
import com.welratec.starchart.Planets.SpriteColors;
import com.welratec.starchart.Platform;
import com.welratec.starchart.Preferences;
import com.welratec.starchart.R;
import com.welratec.starchart.RingShader;
import com.welratec.starchart.RingedPlanetShader;
import com.welratec.starchart.RockyPlanetShader;
import com.welratec.starchart.SimpleSunShader;
import com.welratec.starchart.SolarProminences;
import com.welratec.starchart.StarChartBase;
import com.welratec.starchart.SunShader;
import com.welratec.starchart.xplat.PlanetInterface;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL11;

public class PlanetFactory {

	/**
	 * Shading gradients are loaded once in setupPlanet3D and handed to several bodies. For
	 * example, planetShadingGradient is used by Venus, Earth, Mars and Jupiter in the hi-res path.
	 */
	private static OpenGLTexture3D planetShadingGradient, planetShadingGradientNoShadow;
	private static OpenGLTexture3D airlessPlanetShadingGradient;
	private static OpenGLTexture3D ringedPlanetShadingGradient;

	/**
	 * Used only by setupRings. The Saturn texture is loaded with ringTextureSettings, while the
	 * Uranus texture uses staticClampSettings.
	 */
	private static OpenGLTexture3D saturnRingTexture, uranusRingTexture;

	// Open GL Texture Settings

	private static OpenGLTexture3DSettings staticWrapSettings = new OpenGLTexture3DSettings(false, GL11.GL_REPEAT, GL11.GL_REPEAT, GL11.GL_LINEAR, GL11.GL_LINEAR);
	/**
	 * Clamps both texture axes with linear filtering. Gradients and most per-body images use it.
	 * The wrap variant above is used for math_texture on the Sun and Jupiter.
	 */
	private static OpenGLTexture3DSettings staticClampSettings = new OpenGLTexture3DSettings(false, GL11.GL_CLAMP_TO_EDGE, GL11.GL_CLAMP_TO_EDGE, GL11.GL_LINEAR, GL11.GL_LINEAR);
	// For ring textures.
	private static OpenGLTexture3DSettings ringTextureSettings = new OpenGLTexture3DSettings(true, GL11.GL_CLAMP_TO_EDGE, GL11.GL_CLAMP_TO_EDGE, GL11.GL_LINEAR_MIPMAP_LINEAR, GL11.GL_LINEAR);
	// For stellar atmoshperes.
	private static OpenGLTexture3DSettings stellarAtmosphereTextureSettings = new OpenGLTexture3DSettings(false, GL11.GL_CLAMP_TO_EDGE, GL11.GL_REPEAT, GL11.GL_LINEAR, GL11.GL_LINEAR);



	// Planet shaders
	private static PlanetShader rockyPlanetShader;
	
	/**
	 * Each shader is a single instance shared by every body given it. Changing one of its fields,
	 * as setupPlanet3D does with simpleSunShader.tintColor and setupHiRes3D does with
	 * sunShader.fresnelColor, affects all of those bodies.
	 */
	private static GenericPlanetShader genericPlanetShader = new GenericPlanetShader();
	private static AtmosphereShader atmosphereShader = new AtmosphereShader();
	private static AtmospherePlanetShader atmospherePlanetShader = new AtmospherePlanetShader();
	private static JupiterShader jupiterShader = new JupiterShader();
	private static SimpleSunShader simpleSunShader = new SimpleSunShader();
	private static RingedPlanetShader ringedPlanetShader = new RingedPlanetShader();
	private static ComplexAtmospherePlanetShader complexAtmospherePlanetShader = new ComplexAtmospherePlanetShader();
	private static RingShader planetRingShader = new RingShader();
	private static SunShader sunShader = new SunShader();
	
	/**
	 * Assigned only when shaders are supported and the device is not flagged by
	 * Platform.isFaultyShaderDevice. Otherwise it keeps its previous value, which is null after
	 * class load.
	 */
	public static SolarProminences prominencesMesh;


	/**
	 * The list capacity matches the Moon.ordinal()+1 descriptors that setupPlanet3D adds.
	 * namedObjectArray is recreated empty here, so the following call builds every body from index
	 * 0.
	 */
	public static void InitialisePlanets()
	{
		planet3DArray = new ArrayList<Planet3D>(Names.Moon.ordinal()+1);
		setupPlanet3D();

		namedObjectArray = new ArrayList<Planet>();
		Initialise_Uninitialised_Planets();
	}

	/**
	 * Appends only the objects between the current list size and PlanetInterface.GetCount(). A
	 * repeated call with an unchanged count adds nothing. Names.values() must have at least
	 * GetCount() constants, or the lookup below throws ArrayIndexOutOfBoundsException.
	 */
	public static void Initialise_Uninitialised_Planets()
	{
		int totalPlanets = PlanetInterface.GetCount();
		int currentPlanets = namedObjectArray.size();
		
		Planet newPlanet;

		for (int i = currentPlanets; i < totalPlanets; i++)
		{
			Names thisPlanetEnum = Names.values()[i];

			switch(thisPlanetEnum)
			{
			case Sun:
				// The Sun is also kept in the static sun field for direct access.
				newPlanet = sun = new Sun(thisPlanetEnum, R.raw.sun_bloom, SpriteColors.Yellow, R.raw.sundata, PlanetInterface.GetHash(i));
				break;
			case Mercury:
				newPlanet = new Planet(thisPlanetEnum, R.raw.mercury, SpriteColors.White, R.raw.mercurydata, PlanetInterface.GetHash(i));
				break;
			case Venus:
				newPlanet = new Planet(thisPlanetEnum, R.raw.venus, SpriteColors.Yellow, R.raw.venusdata, PlanetInterface.GetHash(i));
				break;
			case Earth:
				newPlanet = new Planet(thisPlanetEnum, R.raw.earth, SpriteColors.Blue, R.raw.earthdata, PlanetInterface.GetHash(i));
				break;
			case Moon:
				newPlanet = new Moon(thisPlanetEnum, R.raw.moon, SpriteColors.White, R.raw.moondata, PlanetInterface.GetHash(i));
				break;
			case Mars:
				newPlanet = new Planet(thisPlanetEnum, R.raw.mars, SpriteColors.Red, R.raw.marsdata, PlanetInterface.GetHash(i));
				break;
			case Jupiter:
				newPlanet = new Planet(thisPlanetEnum, R.raw.jupiter, SpriteColors.Orange, R.raw.jupiterdata, PlanetInterface.GetHash(i));
				break;
			case Saturn:
				newPlanet = new Planet(thisPlanetEnum, R.raw.saturn, SpriteColors.Beige, R.raw.saturndata, PlanetInterface.GetHash(i));
				break;
			case Uranus:
				newPlanet = new Planet(thisPlanetEnum, R.raw.uranus, SpriteColors.Cyan, R.raw.uranusdata, PlanetInterface.GetHash(i));
				break;
			case Neptune:
				newPlanet = new Planet(thisPlanetEnum, R.raw.neptune, SpriteColors.Blue, R.raw.neptunedata, PlanetInterface.GetHash(i));
				break;
			case Pluto:
				newPlanet = new Planet(thisPlanetEnum, R.raw.pluto, SpriteColors.White, R.raw.plutodata, PlanetInterface.GetHash(i));
				break;
			default:
				// Any enum constant without its own case reuses Pluto's image with -1 as the data
				// resource.
				newPlanet = new Planet(thisPlanetEnum, R.raw.pluto, SpriteColors.White, -1, PlanetInterface.GetHash(i));
			
			}

			// Objects past the Moon share Pluto's 3D setup.
			int first3DPlanet = thisPlanetEnum.ordinal() <= Names.Moon.ordinal() ? thisPlanetEnum.ordinal() : Names.Pluto.ordinal();
			// planet3DArray only holds indices 0 to Moon.ordinal(), so every index chosen above
			// must fall in that range.
			Planet3D P3D = planet3DArray.get(first3DPlanet);
			newPlanet.setup3D(P3D);

			// The loop starts at the current size, so each body lands at the list index equal to
			// its PlanetInterface index and enum ordinal.
			namedObjectArray.add(newPlanet);
		}
	}

	/**
	 * Indexed by enum ordinal, which matches the PlanetInterface index used for each hash.
	 */
	public static ArrayList<Planet> namedObjectArray = null;

	/**
	 * Holds one Planet3D per ordinal from 0 to Moon.ordinal(). It is filled in setupPlanet3D and
	 * read by every setup method here.
	 */
	public static ArrayList<Planet3D> planet3DArray = null;

	/**
	 * planetMesh and atmosphereMesh are created only in setupHiRes3D, and planetMeshLowRes only in
	 * setupLowRes3D. The mesh for the unused path keeps its previous value.
	 */
	public static Mesh planetMesh, planetMeshLowRes, atmosphereMesh;

	public static Planet sun;

	/**
	 * Created only on shader-capable devices not flagged as faulty, the same condition as
	 * prominencesMesh.
	 */
	public static Mesh stellarAtmosphere;

	public static void setupPlanet3D()
	{
		// Both flags are read once and then control the shader choice, the stellar atmosphere
		// block and the low-res material setup.
		boolean lowEndDevice = Platform.isFaultyShaderDevice();
		boolean usingShaders = Bliss.supportsShaders();
		// Setup shading gradients

		planetShadingGradient = new OpenGLTexture3D(R.raw.planet_shading_gradient, StarChartBase.getContext(), staticClampSettings);
		planetShadingGradientNoShadow = new OpenGLTexture3D(R.raw.planet_shading_no_gradient, StarChartBase.getContext(), staticClampSettings);

		ringedPlanetShadingGradient = new OpenGLTexture3D(R.raw.ringedplanet_shading_gradient, StarChartBase.getContext(), staticClampSettings);

		airlessPlanetShadingGradient = new OpenGLTexture3D(R.raw.airless_planet_shading_gradient, StarChartBase.getContext(), staticClampSettings);

		// Setup rings

		saturnRingTexture = new OpenGLTexture3D(R.raw.saturn_ring_diffuse_1024, StarChartBase.getContext(), ringTextureSettings);
		uranusRingTexture = new OpenGLTexture3D(R.raw.uranus_ring_diffuse, StarChartBase.getContext(), staticClampSettings);

		simpleSunShader.tintColor.set(1.0f, 0.4f, 0.0f, 1.0f);

		// Flagged devices get the generic shader for rocky bodies. In setupHiRes3D this also
		// covers Mercury and Moon, whose texture arrays then omit normal maps.
		rockyPlanetShader = lowEndDevice ? genericPlanetShader : new RockyPlanetShader();

		for (int i = 0; i <= Names.Moon.ordinal(); i++)
		{
			// Uses add at an index, which inserts rather than replaces. The list must be empty
			// here, as InitialisePlanets guarantees. Otherwise older entries would shift up.
			planet3DArray.add(i, new Planet3D());
		}

		if (usingShaders && !lowEndDevice)
		{
			float sunRadius = 0.47f;

			prominencesMesh = new SolarProminences(0.02f, 0.03f, 128);

			// The ring runs from the sun radius 0.47 out to 0.59.
			stellarAtmosphere = new Mesh(MeshType.RING, Vector3D.ZERO(), Vector3D.ZERO(), Vector3D.ONE(), sunRadius, sunRadius + 0.12f, 64);

			OpenGLTexture3D[] stellarAtmosphereTX = new OpenGLTexture3D[1];

			stellarAtmosphereTX[0] = new OpenGLTexture3D(R.raw.sun_glow, StarChartBase.getContext(), stellarAtmosphereTextureSettings);

			// The glow material holds a single texture, loaded with settings that clamp the first
			// axis and repeat the second.
			Material stellarAtmosphereMaterial = new Material("Stellar Atmosphere Material", 1.0f, Color3D.WHITE(), Color3D.BLACK(), Color3D.WHITE(), stellarAtmosphereTX);

			DynamicShader stellarAtmosphereShader = ShaderManager.getShaderFromPreset(ShaderManager.ShaderPresets.ShaderPreset_RGBATextureXColor);

			stellarAtmosphereMaterial.applyShader(stellarAtmosphereShader);

			Planet3D sun3D = planet3DArray.get(Names.Sun.ordinal());

			Color3D sunColor = new Color3D(0.98f, 0.7f, 0.4f, 1.0f);

			Color newColor = new Color();
			// Each float channel is scaled to 0–255 and truncated, not rounded. 0.98×255 ≈ 249.9
			// becomes 249, 0.7×255 ≈ 178.5 becomes 178, 0.4×255 becomes 102, and alpha becomes
			// 255.
			newColor.red = (short)(sunColor.red * 255.0f);
			newColor.green = (short)(sunColor.green * 255.0f);
			newColor.blue = (short)(sunColor.blue * 255.0f);
			newColor.alpha = (short)(sunColor.alpha * 255.0f);
			stellarAtmosphere.setColor(newColor);
			stellarAtmosphere.applyMaterial(stellarAtmosphereMaterial);

			// The same float colour is passed to the Sun's descriptor, so the glow and the
			// descriptor's Fresnel colour start from identical values.
			sun3D.SetFresnelColor(sunColor);
		}

		// Only one of the two material paths runs per setup, so only that path's meshes and
		// materials are created.
		if (Preferences.lowMemory)
		{
			setupLowRes3D(usingShaders);
		}
		else
		{
			setupHiRes3D();
		}



		// Runs after either path because rings do not depend on the chosen resolution.
		setupRings();

	}

	/**
	 * Every body handled here gets genericPlanetShader and a single low-res image. Only the
	 * gradient varies: airless for Mercury, Moon and the outer planets from Saturn on, and the
	 * standard one for the rest.
	 */
	public static void setupLowRes3D(boolean usingShaders)
	{
		planetMeshLowRes = new Mesh(MeshType.SPHERE, Vector3D.ZERO(), Vector3D.ZERO(), Vector3D.ONE(), 1.0f, 8);
		for (int i = 0; i < planet3DArray.size(); i++)
		{
			Names thisPlanetName = Names.values()[i];

			Planet3D P3D = planet3DArray.get(i);

			switch(thisPlanetName)
			{
			case Sun:
				P3D.setupMaterialLowRes(R.raw.sun_lowres, planetShadingGradient, genericPlanetShader, usingShaders);
				break;

			case Mercury:
				P3D.setupMaterialLowRes(R.raw.mercury_lowres, airlessPlanetShadingGradient, genericPlanetShader, usingShaders);
				break;

			case Venus:
				P3D.setupMaterialLowRes(R.raw.venus_lowres, planetShadingGradient, genericPlanetShader, usingShaders);
				break;

			case Earth:
				P3D.setupMaterialLowRes(R.raw.earth_lowres, planetShadingGradient, genericPlanetShader, usingShaders);
				break;

			case Moon:
				P3D.setupMaterialLowRes(R.raw.moon_lowres, airlessPlanetShadingGradient, genericPlanetShader, usingShaders);
				break;

			case Mars:
				P3D.setupMaterialLowRes(R.raw.mars_lowres, planetShadingGradient, genericPlanetShader, usingShaders);
				break;

			case Jupiter:
				P3D.setupMaterialLowRes(R.raw.jupiter_lowres, planetShadingGradient, genericPlanetShader, usingShaders);
				break;

			case Saturn:
				P3D.setupMaterialLowRes(R.raw.saturn_lowres, airlessPlanetShadingGradient, genericPlanetShader, usingShaders);
				break;

			case Uranus:
				P3D.setupMaterialLowRes(R.raw.uranus_lowres, airlessPlanetShadingGradient, genericPlanetShader, usingShaders);
				break;

			case Neptune:
				P3D.setupMaterialLowRes(R.raw.neptune_lowres, airlessPlanetShadingGradient, genericPlanetShader, usingShaders);
				break;

			case Pluto:
				P3D.setupMaterialLowRes(R.raw.pluto_lowres, airlessPlanetShadingGradient, genericPlanetShader, usingShaders);
				break;
			}
		}
	}

	public static void setupRings()
	{
		// Only Saturn and Uranus get rings, and only if their ordinals fall inside planet3DArray.
		// The hash comes from the same index that Initialise_Uninitialised_Planets uses for that
		// body.
		for (int i = 0; i < planet3DArray.size(); i++)
		{
			Names thisPlanetName = Names.values()[i];

			Planet3D P3D = planet3DArray.get(i);

			switch(thisPlanetName)
			{
			case Saturn:
				// The two floats differ per body: 7000 and 80000 for Saturn, and 11000 and 32000
				// for Uranus.
				P3D.createRings("Saturn", PlanetInterface.GetHash(i), 7000.0f, 80000.0f, saturnRingTexture, planetRingShader);
				break;

			case Uranus:
				P3D.createRings("Uranus", PlanetInterface.GetHash(i), 11000.0f, 32000.0f, uranusRingTexture, planetRingShader);
				break;

			default:
				break;
			}
		}
	}

	public static void setupHiRes3D()
	{
		// Tangents are computed once on this shared mesh. It is the only mesh here that calls
		// calculateTangents.
		planetMesh = new Mesh(MeshType.QUAD_SPHERE, Vector3D.ZERO(), Vector3D.ZERO(), Vector3D.ONE(), 1.0f, 2, 20);
		planetMesh.calculateTangents();
		planetMesh.setName("PlanetMesh");

		atmosphereMesh = new Mesh(MeshType.SPHERE, Vector3D.ZERO(), Vector3D.ZERO(), Vector3D.ONE(), 1.0f, 30);

		// Queried again because this method takes no flags from setupPlanet3D.
		boolean lowEndDevice = Platform.isFaultyShaderDevice();

		for (int i = 0; i < planet3DArray.size(); i++)
		{
			Names thisPlanetName = Names.values()[i];

			Planet3D P3D = planet3DArray.get(i);

			switch(thisPlanetName)
			{
			case Sun:
			{
				// With a second name, getPlanetTextureIDs returns 48 interleaved IDs: diffuse at
				// even indices and flow frames at odd indices.
				int[] sunTX = getPlanetTextureIDs("sun", "sun_flow");

				if (!lowEndDevice)
				{
					P3D.setupMaterial("Sun", 0.0f, Color3D.WHITE(), Color3D.WHITE(), Color3D.BLACK(), new Color3D(0.5f, 0.5f, 0.5f, 1.0f), sunTX, sunShader);
					// The shared sunShader gets a Fresnel colour with alpha 0.7. The descriptor's
					// colour set in setupPlanet3D has alpha 1.0.
					sunShader.fresnelColor = new Color3D(0.98f, 0.7f, 0.4f, 0.7f);
				}
				else
				{
					P3D.setupMaterial("Sun", 0.0f, Color3D.WHITE(), Color3D.WHITE(), Color3D.BLACK(), new Color3D(0.5f, 0.5f, 0.5f, 1.0f), sunTX, genericPlanetShader);
				}

				// The Sun gets two static textures on both device types: a clamped gradient, and
				// math_texture with repeat wrapping.
				OpenGLTexture3D[] sunStaticTX = new OpenGLTexture3D[2];
				sunStaticTX[0] = new OpenGLTexture3D(R.raw.sun_grad_y_o_r, StarChartBase.getContext(), staticClampSettings);
				sunStaticTX[1] = new OpenGLTexture3D(R.raw.math_texture, StarChartBase.getContext(), staticWrapSettings);
				P3D.addStaticTextures(sunStaticTX);
				break;
			}

			case Mercury:
			{
				// On flagged devices the normal map is dropped, giving 24 IDs instead of 48. This
				// matches rockyPlanetShader being the generic shader there.
				int[] mercuryTX = getPlanetTextureIDs("mercury", lowEndDevice ? null : "mercury_normal");
				P3D.setupMaterial("Mercury", 0.0f, Color3D.WHITE(), new Color3D(0.05f, 0.08f, 0.1f, 1.0f), Color3D.BLACK(), Color3D.BLACK(), mercuryTX, rockyPlanetShader);
				P3D.addStaticTexture(airlessPlanetShadingGradient);
				break;
			}

			case Venus:
			{
				int[] venusTX = getPlanetTextureIDs("venus", null);
				P3D.setupMaterial("Venus", 0.0f, Color3D.WHITE(), new Color3D(0.08f, 0.11f, 0.14f, 1.0f), Color3D.BLACK(), new Color3D(1.8f, 1.8f, 1.8f, 1.0f), venusTX, genericPlanetShader);
				P3D.addStaticTexture(planetShadingGradient);

				OpenGLTexture3D venusAtmosphereTX = new OpenGLTexture3D(R.raw.venus_atmosphere, StarChartBase.getContext(), staticClampSettings);
				P3D.createAtmosphereMaterial(venusAtmosphereTX, atmosphereShader, 1.075f, 1.0f);
				break;
			}

			case Earth:
			{
				// Earth gets two materials. The main one uses the clouded frames and
				// atmospherePlanetShader. The no-shadow one uses cloud-free frames and
				// complexAtmospherePlanetShader.
				int[] earthTX = getPlanetTextureIDs("earth", null);
				P3D.setupMaterial("Earth", 0.0f, Color3D.WHITE(), new Color3D(0.12f, 0.12f, 0.12f, 1.0f), Color3D.BLACK(), new Color3D(5.0f, 5.0f, 5.0f, 1.0f), earthTX, atmospherePlanetShader);

				int[] earthNoCloudsTX = getPlanetTextureIDs("earth_noclouds", null);
				P3D.setupMaterialNoShadow("Earth", 0.0f, Color3D.WHITE(), new Color3D(0.12f, 0.12f, 0.12f, 1.0f), Color3D.BLACK(), new Color3D(5.0f, 5.0f, 5.0f, 1.0f), earthNoCloudsTX, complexAtmospherePlanetShader);

				// The main material gets three static textures. The no-shadow set below has two,
				// starting with the no-shadow gradient.
				OpenGLTexture3D[] earthStaticTX = new OpenGLTexture3D[3];
				earthStaticTX[0] = planetShadingGradient;
				earthStaticTX[1] = new OpenGLTexture3D(R.raw.earth_ground_atmosphere, StarChartBase.getContext(), staticClampSettings);
				earthStaticTX[2] = new OpenGLTexture3D(R.raw.math_texture, StarChartBase.getContext(), staticClampSettings);
				P3D.addStaticTextures(earthStaticTX);

				OpenGLTexture3D[] earthStaticNoShadowTX = new OpenGLTexture3D[2];
				earthStaticNoShadowTX[0] = planetShadingGradientNoShadow;
				earthStaticNoShadowTX[1] = new OpenGLTexture3D(R.raw.earth_ground_atmosphere, StarChartBase.getContext(), staticClampSettings);
				P3D.addStaticTexturesNoShadow(earthStaticNoShadowTX);

				OpenGLTexture3D earthAtmosphereTX = new OpenGLTexture3D(R.raw.earth_atmosphere, StarChartBase.getContext(), staticClampSettings);
				// The third argument varies per body: 1.075 for Venus, Saturn and Uranus, 1.05 for
				// Earth, 1.04 for Mars and Pluto, 1.06 for Jupiter, and 1.08 for Neptune.
				P3D.createAtmosphereMaterial(earthAtmosphereTX, atmosphereShader, 1.05f, 1.0f);
				break;
			}

			case Moon:
			{
				int[] moonTX = getPlanetTextureIDs("moon", lowEndDevice ? null : "moon_normal");
				P3D.setupMaterial("Moon", 0.0f, Color3D.WHITE(), new Color3D(0.12f, 0.13f, 0.16f, 1.0f), Color3D.BLACK(), Color3D.BLACK(), moonTX, rockyPlanetShader);
				P3D.addStaticTexture(airlessPlanetShadingGradient);
				break;
			}

			case Mars:
			{
				int[] marsTX = getPlanetTextureIDs("mars", null);
				P3D.setupMaterial("Mars", 0.0f, Color3D.WHITE(), new Color3D(0.07f, 0.07f, 0.07f, 1.0f), Color3D.BLACK(), new Color3D(2.0f, 2.0f, 2.0f, 1.0f), marsTX, atmospherePlanetShader);

				OpenGLTexture3D[] marsStaticTX = new OpenGLTexture3D[2];
				marsStaticTX[0] = planetShadingGradient;
				// Mars reuses Earth's ground-atmosphere image as its second static texture.
				marsStaticTX[1] = new OpenGLTexture3D(R.raw.earth_ground_atmosphere, StarChartBase.getContext(), staticClampSettings);
				P3D.addStaticTextures(marsStaticTX);

				OpenGLTexture3D marsAtmosphereTX = new OpenGLTexture3D(R.raw.mars_atmosphere, StarChartBase.getContext(), staticClampSettings);
				P3D.createAtmosphereMaterial(marsAtmosphereTX, atmosphereShader, 1.04f, 1.0f);
				break;
			}

			case Jupiter:
			{
				// Like the Sun, Jupiter asks for flow frames on every device, so its array always
				// holds 48 IDs.
				int[] jupiterTX = getPlanetTextureIDs("jupiter", "jupiter_flow");
				P3D.setupMaterial("Jupiter", 0.0f, Color3D.WHITE(), new Color3D(0.05f, 0.085f, 0.115f, 1.0f), Color3D.BLACK(), new Color3D(0.5f, 0.5f, 0.5f, 1.0f), jupiterTX, jupiterShader);

				OpenGLTexture3D[] jupiterStaticTX = new OpenGLTexture3D[2];
				jupiterStaticTX[0] = planetShadingGradient;
				jupiterStaticTX[1] = new OpenGLTexture3D(R.raw.math_texture, StarChartBase.getContext(), staticWrapSettings);
				P3D.addStaticTextures(jupiterStaticTX);

				OpenGLTexture3D jupiterAtmosphereTX = new OpenGLTexture3D(R.raw.jupiter_atmosphere, StarChartBase.getContext(), staticClampSettings);
				P3D.createAtmosphereMaterial(jupiterAtmosphereTX, atmosphereShader, 1.06f, 1.0f);
				break;
			}

			case Saturn:
			{
				int[] saturnTX = getPlanetTextureIDs("saturn", null);
				P3D.setupMaterial("Saturn", 0.0f, Color3D.WHITE(), new Color3D(0.03f, 0.03f, 0.03f, 1.0f), Color3D.BLACK(), new Color3D(3.0f, 3.0f, 3.0f, 1.0f), saturnTX, ringedPlanetShader);

				OpenGLTexture3D[] saturnStaticTX = new OpenGLTexture3D[2];
				// Saturn and Uranus pair the ringed-planet gradient with their own ring-shadow
				// image in the second slot.
				saturnStaticTX[0] = ringedPlanetShadingGradient;
				saturnStaticTX[1] = new OpenGLTexture3D(R.raw.saturn_ring_shadow_fbua, StarChartBase.getContext(), staticClampSettings);
				P3D.addStaticTextures(saturnStaticTX);

				OpenGLTexture3D saturnAtmosphereTX = new OpenGLTexture3D(R.raw.saturn_atmosphere, StarChartBase.getContext(), staticClampSettings);
				P3D.createAtmosphereMaterial(saturnAtmosphereTX, atmosphereShader, 1.075f, 1.0f);
				break;
			}

			case Uranus:
			{
				int[] uranusTX = getPlanetTextureIDs("uranus", null);
				P3D.setupMaterial("Uranus", 0.0f, Color3D.WHITE(), new Color3D(0.03f, 0.03f, 0.03f, 1.0f), Color3D.BLACK(), new Color3D(3.0f, 3.0f, 3.0f, 1.0f), uranusTX, ringedPlanetShader);

				OpenGLTexture3D[] uranusStaticTX = new OpenGLTexture3D[2];
				uranusStaticTX[0] = ringedPlanetShadingGradient;
				uranusStaticTX[1] = new OpenGLTexture3D(R.raw.uranus_ring_shadow_fbua, StarChartBase.getContext(), staticClampSettings);
				P3D.addStaticTextures(uranusStaticTX);

				OpenGLTexture3D uranusAtmosphereTX = new OpenGLTexture3D(R.raw.uranus_atmosphere, StarChartBase.getContext(), staticClampSettings);
				P3D.createAtmosphereMaterial(uranusAtmosphereTX, atmosphereShader, 1.075f, 1.0f);
				break;
			}

			case Neptune:
			{
				int[] neptuneTX = getPlanetTextureIDs("neptune", null);
				P3D.setupMaterial("Neptune", 0.0f, Color3D.WHITE(), new Color3D(0.07f, 0.07f, 0.07f, 1.0f), Color3D.BLACK(), new Color3D(2.0f, 2.0f, 2.0f, 1.0f), neptuneTX, genericPlanetShader);
				// Neptune gets the ringed-planet gradient even though setupRings creates no rings
				// for it.
				P3D.addStaticTexture(ringedPlanetShadingGradient);

				OpenGLTexture3D neptuneAtmosphereTX = new OpenGLTexture3D(R.raw.neptune_atmosphere, StarChartBase.getContext(), staticClampSettings);
				P3D.createAtmosphereMaterial(neptuneAtmosphereTX, atmosphereShader, 1.08f, 1.0f);
				break;
			}

			case Pluto:
			{
				// Pluto uses Mercury's normal map.
				int[] plutoTX = getPlanetTextureIDs("pluto", lowEndDevice ? null : "mercury_normal");
				// On flagged devices rockyPlanetShader is already genericPlanetShader, so both
				// branches of this choice give the same shader.
				P3D.setupMaterial("Pluto", 0.0f, Color3D.WHITE(), new Color3D(0.07f, 0.07f, 0.07f, 1.0f), Color3D.BLACK(), new Color3D(2.0f, 2.0f, 2.0f, 1.0f), plutoTX, lowEndDevice ? genericPlanetShader : rockyPlanetShader);
				P3D.addStaticTexture(airlessPlanetShadingGradient);

				OpenGLTexture3D plutoAtmosphereTX = new OpenGLTexture3D(R.raw.pluto_atmosphere, StarChartBase.getContext(), staticClampSettings);
				P3D.createAtmosphereMaterial(plutoAtmosphereTX, atmosphereShader, 1.04f, 1.0f);
				break;
			}

			default:
				break;
			}
		}
	}


	// Diffuse frames are interleaved with the additional map frames when one is given.
	private static int[] getPlanetTextureIDs(String planetName, String materialType)
	{
		// Always holds 24 frames: 24 slots for diffuse only, or 48 when a second map name is
		// given.
		int[] textureArray;

		if (materialType != null)
		{
			textureArray = new int[48];
		}
		else
		{
			textureArray = new int[24];
		}

		// The names use the "type/name" form that Resources.getIdentifier accepts when the type
		// argument is null.
		String diffuseResourceName = "raw/" + planetName + "_diffuse";
		String additionalMapName = "raw/" + materialType;

		Resources res = StarChartBase.getContext().getResources();

		String packageName = StarChartBase.getContext().getPackageName();

		for (int i = 0; i < 24; i++)
		{
			// With a second map, frame i goes to slots 2i and 2i+1. For "moon" with "moon_normal",
			// frame 23 fills slot 46 with "raw/moon_diffuse23" and slot 47 with
			// "raw/moon_normal23". Without it, slot i holds "raw/venus_diffusei", for example.
			int textureIndex = materialType != null ? i * 2 : i;
			int normalIndex = textureIndex + 1;

			// getIdentifier returns 0 when no matching resource exists, so a missing frame leaves
			// 0 in its slot instead of throwing.
			textureArray[textureIndex] = res.getIdentifier(diffuseResourceName + i, null, packageName);

			if (materialType != null)
			{
				textureArray[normalIndex] = res.getIdentifier(additionalMapName + i, null, packageName);
			}
		}

		// The caller passes the array to Planet3D.setupMaterial, which receives the layout
		// unchanged.
		return textureArray;
	}
}
