package com.welratec.android.opengl;

/**
 * The six planes of a view, to test points against.
 */
public class Frustum {
	private double[] clip = new double[16];
	private double[][] planes = new double[6][4];

	public static void init() {
	}

	/**
	 * Takes the planes from projection x modelView (column major matrices).
	 */
	public void calculate(double[] projection, double[] modelView) {
		MatrixDouble.multiplyMM(clip, 0, projection, 0, modelView, 0);
		for (int axis = 0; axis < 3; axis++) {
			for (int j = 0; j < 4; j++) {
				double w = clip[j * 4 + 3], v = clip[j * 4 + axis];
				planes[axis * 2][j] = w + v;
				planes[axis * 2 + 1][j] = w - v;
			}
		}
	}

	public boolean containsPoint(Vector3D point) {
		for (double[] plane : planes) {
			if (plane[0] * point.x + plane[1] * point.y + plane[2] * point.z + plane[3] < 0) {
				return false;
			}
		}
		return true;
	}
}
