package com.welratec.android.opengl;

import android.opengl.GLES10;

import java.util.ArrayList;
import java.util.HashMap;

import javax.microedition.khronos.opengles.GL10;

/**
 * Surface parameters for drawing. Every constructor registers the material in a static library by
 * name, and the first material with a given name is the one kept.
 */
public class Material {
	/**
	 * All materials are held in this hashmap for easy access and reference.
	 */
	private static HashMap<String, Material> materials = new HashMap<String, Material>();

	/**
	 * Prepares the material library, clearing any materials already in it.
	 */
	public static void init() {
		// Resets the library whether or not it already holds entries.
		if (materials == null) {
			materials = new HashMap<String, Material>();
		} else {
			materials.clear();
		}
	}

	/**
	 * Creates a default material.
	 * 
	 * @return Default Material.
	 */
	public static Material defaultMaterial() {
		// Returns a new object on every call. Only the first "default" ends up in the library.
		return new Material("default", 65, new Color3D(0.8f, 0.8f, 0.8f, 1),
				new Color3D(0, 0, 0, 1), new Color3D(0, 0, 0, 1));
	}

	/**
	 * Used to get a Material.
	 * 
	 * @param name
	 *            Name of the material you want to use.
	 * @return Returns the material with the name given or null if it doesn't
	 *         exist.
	 */
	public static Material getMaterial(String name) {
		return materials.get(name);
	}

	/**
	 * Used to test if a Material exists.
	 * 
	 * @param name
	 *            Name of the material you are testing for existence.
	 * @return True if the material exists.
	 */
	public static boolean exists(String name) {
		return materials.containsKey(name);
	}

	/**
	 * Used to add an existing Material to the hashmap.
	 * 
	 * @param material
	 *            Material to add to the library.
	 */
	private static void addMaterialToLibrary(Material material) {
		// On a duplicate name the existing entry stays. The new material is still usable but
		// cannot be found by name.
		if (!Material.exists(material.getName())) {
			materials.put(material.getName(), material);
		}
	}

	private Color3D diffuse;
	private Color3D ambient;
	private Color3D specular;
	private float shininess;
	private Shader shader;
	private String name;
	private ArrayList<OpenGLTexture3D> textures;

	public Material(String name, float shininess, Color3D diffuse,
			Color3D ambient, Color3D specular) {
		this(name, shininess, diffuse, ambient, specular, null);
	}

	public Material(String name, float shininess, Color3D diffuse,
			Color3D ambient, Color3D specular, OpenGLTexture3D[] textures) {
		commonInit(name, shininess, diffuse, ambient, specular);
		if (textures != null) {
			for (OpenGLTexture3D texture : textures) {
				this.textures.add(texture);
			}
		}

		addMaterialToLibrary(this);
	}

	private void commonInit(String name, float shininess, Color3D diffuse,
			Color3D ambient, Color3D specular) {
		this.name = name;
		this.shininess = shininess;
		this.diffuse = diffuse;
		this.ambient = ambient;
		this.specular = specular;
		textures = new ArrayList<OpenGLTexture3D>();

	}

	/**
	 * Reused on each call and overwritten in place.
	 */
	Color3D diffusePlusBase = new Color3D(0, 0, 0, 0);

	public void useForDrawing(Color3D baseColor) {
		// Multiplies channel by channel, for example diffuse 0.8 times base 0.5 gives 0.4.
		diffusePlusBase.set(diffuse.red * baseColor.red, diffuse.green
				* baseColor.green, diffuse.blue * baseColor.blue, diffuse.alpha
				* baseColor.alpha);

		Bliss.glColor4f(diffusePlusBase);
		if(!Bliss.supportsShaders()) {
		GLES10
				.glMaterialfv(GL10.GL_FRONT_AND_BACK, GL10.GL_AMBIENT, ambient
						.toFloatBuffer());
		GLES10.glMaterialfv(GL10.GL_FRONT_AND_BACK, GL10.GL_DIFFUSE,
				diffusePlusBase.toFloatBuffer());
		GLES10
				.glMaterialfv(GL10.GL_FRONT_AND_BACK, GL10.GL_SPECULAR,
						specular.toFloatBuffer());
		GLES10.glMaterialf(GL10.GL_FRONT_AND_BACK, GL10.GL_SHININESS,
				shininess);
		}
		if (textures.size() > 0) {
			// Without shaders only the first texture is bound, to unit 0. With shaders each
			// texture i is bound to unit i.
			int textureCount = 1;
			if (Bliss.supportsShaders()) {
				textureCount = textures.size();
			}
			for (int i = 0; i < textureCount; i++) {
				textures.get(i).bind(i);
			}
		} else {
			// With no textures, the default texture is used instead.
			OpenGLTexture3D.useDefaultTexture();
		}
	}

	public void applyShader(Shader shader) {
		this.shader = shader;
	}

	public void addTexture(OpenGLTexture3D texture) {
		if (texture != null) {
			textures.add(texture);
		}
	}

	public void removeTexture(int index) {
		textures.remove(index);
	}

	public OpenGLTexture3D getTexture(int index) {
		return textures.get(index);
	}

	/**
	 * index == size appends. A larger index throws, and a null texture throws
	 * NullPointerException.
	 */
	public void setTexture(OpenGLTexture3D texture, int index) {
		if (texture == null) {
			throw new NullPointerException();
		}
		if (index == textures.size()) {
			addTexture(texture);
		} else if (index < textures.size()) {
			textures.set(index, texture);
		} else {
			throw new ArrayIndexOutOfBoundsException();
		}
	}

	public String getName() {
		return name;
	}

	/**
	 * The library key keeps the old name.
	 */
	public void setName(String newName) {
		name = newName;
	}

	public Color3D getDiffuse() {
		return diffuse;
	}

	public void setDiffuse(Color3D diffuse) {
		this.diffuse = diffuse;
	}

	public Color3D getAmbient() {
		return ambient;
	}

	public void setAmbient(Color3D ambient) {
		this.ambient = ambient;
	}

	public Color3D getSpecular() {
		return specular;
	}

	public void setSpecular(Color3D specular) {
		this.specular = specular;
	}

	public float getShininess() {
		return shininess;
	}

	public void setShininess(float shininess) {
		this.shininess = shininess;
	}

	public Shader getShader() {
		return shader;
	}
}
