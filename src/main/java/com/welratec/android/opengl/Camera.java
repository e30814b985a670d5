package com.welratec.android.opengl;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

import javax.microedition.khronos.opengles.GL10;

/**
 * A perspective camera in the entity tree; it draws entities through its view.
 */
public class Camera extends Entity {
	public enum CameraType { PERSPECTIVE }

	// Held weakly: a camera no longer used elsewhere leaves the list
	private static Set<Camera> cameras = Collections.newSetFromMap(new WeakHashMap<Camera, Boolean>());

	private CGRect viewport;
	private float fieldOfView = 50f;
	private float zNear = 0.1f;
	private float zFar = 1000f;

	private double[] inverse = new double[16];
	private double[] projection = new double[16];
	private double[] modelView = new double[16];

	public Camera(Vector3D position, Vector3D rotation, Vector3D scale, CGRect viewport, CameraType cameraType) {
		super(position, rotation, scale);
		setType(EntityType.CAMERA);
		this.viewport = viewport;
		// Registering here lets updateLighting reach every live camera.
		cameras.add(this);
	}

	/**
	 * A light has moved: every camera passes the lights on again before it next draws.
	 */
	public static void updateLighting() {
		for (Camera camera : cameras) {
			camera.setLightsNeedUpdate(true);
		}
	}

	public float getFieldOfView() {
		return fieldOfView;
	}

	public void setFieldOfView(float fieldOfView) {
		this.fieldOfView = fieldOfView;
	}

	public float getzNear() {
		return zNear;
	}

	public void setzNear(float zNear) {
		this.zNear = zNear;
	}

	public float getzFar() {
		return zFar;
	}

	public void setzFar(float zFar) {
		this.zFar = zFar;
	}

	/**
	 * Draws the entity in this camera's perspective view.
	 */
	public void drawEntity(Entity entity) {
		// The projection is rebuilt on every draw, so a new field of view or near or far plane
		// takes effect here. The aspect is the viewport's width over its height.
		MatrixDouble.makePerspective(projection, fieldOfView, viewport.size.width / viewport.size.height, zNear, zFar);
		Bliss.glMatrixMode(GL10.GL_PROJECTION);
		Bliss.glLoadMatrix(projection);

		// The inverse of the camera's matrix is the view. Lights are given it before any entity's
		// matrix is joined in.
		MatrixDouble.invertM(inverse, 0, getMatrix(), 0);
		if (isLightsNeedUpdate()) {
			Light.updateAllFromCamera(this, inverse);
			setLightsNeedUpdate(false);
		}
		// View times entity: the entity's own matrix applies first, then the camera's view.
		MatrixDouble.multiplyMM(modelView, 0, inverse, 0, entity.getMatrix(), 0);
		Bliss.glMatrixMode(GL10.GL_MODELVIEW);
		Bliss.glLoadMatrix(modelView);

		entity.draw();
	}
}
