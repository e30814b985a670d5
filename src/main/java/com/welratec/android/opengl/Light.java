package com.welratec.android.opengl;

import android.opengl.GLES10;

import java.nio.FloatBuffer;
import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

/**
 * Holds all information about a light source.
 * 
 * 
 */
public class Light extends Entity {
	/**
	 * Cutoff angle for the spot light.
	 */
	private float cutoffAngle;
	/**
	 * Exponent for the spot light.
	 */
	private float exponent;
	/**
	 * Type of light.
	 */
	private LightType type;

	/**
	 * The index of the light.
	 */
	private int index;
	/**
	 * Maximum number of lights.
	 */
	public static final int LIGHT_MAX_COUNT = 8;
	/**
	 * Default angle for a spot light.
	 */
	public static final int DEFAULT_SPOT_CUTOFF_ANGLE = 45;
	/**
	 * Default angle for an omni light.
	 */
	public static final int DEFAULT_OMNI_CUTOFF_ANGLE = 180;
	/**
	 * With exponent 0 the fixed-function spot lights its whole cone evenly.
	 */
	public static final int DEFAULT_EXPONENT = 0;

	/**
	 * GL light slots in order. A light's index holds one of these constants, not a position 0-7,
	 * so a slot is checked by comparing against these values.
	 */
	private static final int[] lightConsts = { GL10.GL_LIGHT0, GL10.GL_LIGHT1,
			GL10.GL_LIGHT2, GL10.GL_LIGHT3, GL10.GL_LIGHT4, GL10.GL_LIGHT5,
			GL10.GL_LIGHT6, GL10.GL_LIGHT7 };

	/**
	 * The ambient light color.
	 */
	private Color ambient;
	/**
	 * The specular light color.
	 */
	private Color specular;

	/**
	 * A list of all lights.
	 */
	private static ArrayList<Light> allLights;

	/**
	 * Set to true only by initLights. setupLights leaves it unchanged.
	 */
	private static boolean lightingEnabled = false;

	/**
	 * Clears the list of all lights, so that it is created again when the
	 * next light is constructed.
	 */
	public static void setupLights() {
		// The list is nulled as well as cleared so that the next constructor runs initLights again
		// and re-enables GL_LIGHTING.
		if (allLights != null) {
			allLights.clear();
			allLights = null;
		}
	}

	private static void initLights() {
		allLights = new ArrayList<Light>(LIGHT_MAX_COUNT);
		lightingEnabled = true;
		if (!Bliss.supportsShaders()) {
			GLES10.glEnable(GL10.GL_LIGHTING);
		}
	}

	/**
	 * Constructs a light with a given position, rotation, and type. Spot lights
	 * are to be set using rotation to point them where they want. Note that
	 * only GL_LIGHT0-7 are available to use, and you cannot set more than 8
	 * lights.
	 * 
	 * @param position
	 *            The light position.
	 * @param rotation
	 *            The light rotation.
	 * @param type
	 *            The type of light. Spot lights are point spots. Omni lights
	 *            are point lights. Directional lights cast light from infinity
	 *            in a direction.
	 */
	public Light(Vector3D position, Vector3D rotation, LightType type) {
		super(position, rotation, new Vector3D(1, 1, 1));
		if (allLights == null) {
			initLights();
		}
		this.type = type;
		// Throws ArrayIndexOutOfBoundsException once 8 lights are registered. Otherwise this is
		// only a starting value. After a removal it can point at a held slot, for example LIGHT0-2
		// held, LIGHT1 removed, size 2 gives LIGHT2, and the search below then picks LIGHT1.
		this.index = lightConsts[allLights.size()];
		// The lowest GL light that no other light holds
		for (int lightConst : lightConsts) {
			boolean taken = false;
			for (Light light : allLights) {
				taken |= light.index == lightConst;
			}
			if (!taken) {
				this.index = lightConst;
				break;
			}
		}
		allLights.add(this);
		if (!Bliss.supportsShaders()) {
			GLES10.glEnable(index);
		}
		// Every GL call from here on targets index, so index must be assigned before these setters
		// run.
		setDiffuse(new Color(255, 255, 255, 255));
		setAmbient(new Color(0, 0, 0, 255));
		setSpecular(new Color(128, 128, 128, 255));
		// updatePosition reads type to choose w, so type has to be set first.
		updatePosition(position);
		updateDirection(getMatrix());
		this.exponent = DEFAULT_EXPONENT;
		switch (this.type) {
		case OMNI:
			this.cutoffAngle = DEFAULT_OMNI_CUTOFF_ANGLE;
			break;
		case SPOT:
			this.cutoffAngle = DEFAULT_SPOT_CUTOFF_ANGLE;
			break;
		default:
			this.cutoffAngle = DEFAULT_OMNI_CUTOFF_ANGLE;
			break;
		}
		if (!Bliss.supportsShaders()) {
			// A cutoff of 180 is the GL value for no cone, that is, light in every direction.
			GLES10.glLightf(index, GL10.GL_SPOT_CUTOFF, cutoffAngle);
			GLES10.glLightf(index, GL10.GL_SPOT_EXPONENT, exponent);
		}
		this.setName("Light");
		this.setType(EntityType.LIGHT);
	}

