package com.welratec.starchart;

import com.welratec.android.opengl.Color3D;

/**
 * The Sun's surface on devices whose shaders are faulty: the generic planet surface, with the
 * colour the Sun is tinted with.
 */
public class SimpleSunShader extends GenericPlanetShader
{
	public Color3D tintColor = Color3D.WHITE();
}
