/*
 * Static helpers that write matrices, vectors and quaternions to the Android log under a given
 * tag. Each has an overload without a priority that passes -1, which LogOutput's default case
 * sends to verbose. Otherwise the priority is one of the Log level constants.
 */
package com.welratec.android.opengl;

import android.util.Log;

public class DebugBliss {
	
	public static void Matrix(String tag, String msg, double[] m) {
		Matrix(tag, msg, m, -1);	
	}
	
	
	public static void Matrix(String tag, String msg, double[] m, int priority) {
		LogOutput(tag, msg, priority);
		// Prints four lines of four values at index i * 4 + k, each line ending with ", "; the
		// array needs at least 16 elements or indexing throws.
		for (int i = 0; i < 4; i++) {
			LogOutput(tag, m[(i * 4) + 0] + ", " + m[(i * 4) + 1] + ", " + m[(i * 4) + 2] + ", " + m[(i * 4) + 3] + ", ", priority);
		}
	}
	
	public static void Matrix(String tag, String msg, float[] m) {
		Matrix(tag, msg, m, -1);	
	}
	
	
	public static void Matrix(String tag, String msg, float[] m, int priority) {
		LogOutput(tag, msg, priority);
		for (int i = 0; i < 4; i++) {
			LogOutput(tag, m[(i * 4) + 0] + ", " + m[(i * 4) + 1] + ", " + m[(i * 4) + 2] + ", " + m[(i * 4) + 3] + ", ", priority);
		}
	}
	
	public static void Vector3D(String tag, String msg, Vector3D v) {
		Vector3D(tag, msg, v, -1);	
	}
	
	
	public static void Vector3D(String tag, String msg, Vector3D v, int priority) {
		// The values are appended straight after msg, so msg should end with its own separator.
		LogOutput(tag, msg + v.x + ", " + v.y + ", " + v.z, priority);
	}
	
	public static void Vector3D(String tag, String msg, Vector3DDouble v) {
		Vector3D(tag, msg, v, -1);	
	}
	
	
	public static void Vector3D(String tag, String msg, Vector3DDouble v, int priority) {
		LogOutput(tag, msg + v.x + ", " + v.y + ", " + v.z, priority);
	}
	
	public static void Quaternion(String tag, String msg, Quaternion3D q) {
		Quaternion(tag, msg, q, -1);	
	}
	
	
	public static void Quaternion(String tag, String msg, Quaternion3D q, int priority) {
		LogOutput(tag, msg + q.x + ", " + q.y + ", " + q.z + ", " + q.w, priority);
	}
	
	
	private static void LogOutput(String tag, String msg, int priority) {
		switch(priority) {
		case Log.ERROR:
			Log.e(tag, msg);
			break;
			
		case Log.INFO:
			Log.i(tag, msg);
			break;
			
		case Log.DEBUG:
			Log.d(tag, msg);
			break;
			
		case Log.VERBOSE:
			Log.v(tag, msg);
			break;
			
		case Log.WARN:
			Log.w(tag, msg);
			break;
			
		// Covers -1 and any other value, such as Log.ASSERT.
		default:
			Log.v(tag, msg);
			
		}
	}
}
