package com.welratec.android.opengl;

/**
 * The triangles of a mesh that fall in one cell of its collision grid.
 */
public class CollisionCell {
	private Triangle3D[] triangles;
	private Plane[] planes;
	private int[] surfaceIndices;
	private int[] indices;
	private int elementCount;

	public CollisionCell(int maxTriangles) {
		allocate(maxTriangles);
	}

	/**
	 * Reads one cell of a collision file: the count, then for each triangle its
	 * vertices, its plane, its surface index and its index in that surface.
	 */
	public CollisionCell(BinaryReader reader) {
		int count = reader.readInt32();
		allocate(count);
		for (int i = 0; i < count; i++) {
			triangles[i] = new Triangle3D(reader);
			planes[i] = new Plane(reader);
			surfaceIndices[i] = reader.readInt32();
			indices[i] = reader.readInt32();
		}
		elementCount = count;
	}

	private void allocate(int size) {
		triangles = new Triangle3D[size];
		planes = new Plane[size];
		surfaceIndices = new int[size];
		indices = new int[size];
	}

	public void addTriangle(Triangle3D triangle, Surface surface, int indexInSurface) {
		if (elementCount < triangles.length) {
			triangles[elementCount] = triangle;
			planes[elementCount] = new Plane(triangle);
			surfaceIndices[elementCount] = surface.getIndex();
			indices[elementCount] = indexInSurface;
			elementCount++;
		}
	}

	public int getElementCount() {
		return elementCount;
	}

	public Triangle3D[] getTriangles() {
		return triangles;
	}

	public Plane[] getPlanes() {
		return planes;
	}

	public int[] getSurfaceIndices() {
		return surfaceIndices;
	}

	public int[] getIndices() {
		return indices;
	}
}
