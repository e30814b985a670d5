package com.welratec.android.opengl;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * A single set of Texture Coordinates for a vertex
 *
 */
public class TextureCoord {
	public float u;
	public float v;
	public TextureCoord(float u, float v) {
		this.u = u;
		this.v = v;
	}
	/**
	 * Flattens to u,v pairs and stops at the first null entry, so the result holds only the
	 * coordinates before it. For example, [a, null, b] gives 2 floats.
	 */
	public static float[] toArray(TextureCoord[] px) {
		int len = px.length;
		float[] fF = new float[len * 2];
		boolean ok = true;
		for (int i = 0; ok && i < len; i++) {
			try {
				fF[i * 2 + 0] = px[i].u;
				fF[i * 2 + 1] = px[i].v;
			}
			catch(NullPointerException npe) {
				// stop at the first missing coordinate and trim the array to the filled part
				ok = false;
				// This keeps the first i pairs; the pair that threw was never written.
				float[] untrimmed = fF;
				fF = new float[i * 2];
				for (int m = 0; m < i * 2; m++) {
					fF[m] = untrimmed[m];
				}
			}
		}
		return fF;
	}
	public static FloatBuffer toFloatBuffer(TextureCoord[] px) {
		float[] fF = TextureCoord.toArray(px);
		
		// The buffer uses 4 bytes per float in native byte order. Position is reset so reading
		// starts at the first float.
		ByteBuffer vbb = ByteBuffer.allocateDirect(fF.length * 4);
		vbb.order(ByteOrder.nativeOrder());

		FloatBuffer lVectorBuffer = vbb.asFloatBuffer();
		lVectorBuffer.put(fF);
		lVectorBuffer.position(0);
		return lVectorBuffer;
	}
}