	/**
	 * Routed through setDiffuse so that the GL diffuse color follows the entity color.
	 */
	@Override
	public void setColor(Color newColor) {
		super.setColor(newColor);
		this.setDiffuse(newColor);
	}

	/**
	 * Maps 0-255 channels to 0-1, for example 128 gives about 0.502. Alpha is ignored and always
	 * sent as 1.
	 */
	private static FloatBuffer getLightParameters(Color color) {
		float[] result = new float[4];
		result[0] = color.red / 255f;
		result[1] = color.green / 255f;
		result[2] = color.blue / 255f;
		result[3] = 1f;
		return Matrix.toFloatBuffer(result);
	}

	/**
	 * Sets the diffuse color for this light.
	 * 
	 * @param diffuse
	 *            New diffuse color.
	 */
	public void setDiffuse(Color diffuse) {
		// Calls super.setColor, because this.setColor calls back into setDiffuse and would never
		// return.
		super.setColor(diffuse);
		if (!Bliss.supportsShaders()) {
		GLES10.glLightfv(index, GL10.GL_DIFFUSE, getLightParameters(diffuse));
		}
	}

	/**
	 * Sets the ambient color for this light.
	 * 
	 * @param ambient
	 *            New ambient color.
	 */
	public void setAmbient(Color ambient) {
		this.ambient = ambient;
		if (!Bliss.supportsShaders()) {
			GLES10.glLightfv(index, GL10.GL_AMBIENT, getLightParameters(this.ambient));
		}
	}

	/**
	 * Sets the specular color for this light.
	 * 
	 * @param specular
	 *            New specular color.
	 */
	public void setSpecular(Color specular) {
		this.specular = specular;
		if (!Bliss.supportsShaders()) {
			GLES10.glLightfv(index, GL10.GL_SPECULAR, getLightParameters(this.specular));
		}
	}

	/**
	 * Creates a copy of the position. This is so that a value can't be
	 * accidentally tampered with.
	 * 
	 * @return Copy of the light position.
	 */
	@Override
	public Vector3D getPosition() {
		return super.getPosition().copy();
	}

	@Override
	public void setPosition(Vector3D newPosition) {
		super.setPosition(newPosition);
		// Sends the world position. updateAllFromCamera later replaces it with a camera-relative
		// one.
		updatePosition(newPosition);
	}

	/**
	 * Creates a copy of the rotation. This is so that a value can't be
	 * accidentally tampered with.
	 * 
	 * @return Copy of the light rotation.
	 */
	@Override
	public Vector3D getRotation() {
		return super.getRotation().copy();
	}

