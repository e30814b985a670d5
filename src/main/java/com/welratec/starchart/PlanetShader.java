/*
 * Abstract Shader base holding light and camera positions for planet shaders. The setters store
 * the given Vector3D references, subclasses implement update, and setPlanetProperties does nothing
 * unless overridden.
 */
package com.welratec.starchart;

import android.content.Context;

import com.welratec.android.opengl.Color3D;
import com.welratec.android.opengl.Shader;
import com.welratec.android.opengl.Vector3D;

public abstract class PlanetShader
	extends Shader
{
	private Vector3D lightPosition;
	private Vector3D cameraPosition;
	
	public PlanetShader( Context theContext, int vertexShaderId, int fragmentShaderId)
	{
		super( theContext, vertexShaderId, fragmentShaderId);
	}
	
	public Vector3D getCameraPosition() 
	{
		return cameraPosition;
	}
	
	public void setCameraPosition(Vector3D cameraPosition)
	{
		this.cameraPosition = cameraPosition;
	}
	
	public Vector3D getLightPosition() 
	{
		return lightPosition;
	}
	
	public void setLightPosition(Vector3D lightPosition) 
	{
		this.lightPosition = lightPosition;
	}

	public void setPlanetProperties(Color3D fresnelColor, float illuminationFarSide)
	{
	}
	
	public abstract void update();
}
