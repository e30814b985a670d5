package com.welratec.starchart;

/**
 * The Earth's surface under its atmosphere without shadow, shaded as the generic planet surface.
 */
public class ComplexAtmospherePlanetShader extends GenericPlanetShader
{
}
