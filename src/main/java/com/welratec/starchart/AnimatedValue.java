package com.welratec.starchart;

import com.welratec.android.opengl.AnimationKey;
import com.welratec.android.opengl.Extensions;

/**
 * A value that moves from one end to the other over a number of frames, slowing as it arrives.
 */
public class AnimatedValue extends AnimationKey
{
	public enum InterpolateType { DECELERATE }

	public AnimatedValue(int frameCount, AnimationType animationType)
	{
		super(frameCount, animationType);
	}

	/** The progress, 0 to 1, slowing towards the end. */
	protected float getEasedValue()
	{
		return Extensions.decelerationInterpolate2D(getValue(), 0.0f, 1.0f, 2);
	}
}
