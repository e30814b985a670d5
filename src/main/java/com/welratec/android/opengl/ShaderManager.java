/*
 * Returns one DynamicShader per preset, building the property array for the preset, compiling it
 * and caching it in an EnumMap so later calls reuse the same compiled shader.
 */
package com.welratec.android.opengl;

import java.util.EnumMap;

/**
 * Shared dynamic shaders for the common ways of drawing, compiled once on first use.
 */
public class ShaderManager {
	public enum ShaderPresets {
		ShaderPreset_RGBATextureXColor,
		ShaderPreset_UniformColor,
		ShaderPreset_AttributeColorPoints
	}

	private static EnumMap<ShaderPresets, DynamicShader> shaders = new EnumMap<ShaderPresets, DynamicShader>(ShaderPresets.class);

	public static DynamicShader getShaderFromPreset(ShaderPresets preset) {
		DynamicShader shader = shaders.get(preset);
		if (shader == null) {
			// Ten property slots indexed by DynamicShader constants; each preset sets its own
			// flags to 1 and leaves the rest 0.
			short[] properties = new short[10];
			switch (preset) {
			case ShaderPreset_RGBATextureXColor:
				properties[DynamicShader.ShaderProperty_ColorUniform] = 1;
				properties[DynamicShader.ShaderProperty_UVArray] = 1;
				break;
			case ShaderPreset_UniformColor:
				properties[DynamicShader.ShaderProperty_ColorUniform] = 1;
				break;
			case ShaderPreset_AttributeColorPoints:
				properties[DynamicShader.ShaderProperty_ColorArray] = 1;
				properties[DynamicShader.ShaderProperty_UsesPointSize] = 1;
				break;
			}
			shader = new DynamicShader(properties);
			shader.miTextures = (byte) (preset == ShaderPresets.ShaderPreset_RGBATextureXColor ? 1 : 0);
			shader.compile();
			// Cached only after compile returns, so a compile that throws leaves no entry and the
			// next call tries again.
			shaders.put(preset, shader);
		}
		return shader;
	}
}
