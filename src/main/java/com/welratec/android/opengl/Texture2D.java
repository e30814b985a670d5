package com.welratec.android.opengl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.opengl.GLES10;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import com.welratec.android.opengl.shaders.TextureShader;

import java.io.InputStream;
import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.Arrays;
import java.util.HashMap;

/**
 * A 2D texture of an image or of a line of text, drawn in screen coordinates (origin bottom left)
 * in the current colour. The image sits in the top left of a power of two texture; _maxS and
 * _maxT are the part it covers. As a texture page it holds a grid of equal frames.
 */
public class Texture2D {
	private static Context context;

	/** Set when textures made to be deleted may have been let go: DeleteAllTextures frees them. */
	public static boolean deleteTextures;
	private static ReferenceQueue<Texture2D> released = new ReferenceQueue<Texture2D>();
	private static HashMap<Reference<Texture2D>, Integer> deletable = new HashMap<Reference<Texture2D>, Integer>();

	public int width, height;
	public float _maxS, _maxT;

	private static float[] mvp = new float[16];

	private int textureID;
	private int columns = 1, rows = 1;

	private float[] quadVertices = new float[4 * 3];
	private float[] quadUVs = new float[4 * 2];
	private FloatBuffer vertexBuffer = floatBuffer(4 * 3);
	private FloatBuffer uvBuffer = floatBuffer(4 * 2);

	private float[] batchVertices = new float[0];
	private float[] batchUVs = new float[0];
	private FloatBuffer batchVertexBuffer, batchUVBuffer;
	private int batchCount;

	public static void init(Context c) {
		context = c;
	}

	/**
	 * Deletes the textures made to be deleted that are no longer held.
	 */
	public static void DeleteAllTextures() {
		Reference<? extends Texture2D> reference;
		while ((reference = released.poll()) != null) {
			Integer id = deletable.remove(reference);
			if (id != null) {
				int[] ids = { id };
				if (Bliss.supportsShaders()) {
					GLES20.glDeleteTextures(1, ids, 0);
				} else {
					GLES10.glDeleteTextures(1, ids, 0);
				}
			}
		}
		deleteTextures = false;
	}

	/**
	 * An image from res/raw.
	 */
	public Texture2D(int rawResId) {
		Bitmap image = null;
		try {
			InputStream is = context.getResources().openRawResource(rawResId);
			image = BitmapFactory.decodeStream(is);
			is.close();
		} catch (Exception e) {
			image = null;
		}
		if (image == null) {
			image = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
			image.eraseColor(android.graphics.Color.WHITE);
		}
		upload(image, image.getWidth(), image.getHeight());
	}

	public Texture2D(String text, Paint paint) {
		this(text, paint, (Paint) null);
	}

	/**
	 * Text that may be deleted by DeleteAllTextures once it is no longer held.
	 */
	public Texture2D(String text, Paint paint, boolean deleteWhenReleased) {
		this(text, paint);
		if (deleteWhenReleased) {
			deletable.put(new WeakReference<Texture2D>(this, released), textureID);
		}
	}

