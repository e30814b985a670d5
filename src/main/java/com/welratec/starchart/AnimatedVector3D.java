package com.welratec.starchart;

import com.welratec.android.opengl.Vector3D;

/**
 * A point that moves from start to end over a number of frames.
 */
public class AnimatedVector3D extends AnimatedValue
{
	private final Vector3D mxStart, mxEnd;

	public AnimatedVector3D(Vector3D start, Vector3D end, int frameCount, AnimationType animationType, InterpolateType interpolateType)
	{
		super(frameCount, animationType);
		mxStart = start.copy();
		mxEnd = end.copy();
	}

	public Vector3D getVector3D()
	{
		return Vector3D.lerp(getEasedValue(), mxStart, mxEnd);
	}
}
