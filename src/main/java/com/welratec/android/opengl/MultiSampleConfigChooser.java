/*
 * Chooses an EGL config for GLSurfaceView by trying three attribute lists in turn and returning
 * the first config EGL offers. Each list asks for RGB565 with a 16 bit depth buffer for GL ES 1 or
 * 2, adding first 2-sample multisampling, then 2-sample coverage buffers, then nothing.
 */
package com.welratec.android.opengl;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

/**
 * Chooses an RGB565 config with a depth buffer and multisampling where the device has it: first
 * real multisampling, then NVIDIA's coverage antialiasing, then none.
 */
public class MultiSampleConfigChooser implements GLSurfaceView.EGLConfigChooser {
	private static final int EGL_OPENGL_ES_BIT = 1;
	private static final int EGL_OPENGL_ES2_BIT = 4;
	private static final int EGL_COVERAGE_BUFFERS_NV = 0x30E0;
	private static final int EGL_COVERAGE_SAMPLES_NV = 0x30E1;

	private final int renderableType;

	public MultiSampleConfigChooser(boolean useGLES1) {
		// The renderable type bit picks the GL ES version the config must support.
		renderableType = useGLES1 ? EGL_OPENGL_ES_BIT : EGL_OPENGL_ES2_BIT;
	}

	@Override
	public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
		int[][] extras = {
				{ EGL10.EGL_SAMPLE_BUFFERS, 1, EGL10.EGL_SAMPLES, 2 },
				{ EGL_COVERAGE_BUFFERS_NV, 1, EGL_COVERAGE_SAMPLES_NV, 2 },
				{} };
		for (int[] extra : extras) {
			int[] base = { EGL10.EGL_RED_SIZE, 5, EGL10.EGL_GREEN_SIZE, 6, EGL10.EGL_BLUE_SIZE, 5,
					EGL10.EGL_DEPTH_SIZE, 16, EGL10.EGL_RENDERABLE_TYPE, renderableType };
			// One extra slot for the EGL_NONE that ends the attribute list.
			int[] spec = new int[base.length + extra.length + 1];
			System.arraycopy(base, 0, spec, 0, base.length);
			System.arraycopy(extra, 0, spec, base.length, extra.length);
			spec[base.length + extra.length] = EGL10.EGL_NONE;
			EGLConfig[] configs = new EGLConfig[1];
			int[] count = new int[1];
			// Only one config is asked for; count tells whether any matched.
			if (egl.eglChooseConfig(display, spec, configs, 1, count) && count[0] > 0) {
				return configs[0];
			}
		}
		// Reached only when even the plain list, with no samples, matches nothing.
		throw new IllegalArgumentException("No EGL config with a depth buffer");
	}
}