	@Override
	public void setRotation(Vector3D newRotation) {
		super.setRotation(newRotation);
		updateDirection(this.getMatrix());
	}

	@Override
	public void turn(Vector3D rotation) {
		turn(rotation, false);
	}

	@Override
	public void turn(Vector3D rotation, boolean global) {
		// A zero rotation changes nothing, so the GL direction update is skipped.
		if (!rotation.isZero()) {
			super.turn(rotation, global);
			updateDirection(this.getMatrix());
		}
	}

	private void updatePosition(Vector3D newPosition) {
		float[] pos = new float[4];
		pos[0] = newPosition.x;
		pos[1] = newPosition.y;
		pos[2] = newPosition.z;
		// w = 0 makes GL treat xyz as a direction toward the light. w = 1 makes it a point
		// position.
		pos[3] = (type != LightType.DIRECTIONAL) ? 1 : 0;

		if (!Bliss.supportsShaders()) {
			GLES10.glLightfv(index, GL10.GL_POSITION, Matrix.toFloatBuffer(pos));
		}
	}

	private void updateDirection(double[] newMatrix) {
		Vector3D lvDirection = Vector3D.FORWARD();
		lvDirection.rotate(newMatrix);
		lvDirection.normalize();
		double[] direction = new double[3];
		direction[0] = lvDirection.x;
		direction[1] = lvDirection.y;
		direction[2] = lvDirection.z;
		if (!Bliss.supportsShaders()) {
			GLES10.glLightfv(index, GL10.GL_SPOT_DIRECTION, MatrixDouble.toFloatBuffer(direction));
		}
	}

	/**
	 * Static state shared by every call of updateAllFromCamera. Several of these fields are
	 * replaced by newly returned arrays rather than filled in.
	 */
	private static double[] cameraRotationMatrix = new double[16];
	private static double[] cameraRotationInverse = new double[16];
	private static double[] lightRotationMatrix = new double[16];
	private static double[] lightMatrix = new double[16];
	private static double[] cameraRelativeMatrix = new double[16];
	private static Quaternion3D cameraRotation, lightRotation, result;

	/**
	 * Updates all the light data to the gpu from the camera parameters. Should
	 * be done before drawing triangles from updated cameras.
	 * @param camera The camera.
	 *  
	 */
	public static void updateAllFromCamera(Entity camera,
			double[] cameraInverse) {

		// Does nothing when no light exists or the list was reset.
		if (allLights != null && allLights.size() > 0) {
			cameraRotationMatrix = camera.getRotationMatrix();
			MatrixDouble.invertM(
					cameraRotationInverse,
					0,
					cameraRotationMatrix,
					0);
			cameraRotation = camera.getGlobalRotationAsQuat();

			for (Light light : allLights) {
				// Hidden lights are not disabled. They keep the GL values from their last update.
				if (light.isVisible()) {

					if (light.type != LightType.DIRECTIONAL) {
						// The camera inverse times the light matrix gives the light's matrix in
						// eye space. Its translation is the eye-space position.
						lightMatrix = light.getMatrix();
						MatrixDouble.multiplyMM(
								cameraRelativeMatrix, 0,
								cameraInverse, 0,
								lightMatrix, 0);

						Vector3D pos = MatrixDouble
								.extractTranslation(cameraRelativeMatrix);
						light.updatePosition(pos);
						light.updateDirection(cameraRelativeMatrix);
					} else {
						// Only the orientation matters for a directional light. The camera
						// rotation is composed with the light rotation, and the rotated FORWARD
						// vector is sent as the direction with w = 0.
						lightRotation = light.getGlobalRotationAsQuat();

						result = cameraRotation.copy();
						result.multiply(lightRotation);
						lightRotationMatrix = result.toMatrix();

						Vector3D newPosition = Vector3D.FORWARD();
						newPosition.rotate(lightRotationMatrix);
						light.updatePosition(newPosition);

					}
				}

			}
		}
	}

