package com.welratec.starchart;

/**
 * The surface of a ringed planet (Saturn, Uranus), shaded as the generic planet surface.
 */
public class RingedPlanetShader extends GenericPlanetShader
{
}
