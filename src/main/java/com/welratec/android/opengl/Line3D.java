package com.welratec.android.opengl;

import java.nio.ByteBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * Class Line3D represents a 3D line entity that has several vertices with
 * either the same color or several colors.
 */
public class Line3D extends Entity {
	/**
	 * The number of points to start with by default. If more points are
	 * needed, the amount is automatically enlarged.
	 */
	private static final int DEFAULT_NUMBER_OF_POINTS = 100;
	/**
	 * The amount of points to add if more room is required.
	 */
	private static final int GROW_SIZE = 50;
	/**
	 * The type of line.
	 */
	private int lineType;
	/**
	 * The line's vertices.
	 */
	private Vertex3D[] vertices;
	/**
	 * The line's colors.
	 */
	private Color3D[] colors;
	/**
	 * Number of vertices added so far.
	 */
	private int vertexIndex;

	/**
	 * Constructs an empty 3D line with space for the default number of vertices
	 * (=100). The vertices are empty and have to be added with individual calls
	 * of addVertex().
	 */
	public Line3D() {
		commonInit(GL10.GL_LINES);
	}
	public Line3D(Vertex3D[] vertices) {
		this(GL10.GL_LINES,vertices);
	}
	/**
	 * Constructs a 3D line from given type and vertices.
	 * 
	 * @param lineType the type of line.
	 * @param vertices the line's vertices.
	 */
	public Line3D(int lineType, Vertex3D[] vertices) {
		commonInit(lineType);
		this.vertices = vertices;
		this.colors = new Color3D[vertices.length];
		// Each vertex gets its own copy of the current color. vertexIndex ends at vertices.length,
		// so the array is full and the next addVertex grows it.
		for (vertexIndex = 0; vertexIndex < vertices.length; vertexIndex++) {
			colors[vertexIndex] = Bliss.currentColor.copy();
		}
	}

	/**
	 * Constructs a 3D line from given type, vertices and colors.
	 * 
	 * @param lineType the type of line.
	 * @param vertices the line's vertices.
	 * @param colors the line's colors.
	 */
	public Line3D(int lineType, Vertex3D[] vertices, Color3D[] colors) {
		this(lineType,vertices);
		// The given array replaces the default colors. getColor and setColor then check bounds
		// against its length.
		this.colors = colors;
	}

	private void commonInit(int lineType) {
		setType(EntityType.MESH);
		this.lineType = lineType;
		vertices = new Vertex3D[DEFAULT_NUMBER_OF_POINTS];
		colors = new Color3D[DEFAULT_NUMBER_OF_POINTS];
		vertexIndex = 0;
	}

	/**
	 * Adds a vertex with a copy of the current color.
	 * 
	 * @param vertex the vertex.
	 */
	public void addVertex(Vertex3D vertex) {
		addVertex(vertex,Bliss.currentColor.copy());
	}

	/**
	 * Adds a vertex and the color it shall have.
	 * 
	 * @param vertex the vertex.
	 * @param color the vertex's color.
	 */
	public void addVertex(Vertex3D vertex, Color3D color) {
		// Both arrays grow by GROW_SIZE at once, for example from 100 to 150 slots.
		if (vertexIndex == vertices.length) {
			Vertex3D[] newCollection = new Vertex3D[vertices.length + GROW_SIZE];
			System.arraycopy(vertices, 0, newCollection, 0, vertices.length);
			vertices = newCollection;
			Color3D[] newColorCollection = new Color3D[colors.length + GROW_SIZE];
			System.arraycopy(colors, 0, newColorCollection, 0, colors.length);
			colors = newColorCollection;
		}
		vertices[vertexIndex] = vertex;
		colors[vertexIndex++] = color;
	}

	float[] lfVertices = new float[1], lfColors = new float[1];
	ByteBuffer vbb, cbb;

	@Override
	public void draw() {
		// Sized by capacity, not by vertex count: 3 floats per vertex and 4 per color. With 100
		// slots that is 300 and 400 floats.
		if (lfVertices.length != vertices.length * 3) {
			lfVertices = new float[vertices.length * 3];
		}
		if (lfColors.length != vertices.length * 4) {
			lfColors = new float[vertices.length * 4];
		}
		if(vbb == null) {
			// Float.SIZE/8 is 4 bytes. With 100 slots, lfColors has 400 floats, so vbb gets
			// 400*3*4 = 4800 bytes and cbb gets 400*4*4 = 6400 bytes.
			vbb = ByteBuffer.allocateDirect(lfColors.length*3*Float.SIZE/8);
		}
		else if(vbb.capacity() != lfColors.length*3*Float.SIZE/8) {
			vbb = ByteBuffer.allocateDirect(lfColors.length*3*Float.SIZE/8);
		}
		if(cbb == null) {
			cbb = ByteBuffer.allocateDirect(lfColors.length*4*Float.SIZE/8);
		}
		else if(cbb.capacity() != lfColors.length*4*Float.SIZE/8) {
			cbb = ByteBuffer.allocateDirect(lfColors.length*4*Float.SIZE/8);
		}
		Graphics.drawLine(lineType, vertices, colors, lfVertices, lfColors, vbb, cbb);
	}
	
	/**
	 * Gets the number of vertices.
	 * 
	 * @return the vertex count.
	 */
	public int getVertexCount() {
		return vertexIndex;
	}

	/**
	 * Gets the vertex with the given index.
	 * 
	 * @param index the index of the vertex. 0 is the first vertex.
	 * @return the vertex at the given index.
	 */
	public Vertex3D getVertex(int index) {
		// Bounds are checked against capacity, not against getVertexCount(). Unfilled slots return
		// null.
		return (index < 0 || index >= vertices.length) ? null : vertices[index];
	}

	/**
	 * Sets the vertex at a given index.
	 * 
	 * @param index the index. 0 is the first vertex.
	 * @param vertex the new vertex.
	 */
	public void setVertex(int index, Vertex3D vertex) {
		if(index < 0 || index >= vertices.length) return;
		vertices[index] = vertex;
	}

	/**
	 * Gets the color at a given index.
	 * 
	 * @param index the index. 0 is the first color.
	 * @return the color at this index.
	 */
	public Color3D getColor(int index) {
		return (index < 0 || index >= colors.length) ? null : colors[index];
	}

	/**
	 * Sets the color at a given index.
	 * 
	 * @param index the index. 0 is the first color.
	 * @param color the new color.
	 */
	public void setColor(int index, Color3D color) {
		if(index < 0 || index >= colors.length) return;
		colors[index] = color;
	}
}
