/*
 * Keeps one texture coordinate slot per vertex. A bad index is ignored by the setter and returns
 * null from the getter. The slots are flattened into a direct buffer.
 */
package com.welratec.android.opengl;

import java.nio.FloatBuffer;

/**
 * A Set of Texture Coordinates that fit an object
 * each cordinate fits the corresponding vertex
 *
 */
public class TextureSet {
	
	private TextureCoord[] textureCoords;

	public TextureSet(int numberOfVertices) {
		this.textureCoords = new TextureCoord[numberOfVertices];
	}
	
	public TextureCoord getTextureCoord(int index) {
		if (index < 0 || index >= this.textureCoords.length)
			return null;
		return this.textureCoords[index];
	}
	
	public void setTextureCoord(int index, TextureCoord tCord) {
		if (index < 0 || index >= this.textureCoords.length)
			return;
		this.textureCoords[index] = tCord;
	}
	
	public int getSize() {
		return this.textureCoords.length;
	}
	
	/**
	 * Slots never set stay null, and flattening stops at the first null, so only the leading
	 * filled run is written.
	 */
	public FloatBuffer toFloatBuffer() {
		return TextureCoord.toFloatBuffer(this.textureCoords);
	}

}