	/**
	 * Outlined text: the stroke is drawn under the fill.
	 */
	public Texture2D(String text, Paint fill, Paint stroke) {
		Paint measure = stroke != null ? stroke : fill;
		Paint.FontMetrics metrics = measure.getFontMetrics();
		int w = Math.max(1, (int) Math.ceil(measure.measureText(text)));
		int h = Math.max(1, (int) Math.ceil(metrics.descent - metrics.ascent));
		Bitmap bitmap = Bitmap.createBitmap(powerOfTwo(w), powerOfTwo(h), Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(android.graphics.Color.TRANSPARENT);
		Canvas canvas = new Canvas(bitmap);
		if (stroke != null) {
			canvas.drawText(text, 0, -metrics.ascent, stroke);
		}
		canvas.drawText(text, 0, -metrics.ascent, fill);
		upload(bitmap, w, h);
	}

	private void upload(Bitmap image, int w, int h) {
		width = w;
		height = h;
		Bitmap bitmap = image;
		int potWidth = powerOfTwo(w), potHeight = powerOfTwo(h);
		if (image.getWidth() != potWidth || image.getHeight() != potHeight) {
			bitmap = Bitmap.createBitmap(potWidth, potHeight, Bitmap.Config.ARGB_8888);
			bitmap.eraseColor(android.graphics.Color.TRANSPARENT);
			new Canvas(bitmap).drawBitmap(image, 0, 0, null);
		}
		_maxS = w / (float) potWidth;
		_maxT = h / (float) potHeight;

		int[] ids = new int[1];
		if (Bliss.supportsShaders()) {
			GLES20.glGenTextures(1, ids, 0);
		} else {
			GLES10.glGenTextures(1, ids, 0);
		}
		textureID = ids[0];
		bind();
		Bliss.glInvoke("glTexParameterf", GLES10.GL_TEXTURE_2D, GLES10.GL_TEXTURE_MIN_FILTER, (float) GLES10.GL_LINEAR);
		Bliss.glInvoke("glTexParameterf", GLES10.GL_TEXTURE_2D, GLES10.GL_TEXTURE_MAG_FILTER, (float) GLES10.GL_LINEAR);
		Bliss.glInvoke("glTexParameterf", GLES10.GL_TEXTURE_2D, GLES10.GL_TEXTURE_WRAP_S, (float) GLES10.GL_CLAMP_TO_EDGE);
		Bliss.glInvoke("glTexParameterf", GLES10.GL_TEXTURE_2D, GLES10.GL_TEXTURE_WRAP_T, (float) GLES10.GL_CLAMP_TO_EDGE);
		GLUtils.texImage2D(GLES10.GL_TEXTURE_2D, 0, bitmap, 0);
		bitmap.recycle();
	}

	private static int powerOfTwo(int size) {
		int p = 1;
		while (p < size) {
			p *= 2;
		}
		return p;
	}

	private static FloatBuffer floatBuffer(int floats) {
		return ByteBuffer.allocateDirect(floats * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
	}

	public int getTextureID() {
		return textureID;
	}

	public void bind() {
		Bliss.glInvoke("glBindTexture", GLES10.GL_TEXTURE_2D, textureID);
	}

	/**
	 * Splits the texture into columns x rows frames, numbered row by row from the top left;
	 * width and height become the size of one frame.
	 */
	public void setAsTexturePage(int columns, int rows) {
		this.columns = columns;
		this.rows = rows;
		width /= columns;
		height /= rows;
	}

	//
	// Drawing
	//
	public void drawFromPoint(CGPoint point) {
		drawRotatedFromPoint(point, 0, 1, 1);
	}

	public void drawRotatedFromPoint(CGPoint point, float degrees) {
		drawRotatedFromPoint(point, degrees, 1, 1);
	}

	/**
	 * Bottom left corner at the point, turned about it.
	 */
	public void drawRotatedFromPoint(CGPoint point, float degrees, float scaleX, float scaleY) {
		drawQuad(point, 0, 0, width * scaleX, height * scaleY, degrees, -1);
	}

	public void drawCentredAtPoint(CGPoint point, float degrees, float scale) {
		float w = width * scale, h = height * scale;
		drawQuad(point, w / 2, h / 2, w, h, degrees, -1);
	}

	public void drawFrameCentredAtPoint(CGPoint point, int frame) {
		drawFrameCentredAtPoint(point, frame, 1);
	}

	public void drawFrameCentredAtPoint(CGPoint point, int frame, float scale) {
		float w = width * scale, h = height * scale;
		drawQuad(point, w / 2, h / 2, w, h, 0, frame);
	}

	public void drawInRect(CGRect rect) {
		drawInRect(rect, new float[] { 0, 1, 0, 1 });
	}

	/**
	 * The part uMin..uMax, vMin..vMax (fractions of the image, v from the top) stretched over the rect.
	 */
	public void drawInRect(CGRect rect, float[] uvRange) {
		quad(quadVertices, quadUVs, 0, rect.origin, 0, 0, rect.size.width, rect.size.height, 0,
				uvRange[0] * _maxS, uvRange[2] * _maxT, uvRange[1] * _maxS, uvRange[3] * _maxT, false);
		draw(quadVertices, quadUVs, 4, GLES10.GL_TRIANGLE_STRIP, vertexBuffer, uvBuffer);
	}

	private void drawQuad(CGPoint point, float anchorX, float anchorY, float w, float h, float degrees, int frame) {
		float[] st = frameUVs(frame);
		quad(quadVertices, quadUVs, 0, point, anchorX, anchorY, w, h, degrees, st[0], st[1], st[2], st[3], false);
		draw(quadVertices, quadUVs, 4, GLES10.GL_TRIANGLE_STRIP, vertexBuffer, uvBuffer);
	}

	/**
	 * The texture coordinates s0, t0, s1, t1 of a frame, or of the whole image for frame -1.
	 */
	private float[] frameUVs(int frame) {
		if (frame < 0) {
			return new float[] { 0, 0, _maxS, _maxT };
		}
		float frameS = _maxS / columns, frameT = _maxT / rows;
		float s = (frame % columns) * frameS, t = (frame / columns) * frameT;
		return new float[] { s, t, s + frameS, t + frameT };
	}

	/**
	 * Writes a quad of w x h whose anchor (measured from its bottom left) is at the point, turned by
	 * degrees about the anchor: four vertices as a strip, or six as two triangles.
	 */
	private static void quad(float[] xyz, float[] uv, int vertex, CGPoint point, float anchorX, float anchorY, float w, float h,
			float degrees, float s0, float t0, float s1, float t1, boolean triangles) {
		double radians = Math.toRadians(degrees);
		float cos = (float) Math.cos(radians), sin = (float) Math.sin(radians);
		float[] cornersX = { 0, w, 0, w }, cornersY = { 0, 0, h, h };
		float[] cornersS = { s0, s1, s0, s1 }, cornersT = { t1, t1, t0, t0 };
		int[] order = triangles ? new int[] { 0, 1, 2, 2, 1, 3 } : new int[] { 0, 1, 2, 3 };
		for (int c : order) {
			float x = cornersX[c] - anchorX, y = cornersY[c] - anchorY;
			xyz[vertex * 3] = point.x + x * cos - y * sin;
			xyz[vertex * 3 + 1] = point.y + x * sin + y * cos;
			xyz[vertex * 3 + 2] = 0;
			uv[vertex * 2] = cornersS[c];
			uv[vertex * 2 + 1] = cornersT[c];
			vertex++;
		}
	}

	private void draw(float[] xyz, float[] uv, int count, int glMode, FloatBuffer xyzBuffer, FloatBuffer uvBuffer) {
		xyzBuffer.clear();
		xyzBuffer.put(xyz, 0, count * 3).position(0);
		uvBuffer.clear();
		uvBuffer.put(uv, 0, count * 2).position(0);
		if (Bliss.supportsShaders()) {
			Graphics.getMVPMatrix(mvp);
			TextureShader.draw(textureID, mvp, xyzBuffer, uvBuffer, glMode, 0, count);
		} else {
			bind();
			GLES10.glVertexPointer(3, GLES10.GL_FLOAT, 0, xyzBuffer);
			GLES10.glTexCoordPointer(2, GLES10.GL_FLOAT, 0, uvBuffer);
			GLES10.glDrawArrays(glMode, 0, count);
		}
	}

	//
	// Batches: quads queued up and drawn in one call
	//
	public void addFrameToBatch(CGPoint point, int frame, float scale) {
		float w = width * scale, h = height * scale;
		addToBatch(point, w, h, 0, frameUVs(frame));
	}

	public void addCenteredAndRotatedAtPointToBatch(CGPoint point, float degrees, float scale) {
		float w = width * scale, h = height * scale;
		addToBatch(point, w, h, degrees, frameUVs(-1));
	}

	private void addToBatch(CGPoint point, float w, float h, float degrees, float[] st) {
		if ((batchCount + 6) * 3 > batchVertices.length) {
			batchVertices = Arrays.copyOf(batchVertices, (batchCount + 6) * 3 * 2);
			batchUVs = Arrays.copyOf(batchUVs, (batchCount + 6) * 2 * 2);
			batchVertexBuffer = floatBuffer(batchVertices.length);
			batchUVBuffer = floatBuffer(batchUVs.length);
		}
		quad(batchVertices, batchUVs, batchCount, point, w / 2, h / 2, w, h, degrees, st[0], st[1], st[2], st[3], true);
		batchCount += 6;
	}

	/**
	 * Draws the queued quads and empties the queue.
	 */
	public void batchDraw() {
		if (batchCount > 0) {
			draw(batchVertices, batchUVs, batchCount, GLES10.GL_TRIANGLES, batchVertexBuffer, batchUVBuffer);
		}
		batchCount = 0;
	}
}
