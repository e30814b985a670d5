/*
 * Loads a set of culling sections from a binary asset: a shared table of 3D points, then each
 * section as a list of indices into that table, then each section's child links. Sections get
 * their ids from their order in the file. Points are shared by reference among the sections that
 * name them. Any exception is logged and ends loading, leaving whatever sections were already
 * added.
 */
package com.welratec.android.opengl;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import java.io.InputStream;
import java.util.ArrayList;

public class CullingObject {
	private ArrayList<CullingSection> sections;
	
	public CullingObject() {
		sections = new ArrayList<CullingSection>();
	}
	
	public CullingObject(Context context, String inFileName) {
		this();
		
		Resources res = context.getResources();
		try {
			InputStream is = res.getAssets().open(inFileName);
			BinaryReader reader = new BinaryReader(is);
			
			int numPoints = reader.readInt32();
			Vertex3D[] pointsArray = new Vertex3D[numPoints];
			for (int i = 0; i < numPoints; i++) {
				float x = reader.readSingle();
				float y = reader.readSingle();
				float z = reader.readSingle();
				pointsArray[i] = new Vertex3D(x, y, z);
			}
			
			int numSections = reader.readInt32();
			for (int i = 0; i < numSections; i++) {
				int sectionPointCount = reader.readInt32();
				Vertex3D[] points = new Vertex3D[sectionPointCount]; 
				for (int j = 0; j < sectionPointCount; j++) {
					int pointIndex = reader.readInt32();
					points[j] = pointsArray[pointIndex];
				}
				sections.add(new CullingSection(i, points));
			}
			// Child links are read only after every section exists, so a child index may point to
			// a section later in the file.
			for (int i = 0; i < numSections; i++) {
				int numChildren = reader.readInt32();
				for (int ii = 0; ii < numChildren; ii++) {
					int childIndex = reader.readInt32();
					sections.get(i).addChildSection(sections.get(childIndex));
				}
			}
			
			is.close();
		} catch (Exception e) {
			Log.e("Android OpenGL", "Error loading Bliss Culling Object File (" + inFileName + "): " + e.getMessage());
		}
	}
	
	public ArrayList<CullingSection> getSections() {
		return sections;
	}
}