	public static boolean isLightingEnabled() {
		return lightingEnabled;
	}

	/**
	 * Removes this light from the list of all lights.
	 */
	public void remove() {
		// Frees the slot, so the next constructor can reuse this index. Removing a light twice
		// leaves the list unchanged.
		allLights.remove(this);
		if (!Bliss.supportsShaders()) {
			GLES10.glDisable(index);
		}
	}

	/**
	 * Used to get the cutoff angle for a spot light. When the light decays to
	 * zero is defined by this angle. The light will drop to zero at this angle.
	 * 
	 * @return Cutoff angle for spot lights.
	 */
	public float getCutoffAngle() {
		return this.cutoffAngle;
	}

	/**
	 * Used to set the cutoff angle for a spot light. When the light decays to
	 * zero is defined by this angle. The light will begin to drop to zero at
	 * this angle.
	 * 
	 * @param cutoffAngle
	 *            Cutoff angle for spot lights. Absolute value is taken.
	 */
	public void setCutoffAngle(float cutoffAngle) {
		// GL accepts 0-90 or 180. Above 90 the angle snaps to 180 and a non-directional light
		// becomes OMNI, for example -120 gives 180 and OMNI. An OMNI light given 90 or less
		// becomes SPOT.
		this.cutoffAngle = Math.abs(cutoffAngle);

		if (type != LightType.DIRECTIONAL) {
			if (this.cutoffAngle > 90) {
				this.cutoffAngle = 180;
				this.type = LightType.OMNI;
			} else {
				if (type == LightType.OMNI) {
					type = LightType.SPOT;
				}
			}
		}
		if (!Bliss.supportsShaders()) {
		GLES10.glLightf(index, GL10.GL_SPOT_CUTOFF, this.cutoffAngle);
		}
	}

	/**
	 * Used to get the exponent for a spot light. How quickly the light falls
	 * with angle to the center of the spot.
	 * 
	 * @return Exponent for spot lights.
	 */
	public float getExponent() {
		return exponent;
	}

	/**
	 * Used to set the exponent for a spot light. How quickly the light falls
	 * with angle to the center of the spot.
	 * 
	 * @param exponent
	 *            Exponent for spot lights. Must be 0-128.
	 */
	public void setExponent(float exponent) {
		// The result is always in [0, 128). Java's % keeps the sign of the dividend, so 130 gives
		// 2, -130 gives 2, and 128 gives 0.
		this.exponent = Math.abs(exponent % 128);
		if (!Bliss.supportsShaders()) {
		GLES10.glLightf(index, GL10.GL_SPOT_EXPONENT, this.exponent);
		}
	}

	/**
	 * Used to get the light type.
	 * 
	 * @return Light type.
	 */
	public LightType getLightType() {
		return type;
	}

	/**
	 * Used to set the light type. Note that this changes the default values for
	 * cutoff angle so if a particular value is needed, these changes may need
	 * to be taken into account.
	 * 
	 * @param type
	 *            New light type.
	 */
	public void setLightType(LightType type) {
		this.type = type;
		// DIRECTIONAL keeps its current cutoff. The defaults passed here keep the type just set,
		// because 45 stays SPOT and 180 stays OMNI.
		switch (this.type) {
		case OMNI:
			this.setCutoffAngle(DEFAULT_OMNI_CUTOFF_ANGLE);
			break;
		case SPOT:
			this.setCutoffAngle(DEFAULT_SPOT_CUTOFF_ANGLE);
			break;
		}
	}

	/**
	 * Returns the live list. It is null before the first light and after setupLights.
	 */
	public static ArrayList<Light> getLights() {
		return Light.allLights;
	}

	/**
	 * An enum to define type of light used.
	 * 
	 * 
	 */
	public static enum LightType {
		/**
		 * Point light.
		 */
		OMNI,
		/**
		 * Spot light/cone.
		 */
		SPOT,
		/**
		 * Infinite directional light.
		 */
		DIRECTIONAL
	}

}
