/*
 * Keeps the modelview and projection matrices as static column-major double arrays, with a mode
 * choosing which one the matrix calls change, and combines them for shader drawing and for
 * projecting points to window pixels. setupGL and setToScreenProjection go through Bliss to set GL
 * state and a pixel projection. drawRect and the projection helpers share static scratch arrays,
 * so these calls are meant for one thread at a time. The colour helpers build Color values and
 * hand them to Bliss, which holds the current colour.
 */
package com.welratec.android.opengl;

import android.opengl.GLES10;

import com.welratec.android.opengl.shaders.PolygonUniformColorShader;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * The engine's drawing state: the modelview and projection matrices that Bliss drives (GL ES 2
 * has no matrix stack of its own), the screen projection, 2D shapes and projecting to the screen.
 */
public class Graphics {
	/**
	 * Set by PolygonAttributeColorShader before each of its draws.
	 */
	public static float pointSize = 1f;

	private static int matrixMode = GL10.GL_MODELVIEW;
	/**
	 * Both matrices start as identity; mvp is scratch for getMVPMatrix.
	 */
	private static double[] modelView = identity();
	private static double[] projection = identity();
	private static double[] mvp = new double[16];
	private static CGSize viewportSize = new CGSize(0, 0);

	/**
	 * Room for the four xyz vertices of drawRect: 4 x 3 floats x 4 bytes.
	 */
	private static FloatBuffer rectBuffer = ByteBuffer.allocateDirect(4 * 3 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
	private static float[] mvpF = new float[16];
	/**
	 * Scratch for toClip; toWindow reads point after toClip has filled it.
	 */
	private static double[] point = new double[4];
	private static double[] eyePoint = new double[4];

	private static double[] identity() {
		double[] m = new double[16];
		MatrixDouble.setIdentityM(m, 0);
		return m;
	}

	/**
	 * Any mode but GL_PROJECTION, for example GL_TEXTURE, selects the modelview.
	 */
	private static double[] current() {
		return matrixMode == GL10.GL_PROJECTION ? projection : modelView;
	}

	//
	// Matrix state
	//
	public static void setMatrixMode(int mode) {
		matrixMode = mode;
	}

	public static void setMatrixToIdentity(boolean doublePrecision) {
		MatrixDouble.setIdentityM(current(), 0);
	}

	public static void setMatrix(float[] m) {
		Matrix.toDoubleMatrix(m, current());
	}

	public static void setMatrix(double[] m) {
		MatrixDouble.copy(m, current());
	}

	/**
	 * Reads the named matrix whatever the current mode is.
	 */
	public static void getMatrix(int mode, float[] out) {
		MatrixDouble.toFloatMatrix(mode == GL10.GL_PROJECTION ? projection : modelView, out);
	}

	public static void getMatrix(int mode, double[] out) {
		MatrixDouble.copy(mode == GL10.GL_PROJECTION ? projection : modelView, out);
	}

	public static void getCurrentMatrix(float[] out) {
		MatrixDouble.toFloatMatrix(current(), out);
	}

	public static void getCurrentMatrix(double[] out) {
		MatrixDouble.copy(current(), out);
	}

	public static void multiplyMatrix(float[] m) {
		multiplyMatrix(Matrix.toDoubleMatrix(m));
	}

	public static void multiplyMatrix(double[] m) {
		// Post-multiplies, current = current x m, so m acts on vertices before what the matrix
		// already held, as glMultMatrix does.
		MatrixDouble.multiplyMM(current(), 0, current(), 0, m, 0);
	}

	public static void setProjectionMatrix(float[] m) {
		Matrix.toDoubleMatrix(m, projection);
	}

	public static void setProjectionMatrix(double[] m) {
		MatrixDouble.copy(m, projection);
	}

	/**
	 * out = projection x modelview
	 */
	public static void getMVPMatrix(float[] out) {
		// Projection is on the left, so the modelview transforms a vertex first.
		MatrixDouble.multiplyMM(mvp, 0, projection, 0, modelView, 0);
		MatrixDouble.toFloatMatrix(mvp, out);
	}

	/**
	 * A look-at matrix, as gluLookAt makes it.
	 */
	public static double[] glhLookAtf2(double[] m, Vector3D eye, Vector3D center, Vector3D up) {
		// Forward points from eye to center; side = forward x up and newUp = side x forward then
		// form an orthonormal basis, provided up is not parallel to forward.
		Vector3D forward = center.copy();
		forward.subtract(eye);
		forward.normalize();
		Vector3D side = Vector3D.crossProduct(forward, up);
		side.normalize();
		Vector3D newUp = Vector3D.crossProduct(side, forward);
		// Negated so the camera looks down -z, as in gluLookAt.
		forward.invert();
		MatrixDouble.setRotationVectors(m, forward, newUp, side);
		// The translation by -eye is applied to vertices before the rotation, moving the eye to
		// the origin first.
		double[] translation = MatrixDouble.setFromPosition(new double[16], -eye.x, -eye.y, -eye.z);
		MatrixDouble.multiplyMM(m, 0, m, 0, translation, 0);
		return m;
	}

	/**
	 * Rotates by from's rotation into world space, then by the inverse of to's rotation into to's
	 * space; with a null to, the normal stays in world space. Only rotation matrices are used, so
	 * translation never moves the normal.
	 */
	public static void transformNormal(Vector3D normal, Entity from, Entity to) {
		normal.rotate(from.getRotationMatrix());
		if (to != null) {
			double[] inverse = new double[16];
			MatrixDouble.invertM(inverse, 0, to.getRotationMatrix(), 0);
			normal.rotate(inverse);
		}
	}

	public static void addDebugVector3D(Vector3D position, Vector3D direction, boolean normalised, Color color) {
	}

	//
	// Colour
	//
	public static void setColor(Color color) {
		Bliss.glColor4f(color);
	}

	public static void setColor(Color color, float factor) {
		Bliss.glColor4f(createColor(color, factor));
	}

	/**
	 * Linear blend: t 0 gives from and t 1 gives to. The int casts truncate, so red 0 to 255 at t
	 * 0.5 gives 127.
	 */
	public static void setColor(Color from, Color to, float t) {
		Bliss.glColor4f(new Color((int) (from.red + (to.red - from.red) * t), (int) (from.green + (to.green - from.green) * t),
				(int) (from.blue + (to.blue - from.blue) * t), (int) (from.alpha + (to.alpha - from.alpha) * t)));
	}

	/**
	 * Scales every channel, alpha included: (200, 100, 50, 255) with factor 0.5 gives (100, 50,
	 * 25, 127).
	 */
	public static Color createColor(Color color, float factor) {
		return new Color((int) (color.red * factor), (int) (color.green * factor), (int) (color.blue * factor), (int) (color.alpha * factor));
	}

	public static Color3D getColor() {
		return Bliss.currentColor;
	}

	//
	// Screen
	//
	public static void setupGL(boolean blending, boolean texturing) {
		// Standard alpha blending: source alpha weights the new colour, one minus it the old.
		if (blending) {
			Bliss.glInvoke("glEnable", GL10.GL_BLEND);
			Bliss.glInvoke("glBlendFunc", GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		}
		// Depth testing is turned off in every case, blending or not.
		Bliss.glInvoke("glDisable", GL10.GL_DEPTH_TEST);
		// Fixed-function client arrays and 2D texturing are enabled only when shaders are not
		// supported.
		if (!Bliss.supportsShaders()) {
			GLES10.glEnableClientState(GL10.GL_VERTEX_ARRAY);
			if (texturing) {
				GLES10.glEnable(GL10.GL_TEXTURE_2D);
				GLES10.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
			}
		}
		// Both matrices are reset, and the modelview is left as the current one.
		Bliss.glMatrixMode(GL10.GL_PROJECTION);
		Bliss.glLoadIdentity();
		Bliss.glMatrixMode(GL10.GL_MODELVIEW);
		Bliss.glLoadIdentity();
	}

	/**
	 * Pixel coordinates over the rect, origin bottom left, turned by rotation degrees about its centre.
	 */
	public static void setToScreenProjection(CGRect rect, float rotation) {
		// Remembered for getViewportSize.
		viewportSize = new CGSize(rect.size.width, rect.size.height);
		Bliss.glMatrixMode(GL10.GL_PROJECTION);
		Bliss.glLoadIdentity();
		// One unit per pixel, y up, z from -1 to 1.
		Bliss.glOrtho(0f, rect.size.width, 0f, rect.size.height, -1f, 1f);
		Bliss.glMatrixMode(GL10.GL_MODELVIEW);
		Bliss.glLoadIdentity();
		// Move to the centre, rotate about z, move back: for a 480 x 320 rect the turn is about
		// (240, 160).
		if (rotation != 0) {
			Bliss.glTranslate(rect.size.width / 2, rect.size.height / 2, 0f);
			Bliss.glRotate(rotation, 0f, 0f, 1f);
			Bliss.glTranslate(-rect.size.width / 2, -rect.size.height / 2, 0f);
		}
	}

	public static CGSize getViewportSize() {
		return viewportSize;
	}

	/**
	 * Corners go round the rect in order (left-top, right-top, right-bottom, left-bottom), the
	 * order both the fan and the line loop of drawRect need.
	 */
	public static Vertex3D[] makeRect(CGRect rect, int z) {
		return new Vertex3D[] {
				new Vertex3D(rect.left(), rect.top(), z),
				new Vertex3D(rect.right(), rect.top(), z),
				new Vertex3D(rect.right(), rect.bottom(), z),
				new Vertex3D(rect.left(), rect.bottom(), z) };
	}

	/**
	 * The rect in the current colour, filled or as an outline.
	 */
	public static void drawRect(CGRect rect, boolean filled) {
		// Relative puts write floats 0..11 when the position starts at 0; it is set back to 0
		// below before drawing.
		for (Vertex3D v : makeRect(rect, 0)) {
			rectBuffer.put(v.x).put(v.y).put(v.z);
		}
		rectBuffer.position(0);
		int mode = filled ? GL10.GL_TRIANGLE_FAN : GL10.GL_LINE_LOOP;
		if (Bliss.supportsShaders()) {
			getMVPMatrix(mvpF);
			PolygonUniformColorShader.draw(mvpF, rectBuffer, mode, 0, 4);
		} else {
			// Texturing is switched off so the rect takes the plain current colour rather than a
			// bound texture.
			GLES10.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
			GLES10.glDisable(GL10.GL_TEXTURE_2D);
			GLES10.glVertexPointer(3, GL10.GL_FLOAT, 0, rectBuffer);
			GLES10.glDrawArrays(mode, 0, 4);
		}
	}

	public static void clip(CGRect rect) {
		// Scissor works in window pixels from the bottom left; the rect is truncated to ints.
		Bliss.glInvoke("glEnable", GL10.GL_SCISSOR_TEST);
		Bliss.glInvoke("glScissor", (int) rect.origin.x, (int) rect.origin.y, (int) rect.size.width, (int) rect.size.height);
	}

	public static void clipClear() {
		Bliss.glInvoke("glDisable", GL10.GL_SCISSOR_TEST);
	}

	/**
	 * A point of the upright screen, in the coordinates of the viewport turned by rotation degrees.
	 */
	public static CGPoint transformRotatedScreenCoordsToViewport(CGPoint point, CGSize screen, int rotation) {
		// Brings any angle into 0..359 first, so -90 counts as 270; angles other than 90, 180 and
		// 270 leave the point as it is. Example: 90 on a 320-wide screen maps (10, 20) to (20,
		// 310).
		switch ((rotation % 360 + 360) % 360) {
		case 90:
			return new CGPoint(point.y, screen.width - point.x);
		case 180:
			return new CGPoint(screen.width - point.x, screen.height - point.y);
		case 270:
			return new CGPoint(screen.height - point.y, point.x);
		default:
			return new CGPoint(point.x, point.y);
		}
	}

	/**
	 * Projects a point to the view, as gluProject: out holds x and y in pixels (origin bottom
	 * left) and the depth 0..1. Returns whether the point is in front of the camera.
	 */
	public static boolean project(double x, double y, double z, double[] model, double[] proj, CGRect view, float[] out, boolean unused) {
		// toWindow must follow toClip, because it reads the clip point that toClip leaves in the
		// static array.
		double w = toClip(x, y, z, model, proj);
		toWindow(w, view, out);
		// The window coordinates are still written for a point behind the camera, where w is
		// negative; only w 0 leaves out unchanged.
		return w > 0;
	}

	/**
	 * As project, but a point behind the camera is not projected and gives false.
	 */
	public static boolean projectNoBehind(double x, double y, double z, double[] model, double[] proj, CGRect view, float[] out) {
		double w = toClip(x, y, z, model, proj);
		if (w <= 0) {
			return false;
		}
		toWindow(w, view, out);
		return true;
	}

	/**
	 * eye = model x (x, y, z, 1), then clip = proj x eye, both column-major: row i of a column
	 * sits at 4 x column + i. Returns clip w.
	 */
	private static double toClip(double x, double y, double z, double[] model, double[] proj) {
		for (int i = 0; i < 4; i++) {
			eyePoint[i] = model[i] * x + model[4 + i] * y + model[8 + i] * z + model[12 + i];
		}
		for (int i = 0; i < 4; i++) {
			point[i] = proj[i] * eyePoint[0] + proj[4 + i] * eyePoint[1] + proj[8 + i] * eyePoint[2] + proj[12 + i] * eyePoint[3];
		}
		return point[3];
	}

	private static void toWindow(double w, CGRect view, float[] out) {
		// With w 0 no perspective divide is possible, so out keeps its old values.
		if (w == 0) {
			return;
		}
		// Normalised -1..1 maps onto the viewport: x 0 on a 480-wide view at origin 0 gives 240.
		// Depth -1..1 becomes 0..1.
		out[0] = (float) (view.origin.x + (point[0] / w + 1) * view.size.width / 2);
		out[1] = (float) (view.origin.y + (point[1] / w + 1) * view.size.height / 2);
		out[2] = (float) ((point[2] / w + 1) / 2);
	}
}
