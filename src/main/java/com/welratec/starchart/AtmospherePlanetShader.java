package com.welratec.starchart;

/**
 * The surface of a planet with an atmosphere (Earth, Mars), shaded as the generic planet surface.
 */
public class AtmospherePlanetShader extends GenericPlanetShader
{
}
