/*
 * Holds a triangle mesh for drawing: per-vertex positions, normals, colours, up to four UV sets,
 * tangents and bitangents, with triangles grouped into named surfaces. A mesh is loaded from a
 * binary "BMOF" asset or built procedurally as a plane, cube, sphere, cylinder, ring, atmosphere
 * belt, quad sphere or spherical line strip. Most constructors call an init method that first
 * calls commonInit to size the arrays, then adds vertices through addVertex and triangles to its
 * surfaces. Every mutator sets dirtyData, and the buffer getters and draw rebuild the FloatBuffers
 * from the arrays before handing them to fixed-function GL or to a shader. Collision data can be
 * built from the triangles or read from a separate "BOCF" file.
 */
package com.welratec.android.opengl;

import android.content.Context;
import android.content.res.Resources;
import android.opengl.GLES10;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

public class Mesh extends Entity {
	/**
	 * Highest "BOCF" collision file version that addMeshCollision accepts;
	 * readFileAndFormatVersion rejects anything newer.
	 */
	private static final int CAN_READ_COLLISION_FILE_VERSION_NUMBER = 1;
	/**
	 * Highest "BOCF"-style mesh file version the file constructor accepts; versions 1 and 2 each
	 * have their own branch when reading extents.
	 */
	private static final int CAN_READ_MAX_MESH_FILE_VERSION_NUMBER = 2;
	/**
	 * Capacity of debugCollisionCellsChecked; addDebugCollisionCell drops any cells beyond this
	 * count.
	 */
	private static final int DEBUG_COLLISION_CELLS_DRAW_MAX = 128;
	/**
	 * Upper bound on vertices read from a file. Triangle indices are stored as short, so keeping
	 * the count under 32767 keeps every vertex index positive after the cast.
	 */
	private static final int MAX_VERTICES = 32000;
	/**
	 * setUVCoordinate ignores any set index at or above this value, so a mesh never holds more
	 * than four UV sets.
	 */
	private static final int MAX_UV_SETS = 4;
	/**
	 * Capacity set by commonInit; addVertex refuses to add past it and returns -1.
	 */
	private int vertexMax;
	/**
	 * Number of vertices added so far, which is also the index the next vertex will take.
	 */
	private int vertexCount;
	/**
	 * Has length vertexMax; slots at or past vertexCount can still be null.
	 */
	private Vertex3D[] vertices;
	/**
	 * Packed x,y,z floats, rebuilt from vertices by createBuffers whenever dirtyData is set.
	 */
	private FloatBuffer vertexBuffer;
	/**
	 * Indexed like vertices; calculateNormals replaces the array with one of length vertexCount.
	 */
	private Vector3D[] vertexNormals;
	/**
	 * One colour per vertex slot; setColor(Color) fills every slot up to the array length, used or
	 * not.
	 */
	private Color[] colors;
	/**
	 * Packed normals rebuilt from vertexNormals by createBuffers.
	 */
	private FloatBuffer normalBuffer;
	// Texture Coords
	private ArrayList<TextureSet> textureSets;
	/**
	 * Taken only from UV set 0 by createBuffers; when no set 0 exists it keeps the buffer
	 * allocated by commonInit.
	 */
	private FloatBuffer textureCoordBuffer;
	/**
	 * Packed colours with four floats per vertex, rebuilt from colors.
	 */
	private FloatBuffer colorBuffer;
	// Surfaces
	private HashMap<String,Surface> surfaces;
	// Collisions
	private MeshCollision meshCollision;
	// Lights
	public ArrayList<Light> lights = new ArrayList<Light>();
	// Tangent space
	private Vector3D[] vertexTangents;
	/**
	 * Packed tangents rebuilt from vertexTangents; only filled with real data after
	 * calculateTangents.
	 */
	private FloatBuffer tangentBuffer;
	/**
	 * Filled by calculateTangents from the normal and the accumulated texture-space directions;
	 * not normalised.
	 */
	private Vector3D[] vertexBiTangents;
	private FloatBuffer biTangentBuffer;
	// Extra
	private boolean dirtyData = true;
	/**
	 * Fixed-size store of collision cells recorded for debugging; only the first
	 * debugCollisionCellsCheckedCount entries count.
	 */
	private CollisionCell[] debugCollisionCellsChecked = new CollisionCell[DEBUG_COLLISION_CELLS_DRAW_MAX];
	private int debugCollisionCellsCheckedCount;
	/**
	 * Bounding box of the mesh in its own space; read by createUVSetCylindricalInYAxis and
	 * createMeshCollision.
	 */
	protected Vector3D minExtents;
	protected Vector3D maxExtents;
	/**
	 * Set true only by setExtents, and createUVSetCylindricalInYAxis does nothing while it is
	 * false. The file constructor writes the extents directly and leaves this false.
	 */
	private boolean extentsSet;
	/**
	 * True when the file had no UVs and a zero coordinate was given to every vertex so shaders
	 * still find UV data.
	 */
	private boolean usingDummyUVCoords;
	
	/**
	 * Reads a "BMOF" asset in this order: header, extents for version 2, vertex count, positions,
	 * then UV, normal and colour blocks each preceded by a boolean flag, then surfaces with their
	 * triangle indices, then materials. Any exception is logged at the end and the mesh is left
	 * partly built.
	 */
	public Mesh(Context context, String objectFilename, Vector3D position, Vector3D rotation, Vector3D scale) {
		super(position, rotation, scale);
		
		try {
			// Open the object mesh file
			Resources res = context.getResources();
			// The name is resolved against the application's asset folder, not the file system.
			InputStream objectFile = res.getAssets().open(objectFilename);
			BinaryReader binaryReader  = new BinaryReader(objectFile);

			// Read the format identifier and version number
			int versionNumber = readFileAndFormatVersion("BMOF", CAN_READ_MAX_MESH_FILE_VERSION_NUMBER, binaryReader);
			// readFileAndFormatVersion throws a RuntimeException on a wrong identifier or a newer
			// version; the catch at the end of this constructor logs it.
			if (versionNumber == 1) {
				// Version 1 files store no extents; skip the unused vector and
				// work the extents out from the vertices instead
				binaryReader.readVector3D();
				// Both extents start at the origin and the vertex loop only widens them, so the
				// resulting box always contains the origin. For example, vertices with x from 2 to
				// 5 give a min x of 0 and a max x of 5.
				minExtents = Vector3D.ZERO();
				maxExtents = Vector3D.ZERO();
			} else if (versionNumber == 2){
				minExtents = binaryReader.readVector3D();
				maxExtents = binaryReader.readVector3D();
			}
			
			// Get the number of vertices
			vertexMax = binaryReader.readInt32();
			// Checked before commonInit so an oversized count never allocates arrays.
			if (vertexMax > MAX_VERTICES) {
				throw new Exception("Mesh file contains too many vertices: " + vertexMax + ". Max allowed: " + MAX_VERTICES);
			}
			// Create the required structures
			commonInit(vertexMax);
			Log.v("Android OpenGL", "Created vertex buffer of size: " + vertexMax);
			
			// Read in the vertices for each mesh
			for (int j = 0; j < vertexMax; j++) {
				float lX = binaryReader.readSingle();
				float lY = binaryReader.readSingle();
				float lZ = binaryReader.readSingle();
				// commonAddVertex does not grow the bounding sphere; that is done once from the
				// extents below.
				commonAddVertex(lX, lY, lZ);
				if (versionNumber == 1) {
					if (lX < minExtents.x) minExtents.x = lX;
					if (lX > maxExtents.x) maxExtents.x = lX;
					if (lY < minExtents.y) minExtents.y = lY;
					if (lY > maxExtents.y) maxExtents.y = lY;
					if (lZ < minExtents.z) minExtents.z = lZ;
					if (lZ > maxExtents.z) maxExtents.z = lZ;
				}
			}
			// Builds a half-size box from the extents: the larger absolute value on each axis.
			// With min (-3,0,-1) and max (2,4,1) this gives (3,4,1). Copies are taken so the
			// stored extents keep their signs.
			Vector3D lvMinExtents = minExtents.copy();
			Vector3D lvMaxExtents = maxExtents.copy();
			lvMinExtents.x = Math.abs(lvMinExtents.x);
			lvMinExtents.y = Math.abs(lvMinExtents.y);
			lvMinExtents.z = Math.abs(lvMinExtents.z);
			lvMaxExtents.x = Math.abs(lvMaxExtents.x);
			lvMaxExtents.y = Math.abs(lvMaxExtents.y);
			lvMaxExtents.z = Math.abs(lvMaxExtents.z);
			lvMaxExtents.x = Math.max(lvMinExtents.x, lvMaxExtents.x);
			lvMaxExtents.y = Math.max(lvMinExtents.y, lvMaxExtents.y);
			lvMaxExtents.z = Math.max(lvMinExtents.z, lvMaxExtents.z);
			// Grows the entity's bounding sphere to reach the corner of that box.
			adjustBoundingSphere(lvMaxExtents);
			
			// Read uv coordinates
			if (binaryReader.readBoolean() == true) {
				// Coordinate exists, so read for correct number of vertices
				for (int j = 0; j < vertexCount; j++) {
					// Two floats per vertex, u then v.
					float lU = binaryReader.readSingle();
					float lV = binaryReader.readSingle();
					// Writes into UV set 0; the first call creates that set with room for
					// vertexMax coordinates.
					setUVCoordinate(j, lU, lV);
				}
			} else if (Bliss.getGLVersion() != Bliss.GL_VERSION.GL10) {
				// Add a dummy uv coordinate for shaders to use
				usingDummyUVCoords = true;
				// Only reached when the GL version is not GL10, so under GL10 no UV set exists and
				// draw leaves texturing off.
				for (int j = 0; j < vertexCount; j++) {
					setUVCoordinate(j, 0, 0);
				}
			}
			
			// Read normals if present
			if (binaryReader.readBoolean() == true) {
				// Normals exists, so read for correct number of vertices
				for (int j = 0; j < vertexCount; j++) {
					// Three floats per vertex, x then y then z.
					float lX = binaryReader.readSingle();
					float lY = binaryReader.readSingle();
					float lZ = binaryReader.readSingle();
					// setNormal copies the values, so a new vector per vertex is not strictly
					// required.
					setNormal(j, new Vector3D(lX, lY, lZ));
				}
			}
			
			// Read colours if present
			if (binaryReader.readBoolean() == true) {
				// Colours exist, so read for correct number of vertices
				char lR,lG,lB,lA;
				// Four channels per vertex in red, green, blue, alpha order.
				for (int j = 0; j < vertexCount; j++) {
					lR = binaryReader.readChar();
					lG = binaryReader.readChar();
					lB = binaryReader.readChar();
					lA = binaryReader.readChar();
					setColor(j, new Color(lR, lG, lB, lA));
				}
			}
			
			// Get the number of surfaces, and the bytes used in the index section
			int surfaceCount = binaryReader.readByte();
			// A value of 2 means 16-bit indices; any other value is read as 32-bit indices.
			int indexByteStep = binaryReader.readByte();
			
			// Read in the surfaces
			HashMap<String, Surface> materialNameDictionary = new HashMap<String,Surface>(surfaceCount);
			// A file with no surfaces only logs a warning and goes on to read the materials.
			if (surfaceCount == 0) {
				Log.w("Android OpenGL","Warning: no surfaces detected in file: " + objectFilename);
			} else {
				for (int j = 0; j < surfaceCount; j++) {
					// The name is the key in both the surface map and the material lookup, so a
					// null name stops loading.
					String lSurfaceName = binaryReader.readString();
					if (lSurfaceName == null) {
						throw new Exception("Invalid surface name. Cannot be null");
					}
					Log.v("Android OpenGL", "Surface " + lSurfaceName + " created.");
					int triangleCount = binaryReader.readInt32();
					// The triangle count is passed to Surface as its capacity before the triangles
					// are added.
					Surface surf = new Surface(lSurfaceName, triangleCount);
					long lV1,lV2,lV3;
					for (int k = 0; k < triangleCount; k++) {
						// Reading the index width per triangle keeps the reader aligned with the
						// file whichever width was written.
						if (indexByteStep == 2) {
							lV1 = binaryReader.readUShort();
							lV2 = binaryReader.readUShort();
							lV3 = binaryReader.readUShort();
						} else {
							lV1 = binaryReader.readUInt32();
							lV2 = binaryReader.readUInt32();
							lV3 = binaryReader.readUInt32();
						}
						// Indices are narrowed to short whatever width was read; the vertex limit
						// keeps valid indices within that range.
						surf.addTriangle((short)lV1, (short)lV2, (short)lV3);
					}
					// Surfaces are keyed by name, so a second surface with the same name replaces
					// the first in both maps.
					addSurface(surf);
					materialNameDictionary.put(lSurfaceName, surf);
				}
			}
			
			// Load the materials
			int materialsCount = binaryReader.readByte();
			if (materialsCount == 0) {
				throw new Exception("Materials count is 0 in object: " + objectFilename);
			} 
			for (int j = 0; j < materialsCount; j++) {
				OpenGLTexture3D[] mTexture;
				String lMaterialName = binaryReader.readString();
				String textureFilename = binaryReader.readString();
				// The file stores diffuse, specular, then ambient; note that the Material
				// constructor below takes diffuse, ambient, then specular.
				Color3D lDiffuseColor = new Color3D(binaryReader.readColor());
				Color3D lSpecularColor = new Color3D(binaryReader.readColor());
				Color3D lAmbientColor = new Color3D(binaryReader.readColor());
				float lShininess = binaryReader.readSingle();
				// Every field of the record is read before this check so the reader stays aligned
				// even when the material already exists under that name and is reused.
				if (Material.exists(lMaterialName) == false) {
					OpenGLTexture3D theTexture = null;
					if (textureFilename != null) {
						// The texture path is taken relative to the object file's directory. For
						// "models/ship/ship.bmof" and "hull.png", the split gives [models, ship,
						// ship.bmof], and the loop prepends "ship/" then "models/", giving
						// "models/ship/hull.png".
						String[] objectPathStrings = objectFilename.split("/");
						for (int k = objectPathStrings.length - 2; k > -1; k--) {
							textureFilename = objectPathStrings[k] + "/" + textureFilename;
						}
						// Texture loading happens here during construction, so a GL context must
						// be available.
						theTexture = new OpenGLTexture3D(context, textureFilename, true);
					} else {
						Log.w("Android OpenGL","Untextured material loaded. Material name: " + lMaterialName + " in object file: " + objectFilename);
					}
					if (theTexture == null) {
						mTexture = null;
					} else {
						mTexture = new OpenGLTexture3D[]{theTexture};
					}
					// The new object is not kept; the loop below finds it again by name through
					// Material.getMaterial.
					new Material(lMaterialName, lShininess, lDiffuseColor, lAmbientColor, lSpecularColor, mTexture);
				}
			}
			// Apply materials to surfaces
			Set<String> surfacesSet = materialNameDictionary.keySet();
			Surface surf;
			for (String surfName : surfacesSet) {
				surf = materialNameDictionary.get(surfName);
				Material material = Material.getMaterial(surfName);
				surf.applyMaterial(material);
			}
		}
		catch (Exception error) {
			// Catches every exception, including the RuntimeException from the header check, so a
			// bad file leaves a partly filled mesh rather than failing the caller.
			Log.e("Android OpenGL", "ERROR LOADING " + objectFilename + ": " + error.getMessage());
		}
	}
	
	/**
	 * Builds a cylinder from the full parameter set; any other type gets an empty mesh with no
	 * vertex storage.
	 */
	public Mesh(MeshType mType, Vector3D position, Vector3D rotation, Vector3D scale, float height, float diameterBottom, 
			float cutoffBottom, float cutoffTop, int heightSegments, int sides, 
			boolean drawLidTop, boolean drawLidBottom, boolean normalizeNormals) {
		super(position, rotation, scale);
		switch (mType) {
		case CYLINDER:
			commonCylinderInit(height, diameterBottom, cutoffBottom, cutoffTop, heightSegments, sides, drawLidTop, drawLidBottom, normalizeNormals);
			break;
		default:
			commonInit(0);
		}
	}
	
	/**
	 * Always builds a ring; mType is not checked.
	 */
	public Mesh(MeshType mType, Vector3D position, Vector3D rotation, Vector3D scale, float innerDiameter, float outerDiameter, int sides) {
		super(position, rotation, scale);
		commonRingInit(innerDiameter, outerDiameter, sides);
	}
	
	/**
	 * Builds an atmosphere belt when the type is ATMOSPHERE.
	 */
	public Mesh(MeshType mType, Vector3D position, Vector3D rotation, Vector3D scale, float atmosphereHeight, float width, int segments, int atmosphereSides) {
		super(position, rotation, scale);
		switch (mType) {
		case ATMOSPHERE:
			commonAtmosphereBeltInit(atmosphereHeight, width, segments, atmosphereSides);
			break;
		}
	}

	/**
	 * Always builds a ring attached to the given parent; mType is not checked.
	 */
	public Mesh(MeshType mType, Vector3D position, Vector3D rotation, Vector3D scale, float innerDiameter, float outerDiameter, int sides, Entity parent) {
		super(position, rotation, scale, parent);
		commonRingInit(innerDiameter, outerDiameter, sides);
	}

	/**
	 * Builds a sphere of the given diameter; any other type gets an empty mesh.
	 */
	public Mesh(MeshType mType, Vector3D position, Vector3D rotation, Vector3D scale, float size, int segments) {
		super(position, rotation, scale);
		switch (mType) {
		case SPHERE:
			commonSphereInit(size, segments);
			break;
		default:
			commonInit(0);
		}
	}
	
	/**
	 * Always builds a quad sphere and passes width to it as its radius argument; mType is not
	 * checked.
	 */
	public Mesh(MeshType mType, Vector3D position, Vector3D rotation, Vector3D scale, float width, int subdivisions, int segmentsPerSurface) {
		super(position, rotation, scale);
		commonQuadSphereInit(width, subdivisions, segmentsPerSurface);
	}
	
	/**
	 * Quad sphere attached to a parent; mType is not checked here either.
	 */
	public Mesh(MeshType mType, Vector3D position, Vector3D rotation, Vector3D scale, float width, int subdivisions, int segmentsPerSurface, Entity parent) {
		super(position, rotation, scale, parent);
		commonQuadSphereInit(width, subdivisions, segmentsPerSurface);
	}
	
	/**
	 * For CYLINDER, size is the height and size / 2 the radius, spanning the whole height in one
	 * segment. The side count of 1 is raised to 3 by the clamp in commonCylinderInit.
	 */
	public Mesh(MeshType mType, Vector3D position, Vector3D rotation, Vector3D scale, float size, int segments, Entity parent) {
		super(position, rotation, scale, parent);
		switch (mType) {
		case CYLINDER:
			commonCylinderInit(size, size / 2, 0, 1, 1, 1, true, true, false);
			break;
		case SPHERE:
			commonSphereInit(size, segments);
			break;
		default:
			commonInit(0);
		}
	}
	
	/**
	 * A cube uses only size.x as its edge length and ignores the segment counts.
	 */
	public Mesh(MeshType mType, Vector3D position, Vector3D rotation, Vector3D scale, Vector2D size, int xSegments, int ySegments, Entity parent) {
		super(position, rotation, scale, parent);
		switch (mType) {
		case PLANE:
			commonPlaneInit(size, xSegments, ySegments);
			break;
		case CUBE:
			commonCubeInit(size.x);
			break;
		default:
			commonInit(0);
		}
	}
	
	/**
	 * Same as the parented form but without a parent.
	 */
	public Mesh(MeshType mType, Vector3D position, Vector3D rotation, Vector3D scale, Vector2D size, int xSegments, int ySegments) {
		super(position, rotation, scale);
		switch (mType) {
		case PLANE:
			commonPlaneInit(size, xSegments, ySegments);
			break;
		case CUBE:
			commonCubeInit(size.x);
			break;
		default:
			commonInit(0);
		}
	}
	
	/**
	 * Square size with one segment in each direction.
	 */
	public Mesh(MeshType mType, Vector3D position, Vector3D rotation, Vector3D scale, float size) {
		this(mType, position, rotation, scale, new Vector2D(size, size), 1, 1);
	}
	
	/**
	 * Parented form of the square, one-segment shortcut.
	 */
	public Mesh(MeshType mType, Vector3D position, Vector3D rotation, Vector3D scale, float size, Entity parent) {
		this(mType, position, rotation, scale, new Vector2D(size, size), 1, 1, parent);
	}
	
	/**
	 * commonInit(0) allocates no vertex arrays, so addVertex on this mesh logs an overrun and
	 * returns -1 until commonInit runs with a capacity.
	 */
	public Mesh(Vector3D position, Vector3D rotation, Vector3D scale) {
		super(position, rotation, scale);
		commonInit(0);
		setName("Mesh");
	}
	
	/**
	 * Empty mesh with room for bufferSize vertices, for callers that fill it through addVertex.
	 */
	public Mesh(Vector3D position, Vector3D rotation, Vector3D scale, int bufferSize) {
		super(position, rotation, scale);
		commonInit(bufferSize);
		setName("Mesh");
	}
	
	/**
	 * Builds a flat strip that follows a half-circle of diameter size, tubeDiameter wide.
	 */
	public Mesh(Vector3D position, Vector3D rotation, Vector3D scale, float size, int segments, float tubeDiameter) {
		super(position, rotation, scale);
		commonSphericalLineStripWithSize(size, segments, tubeDiameter);
	}
	
	/**
	 * Reads a four-character identifier and then an unsigned short version, leaving the reader
	 * just after the header. After logging, a mismatched identifier or a version above
	 * maxVersionNumber throws a RuntimeException with no message. The returned version lets the
	 * caller choose how to parse the rest.
	 */
	protected int readFileAndFormatVersion(String expectedFormatID, int maxVersionNumber, BinaryReader binaryReader) {
		// Read the format identifier and version number
		String lIdentifier = binaryReader.readCharsAsString(4);
		if (lIdentifier.equals(expectedFormatID) == false) {
			Log.e("Android OpenGL", "File is not correct format. Needs to contain " + expectedFormatID + " in first 4 bytes.");
			throw new RuntimeException();
		}
		int versionNumber = binaryReader.readUShort();
		if (versionNumber > maxVersionNumber) {
			Log.e("Android OpenGL", "File is of later version than is supported. File format version: " + versionNumber +
					". Supports version: " + maxVersionNumber);
			throw new RuntimeException();
		}
		return versionNumber;
	}
	
	private void commonSphericalLineStripWithSize(float size, int segments, float tubeDiameter) {
		// segments min is 3 max is 100
		segments = Extensions.clamp(segments, 3, 100);
		
		// Two vertices per sample, with room for one extra pair: 10 segments reserve 22 slots and
		// use 20.
		int vertexBufferSize = (segments + 1) * 2;
		commonInit(vertexBufferSize);
		
		int indexBufferSize = (segments + 1) * 2 * 3;
		Surface strip = new Surface("Surface1", indexBufferSize);
		addSurface(strip);
		
		// The strip writes its vertices and triangles straight into the surface just added.
		createSphericalLineStripWithSize(size, segments, tubeDiameter, strip);
		
		super.setName("Spherical Line Strip");
	}
	
	/**
	 * Samples segments points along a half-circle from -90 to 90 degrees and places two vertices
	 * across the strip at each point. Because the angle is driven by a cosine, samples crowd
	 * towards the ends: with 3 segments the step is 90, giving linear angles 0, 90 and 180 and
	 * rotation angles -90, 0 and 90.
	 */
	private void createSphericalLineStripWithSize(float size, int segments, float tubeDiameter, Surface surface) {
		float tubeRadius = tubeDiameter / 2;
		float radius = size / 2;
		float startXAngle = -90;
		Vector3D position;
		Vector3D tubeExtents;
		Vector3D normal = new Vector3D();
		short v1 = 0;
		short v2 = 0;
		short v1Cache = 0;
		short v2Cache = 0;
		float normalizedPosition;
		float linearAngle;
		float xRotationAngle;
		float y;
		float v;
		float xVerticalStripAngleStep = 180f / (segments - 1);
		float stripWidthScale;
		for (int i = 0; i < segments; i++) {
			linearAngle = i * xVerticalStripAngleStep;
			y = (float) Math.cos(Math.toRadians(linearAngle));
			// Maps cos(linearAngle) from the range 1..-1 to 0..1 so the rotation angle runs from
			// startXAngle to startXAngle + 180.
			normalizedPosition = 0.5f * (1 + y);
			normalizedPosition = 1.0f - normalizedPosition;
			xRotationAngle = startXAngle + (normalizedPosition) * 180f;
			// Writes the direction for the angle into normal.
			Vector3D.rotateToDirection(xRotationAngle, 0, normal);
			
			// position refers to the same object as normal, so scaling it also scales normal; the
			// normalize call below restores normal to unit length after the offsets are taken.
			position = normal;
			position.multiplyScalar(radius);
			// The cross product with up gives the sideways direction across the strip at this
			// point.
			tubeExtents = Vector3D.crossProduct(position, Vector3D.UP());
			tubeExtents.normalize();
			// The strip narrows towards the poles
			stripWidthScale = (float) (Math.abs(Math.cos(Math.toRadians(xRotationAngle))) * 0.9f + 0.1f);
			tubeExtents.multiplyScalar(tubeRadius * stripWidthScale);
			Vector3D lPosition1 = Vector3D.add(position, tubeExtents);
			Vector3D lPosition2 = position.copy();
			lPosition2.subtract(tubeExtents);
			normal.normalize();
			// v rises from 0 to 0.5 as linearAngle goes to 90, then the branch mirrors it so v
			// keeps rising to 1. At 135 degrees sin is about 0.707, so v is first 0.354 and then
			// 0.646.
			v = (float) (0.5f * Math.sin(Math.toRadians(linearAngle))); 
			if (linearAngle > 90) {
				v = 0.5f + (0.5f - v);
			}
			// Each sample adds a pair across the strip with u 0 on one side and 1 on the other.
			v1 = (short) addVertex(new Vertex3D(lPosition1.x, lPosition1.y, lPosition1.z), new TextureCoord(0,v));
			v2 = (short) addVertex(new Vertex3D(lPosition2.x, lPosition2.y, lPosition2.z), new TextureCoord(1,v));
			setNormal(v1, normal);
			setNormal(v2, normal);
			// From the second sample on, the new pair and the previous pair form a quad split into
			// two triangles.
			if (i > 0) {
				surface.addTriangle(v1, v1Cache, v2Cache);
				surface.addTriangle(v2Cache, v2, v1);
			}
			// Keeps this pair's indices for the next quad.
			v1Cache = v1;
			v2Cache = v2;
		}
	}

	/**
	 * Resets the vertex count to zero and sizes every per-vertex array to count, so it must run
	 * before any vertex, normal, colour or UV is set. A count of zero leaves the arrays as they
	 * were, which on a fresh mesh means null. textureSets is always replaced with an empty list.
	 */
	protected void commonInit(int count) {
		// Clear debug collision cell array
		debugCollisionCellsCheckedCount = 0;
		
		// Vertices
		vertexMax = count;
		if (count > 0) {
			vertices = new Vertex3D[count];
			// Heap buffers that createBuffers replaces on the first rebuild.
			vertexBuffer = FloatBuffer.allocate(count * 3);
			
			// Color
			colors = new Color[count];
			
			// Normals
			vertexNormals = new Vector3D[count];
			normalBuffer = FloatBuffer.allocate(count * 3);
			
			// UV e.t.c.
			textureCoordBuffer = FloatBuffer.allocate(count * 2);
			colorBuffer = FloatBuffer.allocate(count * 4);
			vertexTangents = new Vector3D[count];
			tangentBuffer = FloatBuffer.allocate(count * 3);
			vertexBiTangents = new Vector3D[count];
			biTangentBuffer = FloatBuffer.allocate(count * 3);
		}
		
		// Holds up to MAX_UV_SETS sets; entries are appended in index order by setUVCoordinate.
		textureSets = new ArrayList<TextureSet>(MAX_UV_SETS);
		extentsSet = false;
		usingDummyUVCoords = false;

		// Marks the entity as a mesh for the Entity base class.
		setType(EntityType.MESH);
	}
	
	private void commonPlaneInit(Vector2D size, int xSegments, int ySegments) {
		// A grid of (xSegments + 1) by (ySegments + 1) vertices: 2 by 1 segments need 6 vertices
		// and make 4 triangles.
		int vertexBufferSize = (xSegments + 1) * (ySegments + 1);
		commonInit(vertexBufferSize);
		
		int indexBufferSize = 2 * ((xSegments) * (ySegments));
		Surface plane = new Surface("Surface1", indexBufferSize);
		this.addSurface(plane);
		
		createPlane(plane, size, xSegments, ySegments);
		setName("Plane");
	}
	
	/**
	 * Lays a flat grid in the y = 0 plane, centred on the origin, with x across each row and z
	 * advancing by row. Vertices are added row by row, so the vertex in row y and column x has
	 * index y * (xSegments + 1) + x.
	 */
	private void createPlane(Surface surface, Vector2D size, int xSegments, int ySegments) {
		int vertexIndex = 0;
		for (int yCount = 0; yCount < ySegments + 1; yCount++) {
			for (int xCount = 0; xCount < xSegments + 1; xCount++) {
				addVertex(new Vertex3D(-size.x / 2 + (size.x / xSegments) * xCount, 0,
					-size.y / 2 + (size.y / ySegments) * yCount));
				// UVs run from 0 to 1 across the grid in each direction.
				setUVCoordinate(vertexIndex, 1.0f / xSegments * xCount, 1.0f / ySegments * yCount);
				setNormal(vertexIndex++, Vector3D.UP());
			}
		}
		
		int v0, v1, v2, v3;
		// Create triangles
		for (int yCount = 0; yCount < ySegments; yCount++) {
			for (int xCount = 0; xCount < xSegments; xCount++) {
				// For the cell at column x of row y, v2 is the vertex at that column, v1 the next
				// column, v0 the same column one row on and v3 the next column one row on. With
				// xSegments 2, the cell at (0,0) gives v0 3, v1 1, v2 0, v3 4.
				v0 = (yCount + 1) * (xSegments) + (yCount + 1) + xCount;
				v1 = (xSegments + 1) * yCount + (xCount + 1);
				v2 = (xSegments) * yCount + yCount + xCount;
				v3 = (yCount + 1) * (xSegments) + (yCount + 1) + (xCount + 1);
				// Two triangles per cell, both sharing v0 and v1.
				surface.addTriangle((short)v0, (short)v1, (short)v2);
				surface.addTriangle((short)v0, (short)v3, (short)v1);
			}
		}
		// Grows the bounding sphere to reach the vertex farthest from the origin.
		updateBoundingSphere();
	}
	
	private void commonCubeInit(float size) {
		// Four vertices per face so each face gets its own normals and UVs instead of sharing
		// corners.
		int vertexBufferSize = 24;
		commonInit(vertexBufferSize);
		
		int indexBufferSize = 12;
		Surface cube = new Surface("Surface1", indexBufferSize);
		this.addSurface(cube);
		
		// Half the edge length is passed, so the vertices sit at plus or minus size / 2.
		createCube(cube, size / 2);
		setName("Cube");
	}
	
	private void createCube(Surface surface, float cubeSize) {
		// Create vertices
		// Side 1 FRONT
		addVertex(new Vertex3D(cubeSize, -cubeSize, -cubeSize), new TextureCoord(1, 1));
		addVertex(new Vertex3D(-cubeSize, -cubeSize, -cubeSize), new TextureCoord(0, 1));
		addVertex(new Vertex3D(-cubeSize, cubeSize, -cubeSize), new TextureCoord(0, 0));
		addVertex(new Vertex3D(cubeSize, cubeSize, -cubeSize), new TextureCoord(1, 0));
		// Side 2 BACK		
		addVertex(new Vertex3D(-cubeSize, -cubeSize, cubeSize), new TextureCoord(1, 1));
		addVertex(new Vertex3D(cubeSize, -cubeSize, cubeSize), new TextureCoord(0, 1));
		addVertex(new Vertex3D(cubeSize, cubeSize, cubeSize), new TextureCoord(0, 0));
		addVertex(new Vertex3D(-cubeSize, cubeSize, cubeSize), new TextureCoord(1, 0));
		// Side 3 LEFT		
		addVertex(new Vertex3D(-cubeSize, cubeSize, -cubeSize), new TextureCoord(1, 1));
		addVertex(new Vertex3D(-cubeSize, -cubeSize, -cubeSize), new TextureCoord(0, 1));
		addVertex(new Vertex3D(-cubeSize, -cubeSize, cubeSize), new TextureCoord(0, 0));
		addVertex(new Vertex3D(-cubeSize, cubeSize, cubeSize), new TextureCoord(1, 0));
		// Side 4 RIGHT		
		addVertex(new Vertex3D(cubeSize, -cubeSize, -cubeSize), new TextureCoord(1, 1));
		addVertex(new Vertex3D(cubeSize, cubeSize, -cubeSize), new TextureCoord(0, 1));
		addVertex(new Vertex3D(cubeSize, cubeSize, cubeSize), new TextureCoord(0, 0));
		addVertex(new Vertex3D(cubeSize, -cubeSize, cubeSize), new TextureCoord(1, 0));
		// Side 5 TOP		
		addVertex(new Vertex3D(cubeSize, cubeSize, -cubeSize), new TextureCoord(1, 1));
		addVertex(new Vertex3D(-cubeSize, cubeSize, -cubeSize), new TextureCoord(0, 1));
		addVertex(new Vertex3D(-cubeSize, cubeSize, cubeSize), new TextureCoord(0, 0));
		addVertex(new Vertex3D(cubeSize, cubeSize, cubeSize), new TextureCoord(1, 0));
		// Side 6 BOTTOM		
		addVertex(new Vertex3D(-cubeSize, -cubeSize, -cubeSize), new TextureCoord(1, 1));
		addVertex(new Vertex3D(cubeSize, -cubeSize, -cubeSize), new TextureCoord(0, 1));
		addVertex(new Vertex3D(cubeSize, -cubeSize, cubeSize), new TextureCoord(0, 0));
		addVertex(new Vertex3D(-cubeSize, -cubeSize, cubeSize), new TextureCoord(1, 0));
		
		// Faces were added in the order front, back, left, right, top, bottom, so vertex i of face
		// s has index s * 4 + i.
		int side = 0;
		int verticesPerSide = 4;
		for (int i = 0; i < verticesPerSide; i++) {
			setNormal(i + side * verticesPerSide, Vector3D.FRONT()); 
		}
		side++;
		for (int i = 0; i < verticesPerSide; i++) {
			setNormal(i + side * verticesPerSide, Vector3D.BACK()); 
		}
		side++;
		for (int i = 0; i < verticesPerSide; i++) {
			setNormal(i + side * verticesPerSide, Vector3D.LEFT()); 
		}
		side++;
		for (int i = 0; i < verticesPerSide; i++) {
			setNormal(i + side * verticesPerSide, Vector3D.RIGHT()); 
		}
		side++;
		for (int i = 0; i < verticesPerSide; i++) {
			setNormal(i + side * verticesPerSide, Vector3D.UP()); 
		}
		side++;
		for (int i = 0; i < verticesPerSide; i++) {
			setNormal(i + side * verticesPerSide, Vector3D.DOWN()); 
		}
		
		// Set the vertex colors
		Color color = new Color(255,255,255,255);
		for (int i = 0; i < vertexCount; i++) {
			this.setColor(i, color);
		}
		
		// Create triangles
		for (int i = 0; i < 6; i++) {
			surface.addTriangle((short)(i * 4 + 0), (short)(i * 4 + 1), (short)(i * 4 + 2));
			surface.addTriangle((short)(i * 4 + 2), (short)(i * 4 + 3), (short)(i * 4 + 0));
		}
		updateBoundingSphere();
	}
	
	private void commonSphereInit(float size, int usingSegs) {
		int segs;
		// Every increase in segments needs to increase the number
		// of vertices accordingly
		// Calculate the number of vertices required
		int vertexBufferSize = (usingSegs - 1) * (usingSegs * 2 + 1) + 2;
		// Two or fewer segments are treated as 2, and capacity is set to (1 * 4 * 2 + 4) * 2 = 24,
		// enough for the 16 vertices of the low-detail branch in createSphere.
		if (usingSegs <= 2) {
			usingSegs = 2;
			vertexBufferSize = (Math.abs(usingSegs - 3) * 4 * 2 + 4) * 2;
		}
		// The cap is applied after the capacity above is computed, so a count over 100 reserves
		// room for the count requested.
		if (usingSegs > 100) usingSegs = 100;
		segs = usingSegs;
		commonInit(vertexBufferSize);
		
		int indexBufferSize = 0;
		indexBufferSize += (segs * 3 * 2 * 2);
		indexBufferSize += ((segs - 3) * (segs * 2) * 3 * 2);
		indexBufferSize += ((segs * 2 - 2) * 3 * 2) + 12;
		Surface sphere = new Surface("Surface1", indexBufferSize);
		this.addSurface(sphere);
		// Half the size is passed, so size is the sphere's diameter.
		createSphere(sphere, size / 2, usingSegs);
		setName("Sphere");
	}
	
	/**
	 * Builds the sphere from a north pole and a south pole, a ring next to each pole, middle rows
	 * between them and a closing band. div is a negative step of 360 / (sides * 2) degrees, used
	 * both around the axis and down from the pole. With 4 sides the step is -45, so rings sit 45,
	 * 90 and 135 degrees from the north pole.
	 */
	private void createSphere(Surface surface, float size, int sides) {
		int v0, v1, np = 0, sp = 0;
		int[] vt = null;
		int[] vb = null;
		float xPos, yPos, zPos;
		float uPos = 0, vDiv, uDiv, div = -360.0f / (sides * 2);
		vDiv = 1.0f / sides;
		uDiv = 1.0f / (sides * 2);
		float rotAngle = 90;
		// With 2 sides each of the four passes adds its own two pole vertices and two equator
		// vertices and forms two triangles, one to each pole.
		if (sides == 2) {
			for (int i = 1; i <= sides * 2; i++) {
				Vector3D position = new Vector3D(0,size,0);
				np = addVertex(position.toVertex3D(),new TextureCoord(0.5f,0));
				position.normalize();
				setNormal(np, position);
				position = new Vector3D(0,-size,0);
				sp = addVertex(position.toVertex3D(),new TextureCoord(0.5f,1.0f));
				position.normalize();
				setNormal(sp, position);
				
				// First vertice
				xPos = (float) (-Math.cos(Math.toRadians(rotAngle)) * size);
				zPos = (float) (Math.sin(Math.toRadians(rotAngle)) * size);
				position = new Vector3D(xPos, 0, zPos);
				v0 = addVertex(position.toVertex3D(),new TextureCoord(uPos,0.5f));
				position.normalize();
				setNormal(v0, position);
				rotAngle += div;
				if (rotAngle >= 360) rotAngle = rotAngle - 360;
				
				xPos = (float) (-Math.cos(Math.toRadians(rotAngle)) * size);
				zPos = (float) (-Math.sin(Math.toRadians(rotAngle)) * size);
				uPos += uDiv;
				position = new Vector3D(xPos, 0, zPos);
				v1 = addVertex(position.toVertex3D(), new TextureCoord(uPos,0.5f));
				position.normalize();
				setNormal(v1, position);
				
				surface.addTriangle((short)v1, (short)v0, (short)np);
				surface.addTriangle((short)sp, (short)v0, (short)v1);
			}
		} else {
			// Calculate geometry
			
			// Calculate the top and bottom vertices of the sphere
			
			// Top vert
			Vector3D position = new Vector3D(0,size,0);
			np = addVertex(position.toVertex3D(),new TextureCoord(0.5f,0));
			position.normalize();
			setNormal(np, position);
			
			// Bottom vert
			position = new Vector3D(0,-size,0);
			sp = addVertex(position.toVertex3D(),new TextureCoord(0.5f,1.0f));
			position.normalize();
			setNormal(sp, position);
			
			// Calculate the second top row of vertices
			yPos = (float) (Math.cos(Math.toRadians(div)) * size);
			xPos = (float) (-Math.cos(Math.toRadians(rotAngle)) * (float) (Math.sin(Math.toRadians(div))) * size);
			zPos = (float) (Math.sin(Math.toRadians(rotAngle)) * (float) (Math.sin(Math.toRadians(div))) * size);
			// Each ring has sides * 2 + 1 vertices; after sides * 2 steps the angle has turned a
			// full circle, so the last vertex repeats the first at u = 1 and the texture seam has
			// its own vertices.
			vt = new int[sides * 2 + 1];
			position = new Vector3D(xPos, yPos, zPos);
			vt[0] = addVertex(position.toVertex3D(),new TextureCoord(uPos, vDiv));
			position.normalize();
			setNormal(vt[0], position);
			
			vb = new int[sides * 2 + 1];
			// The ring next to the south pole is the mirror of the top ring in y, built in the
			// same loop so their indices line up.
			position = new Vector3D(xPos, -yPos, zPos);
			vb[0] = addVertex(position.toVertex3D(),new TextureCoord(uPos, 1.0f - vDiv));
			position.normalize();
			setNormal(vb[0], position);
			
			for (int i = 1; i <= sides * 2; i++) {
				rotAngle += div;
				xPos = (float) (-Math.cos(Math.toRadians(rotAngle)) * (float) (Math.sin(Math.toRadians(div))) * size);
				zPos = (float) (Math.sin(Math.toRadians(rotAngle)) * (float) (Math.sin(Math.toRadians(div))) * size);
				uPos += uDiv;
				position = new Vector3D(xPos, yPos, zPos);
				vt[i] = addVertex(position.toVertex3D(),new TextureCoord(uPos,vDiv));
				position.normalize();
				setNormal(vt[i], position);
				position = new Vector3D(xPos, -yPos, zPos);
				vb[i] = addVertex(position.toVertex3D(), new TextureCoord(uPos,1.0f - vDiv));
				position.normalize();
				setNormal(vb[i], position);
				// Create a triangle to the top of the sphere				
				surface.addTriangle((short)np, (short)vt[i - 1], (short)vt[i]);
				// Create a triangle to the bottom of the sphere
				surface.addTriangle((short)vb[i], (short)vb[i - 1], (short)sp);
			}
			
			// Middle rows start two steps of div below the north pole.
			float rowY = 1;
			yPos = (float) (Math.cos(Math.toRadians(div * (1 + rowY))) * size);
			float thisVDiv = vDiv;
			int rowCount = 2 * sides + 1;
			int[] thisRow = new int[rowCount];
			
			// sides - 3 middle rows fill the gap between the two pole rings; with 3 sides there
			// are none and the top ring joins the bottom ring directly.
			for (int j = 1; j <= sides - 3; j++) {
				rotAngle = 90;
				uPos = 0;
				
				// Determine position of the first vertex for this row
				xPos = (float) (-Math.cos(Math.toRadians(rotAngle)) * (float) (Math.sin(Math.toRadians(div * (1 + rowY)))) * size);
				zPos = (float) (Math.sin(Math.toRadians(rotAngle)) * (float) (Math.sin(Math.toRadians(div * (1 + rowY)))) * size);
				position = new Vector3D(xPos, yPos, zPos);
				thisRow[0] = addVertex(position.toVertex3D(),new TextureCoord(uPos,thisVDiv + vDiv));
				position.normalize();
				setNormal(thisRow[0], position);
				for (int i = 1; i <= sides * 2; i++) {
					rotAngle += div;
					xPos = (float) (-Math.cos(Math.toRadians(rotAngle)) * (float) (Math.sin(Math.toRadians(div * (1 + rowY))) * size));
					zPos = (float) (Math.sin(Math.toRadians(rotAngle)) * (float) (Math.sin(Math.toRadians(div * (1 + rowY))) * size));
					uPos += uDiv;
					position = new Vector3D(xPos, yPos, zPos);
					thisRow[i] = addVertex(position.toVertex3D(), new TextureCoord(uPos, thisVDiv + vDiv));
					position.normalize();
					setNormal(thisRow[i], position);
					// Two triangles join each column pair of the previous row to the new row.
					surface.addTriangle((short)vt[i], (short)vt[i - 1], (short)thisRow[i - 1]);
					surface.addTriangle((short)thisRow[i], (short)vt[i], (short)thisRow[i - 1]);
				}
				// The new row becomes the previous row for the next pass, so after the loop vt
				// holds the last row above the bottom ring.
				for (int i = 0; i < rowCount; i++) {
					vt[i] = thisRow[i];
				}
				rowY++;
				thisVDiv += vDiv;
				yPos = (float) (Math.cos(Math.toRadians(div * (1 + rowY))) * size);
			}
			// Create the triangles for the final row
			int i;
			// Joins the last upper row to the bottom ring column by column; after the loop i is
			// sides * 2 - 1.
			for (i = 0; i <= sides * 2 - 2; i++) {
				surface.addTriangle((short)vt[i], (short)vb[i], (short)vt[i + 1]);
				surface.addTriangle((short)vb[i + 1], (short)vt[i + 1], (short)vb[i]);
			}
			// Closes the band by joining column i back to column 0.
			surface.addTriangle((short)vt[0], (short)vt[i], (short)vb[i]);
			surface.addTriangle((short)vb[0], (short)vt[0], (short)vb[i]);
		}
		
		// Calculate the mesh bounding radius
		updateBoundingSphere();
	}
	
	private void commonCylinderInit(float height, float diameter, float cutoffBottom, float cutoffTop, 
			int heightSegments, int sides, boolean drawLidTop, boolean drawLidBottom, boolean normalizeNormals) {
		// Both counts are clamped to 1..100 and 3..100 before sizing the buffers.
		heightSegments = Extensions.clamp(heightSegments, 1, 100);
		sides = Extensions.clamp(sides, 3, 100);
		// Top/bottom lids?
		int lidCount = 0;
		lidCount += drawLidTop ? 1 : 0;
		lidCount += drawLidBottom ? 1 : 0;
		// Each lid needs a ring plus a centre vertex; the sides need rings per height segment
		int vertexBufferSize = sides * lidCount + lidCount + sides * 2 * heightSegments;
		commonInit(vertexBufferSize);
		
		int indexBufferSize = sides * lidCount * 3 + (sides * 2 * 3 * heightSegments);
		Surface cylinder = new Surface("Surface1", indexBufferSize);
		this.addSurface(cylinder);
		// The clamped counts are passed on, so createCylinder never sees fewer than 3 sides.
		createCylinder(cylinder, height, diameter, cutoffBottom, cutoffTop, heightSegments, sides, drawLidTop, drawLidBottom, normalizeNormals);
		setName("Cylinder");
	}
	
	/**
	 * The bottomDiameter value scales the cosine and sine directly, so it is the distance of each
	 * ring vertex from the axis; top, bottom and side rings all use it.
	 */
	private void createCylinder(Surface surface, float height, float bottomDiameter, float cutoffBottom, float cutoffTop, 
			int heightSegments, int sides, boolean drawLidTop, boolean drawLidBottom, boolean normalizeNormals) {
		float yPos;
		float xPos, zPos;
		int np = 0, sp = 0;
		int[] vt = null;
		int[] vb = null;
		float halfHeight = height / 2.0f;
		float div = 360.0f / (sides);
		Vertex3D vertex3D = null;
		Vector3D position = new Vector3D();
		int rowCount = 2 * sides + 1;
		vb = new int[rowCount];
		vt = new int[rowCount];
		Vector3D normal = new Vector3D();
		// Set top knob
		if (drawLidTop) {
			yPos = halfHeight;
			vertex3D = new Vertex3D(0.0f, yPos, 0.0f);
			np = addVertex(vertex3D);
			setNormal(np, Vector3D.UP());
			for (int i = 0; i < sides; i++) {
				float rotationAngle = i * div;
				xPos = (float) (-Math.cos(Math.toRadians(rotationAngle)) * bottomDiameter);
				zPos = (float) (+Math.sin(Math.toRadians(rotationAngle)) * bottomDiameter);
				position.set(xPos, yPos, zPos);
				// With normalizeNormals the ring point is pulled onto a sphere of radius
				// bottomDiameter centred on the origin, and its normal points outward from the
				// centre. Without it the lid normal is straight up.
				if (normalizeNormals) {
					position.normalize();
					normal.set(position);
					position.multiplyScalar(bottomDiameter);
				} else {
					normal.set(Vector3D.UP());
				}
				vt[i] = addVertex(position);
				// The shared normal and position objects are reused each pass; setNormal copies
				// the values.
				setNormal(vt[i], normal);
				// Add triangles around lid
				if (i > 0) {
					surface.addTriangle((short)vt[i], (short)np, (short)vt[i - 1]);
				}
			}
			// Closes the fan between the last and first ring vertices.
			surface.addTriangle((short)vt[0], (short)np, (short)(vt[sides - 1]));
		}
		
		// Set bottom knob
		if (drawLidBottom) {
			yPos = -halfHeight;
			vertex3D = new Vertex3D(0.0f, yPos, 0.0f);
			sp = addVertex(vertex3D);
			setNormal(sp, Vector3D.DOWN());
			for (int i = 0; i < sides; i++) {
				float rotationAngle = i * div;
				xPos = (float) (-Math.cos(Math.toRadians(rotationAngle)) * bottomDiameter);
				zPos = (float) (+Math.sin(Math.toRadians(rotationAngle)) * bottomDiameter);
				position.set(xPos, yPos, zPos);
				// Here the position is moved onto the sphere as for the top lid, but the normal
				// stays pointing straight down.
				if (normalizeNormals) {
					position.normalize();
					position.multiplyScalar(bottomDiameter);
				}
				vb[i] = addVertex(position);
				setNormal(vb[i], Vector3D.DOWN());
				// Add triangles around lid
				if (i > 0) {
					surface.addTriangle((short)vb[i], (short)(vb[i - 1]), (short)sp);
				}
			}
			surface.addTriangle((short)vb[0], (short)(vb[sides - 1]), (short)sp);
		}

		// The cutoffs are fractions of the height measured from the bottom: with height 2,
		// cutoffBottom 0.25 and cutoffTop 1, the sides run from -0.5 to 1, and 3 segments step by
		// 0.5.
		float bottomHeight = -halfHeight + (height * cutoffBottom);
		float topHeight = -halfHeight + (height * cutoffTop);
		float currentHeight = bottomHeight;
		float heightStep = (topHeight - bottomHeight) / heightSegments;
		int rows = heightSegments + 1;
		// vb holds the current ring, vt the previous one
		for (int b = 0; b < rows; b++) {
			// Saves the previous ring before vb is overwritten, so each pass can join two rings.
			if (b > 0) {
				for (int step = 0; step < rowCount; step++) {
					vt[step] = vb[step];
				}
			}
			for (int a = 0; a < sides; a++) {
				// The negative angle makes the side rings wind the opposite way to the lids.
				float rotationAngle = -a * div;
				xPos = (float) (-Math.cos(Math.toRadians(rotationAngle)) * bottomDiameter);
				zPos = (float) (+Math.sin(Math.toRadians(rotationAngle)) * bottomDiameter);
				position.set(xPos, currentHeight, zPos);
				// Without normalizeNormals the normal is the position with y removed, which points
				// straight out from the axis.
				normal.set(position);
				if (normalizeNormals) {
					position.normalize();
					normal.set(position);
					position.multiplyScalar(bottomDiameter);
				} else {
					normal.y = 0;
					normal.normalize();
				}
				vb[a] = addVertex(position);
				setNormal(vb[a], normal);
				// Create the side triangles
				if (a > 0 && b > 0) {
					surface.addTriangle((short)vb[a], (short)vb[a - 1], (short)vt[a]);
					surface.addTriangle((short)vt[a], (short)vb[a - 1], (short)vt[a - 1]);
				}
			}
			// Joins the last column back to the first to close the wall.
			if (b > 0) {
				surface.addTriangle((short)vb[0], (short)vb[sides - 1], (short)vt[0]);
				surface.addTriangle((short)vt[0], (short)vb[sides - 1], (short)vt[sides - 1]);
			}
			currentHeight += heightStep;
		}
		updateBoundingSphere();
	}
	
	private void commonRingInit(float innerDiameter, float outerDiameter, int sides) {
		// Sides are clamped to 3..100.
		if (sides < 3) sides = 3;
		if (sides > 100) sides = 100;
		
		int vertexBufferSize = sides * 2;
		commonInit(vertexBufferSize);
		
		int indexBufferSize = sides * 2 * 3;
		Surface ring = new Surface("Surface1", indexBufferSize);
		this.addSurface(ring);
		createRing(ring, innerDiameter, outerDiameter, sides);
		setName("Ring");
	}
	
	/**
	 * Lays a flat annulus in the y = 0 plane with all normals up. The outer vertex of each spoke
	 * has u 0 and the inner u 1, with v stepping by 1 / sides around the ring.
	 */
	private void createRing(Surface surface, float innerDiameter, float outerDiameter, int sides) {
		float xPos, zPos;
		float div = 360.0f / (sides);
		Vector3D position = new Vector3D();
		int[] vb = null;
		int[] vt = null;
		vb = new int[2 * sides + 1];
		vt = new int[2 * sides + 1];
		float vStep = 1.0f / sides;
		for (int i = 0; i < sides; i++) {
			float rotationAngle = i * div;
			xPos = (float) (-Math.cos(Math.toRadians(rotationAngle)));
			zPos = (float) (+Math.sin(Math.toRadians(rotationAngle)));
			// The outer and inner positions share the unit direction and differ only in scale.
			Vector3D lPosition = new Vector3D(xPos * outerDiameter, 0, zPos * outerDiameter);
			vb[i] = addVertex(lPosition.toVertex3D(), new TextureCoord(0,i * vStep));
			setNormal(vb[i], Vector3D.UP());
			lPosition = new Vector3D(xPos * innerDiameter, 0, zPos * innerDiameter);
			vt[i] = addVertex(lPosition.toVertex3D(), new TextureCoord(1, i * vStep));
			setNormal(vt[i], Vector3D.UP());
			// Add triangles around bottom
			if (i > 0) {
				surface.addTriangle((short)vb[i], (short)vt[i], (short)vb[i - 1]);
				surface.addTriangle((short)vt[i], (short)vt[i - 1], (short)vb[i - 1]);
			}
		}
		// Closes the ring between the last spoke and the first.
		surface.addTriangle((short)vb[0], (short)vt[0], (short)vb[sides - 1]);
		surface.addTriangle((short)vt[0], (short)vt[sides - 1], (short)vb[sides - 1]);
	}
	
	private void commonAtmosphereBeltInit(float atmosphereHeight, float width, int segments, int sides) {
		// Only segments is clamped; sides, the ring count, is used as given.
		if (segments < 3) segments = 3;
		if (segments > 100) segments = 100;
		
		int vertexBufferSize = segments * sides;
		commonInit(vertexBufferSize);
		
		int indexBufferSize = segments * 2 * sides * 3;
		Surface atmosphereBelt = new Surface("Surface1", indexBufferSize);
		this.addSurface(atmosphereBelt);
		createAtmosphereBelt(atmosphereBelt, atmosphereHeight, width, segments, sides);
		setName("AtmosphereBelt");
	}
	
	/**
	 * Builds sides rings of segments vertices each. Each ring is a circle in the xy plane pushed
	 * along z by currentWidth, then scaled back to length atmosphereHeight, so every vertex lies
	 * on a sphere of that radius. With radius 10 and width offset 5, (10,0,5) becomes about
	 * (8.94,0,4.47). No normals, UVs or colours are set here.
	 */
	private void createAtmosphereBelt(Surface surface, float atmosphereHeight, float width, int segments, int sides) {
		float xPos, zPos;
		float div = 360.0f / (segments);
		int[] vb = null;
		int[] vt = null;
		vb = new int[2 * segments + 1];
		vt = new int[2 * segments + 1];
		float currentWidth = 0.0f;
		float widthStep = width / sides;
		// vt holds the current ring, vb the previous one
		for (int i = 0; i < sides; i++) {
			// A copy is needed because vt is overwritten in place as the new ring is added.
			if (i > 0) vb = vt.clone();
			for (int a = 0; a < segments; a++) {
				float rotationAngle = a * div;
				xPos = (float) (-Math.cos(Math.toRadians(rotationAngle)) * atmosphereHeight);
				zPos = (float) (+Math.sin(Math.toRadians(rotationAngle)) * atmosphereHeight);
				Vector3D lPosition = new Vector3D(xPos, zPos, currentWidth);
				lPosition.normalize();
				lPosition.multiplyScalar(atmosphereHeight);
				vt[a] = addVertex(lPosition.toVertex3D());
				// Add triangles around side
				if (a > 0 && i > 0) {
					surface.addTriangle((short)vt[a], (short)vt[a - 1], (short)vb[a]);
					surface.addTriangle((short)vb[a], (short)vt[a - 1], (short)vb[a - 1]);
				}
			}
			// Closes each band between the last and first columns.
			if (i > 0) {
				surface.addTriangle((short)vt[0], (short)vt[segments - 1], (short)vb[0]);
				surface.addTriangle((short)vb[0], (short)vt[segments - 1], (short)vb[segments - 1]);
			}
			currentWidth += widthStep;
		}
	}

	private void commonQuadSphereInit(float radius, int subdivisions, int segmentsPerSide) {
		// Both checks throw before any allocation. For example, 2 subdivisions with 4 segments per
		// side passes; 3 with 4 fails the divisibility check.
		if (subdivisions >= segmentsPerSide) {
			throw new RuntimeException("The number of surfaces per side must be less than the number of segments");
		}
		if ((segmentsPerSide % subdivisions) != 0) {
			throw new RuntimeException("SegmentsPerSide must be divisible by surfacesPerSide");
		}
		// With radius 2, subdivisions 2 and segmentsPerSide 4: 2 segments per patch, 9 vertices
		// per patch, 6 vertices per face row and 6 * 36 = 216 vertices, which matches 6 faces of 4
		// patches of 9.
		int segmentsPerSurface = segmentsPerSide / subdivisions;
		int vertsInRow = (segmentsPerSurface + 1) * subdivisions;
		int verticesPerSurface = (segmentsPerSurface + 1) * (segmentsPerSurface + 1);
		int vertexBufferSize = 6 * vertsInRow * vertsInRow;
		// Each patch surface holds two triangles per grid cell, 8 for 2 segments.
		int indexBufferSize = (segmentsPerSurface * segmentsPerSurface) * 2;
		// Half of radius is the half-width of each cube face and, after the vertices are
		// normalised, the radius of the finished sphere.
		float circumference = radius / 2; 
		commonInit(vertexBufferSize);
		
		// Build each of the six cube faces, rotated into place by pMatrix
		float[] pMatrix = new float[16];
		float[] xMatrix = new float[16];
		int surfaceCount = 0; 
		float temp;
		// Each pass sets pMatrix to the rotation that carries the top face, at y = circumference,
		// onto one of the six cube faces; case 4 keeps it as the top face.
		for (int i = 0; i < 6; i++) {
			
			switch (i) {
			case 0:
				Matrix.setXRotationUsingDegrees(pMatrix, 90);
				break;
			case 1:
				Matrix.setYRotationUsingDegrees(xMatrix, -90);
				Matrix.setZRotationUsingDegrees(pMatrix, -90);
				Matrix.multiplyMM(pMatrix,0, xMatrix,0, pMatrix,0);
				break;
			case 2:
				Matrix.setYRotationUsingDegrees(pMatrix, 180);
				Matrix.setXRotationUsingDegrees(xMatrix, 90);
				Matrix.multiplyMM(pMatrix,0, xMatrix,0, pMatrix,0);
				break;
			case 3:
				Matrix.setYRotationUsingDegrees(xMatrix, 90);
				Matrix.setZRotationUsingDegrees(pMatrix, 90);
				Matrix.multiplyMM(pMatrix,0, xMatrix,0, pMatrix,0);
				break;
			case 4:
				Matrix.setIdentityM(pMatrix, 0);
				break;
			case 5:
				Matrix.setXRotationUsingDegrees(pMatrix, 180);
				break;
			}
			// Splits the face into subdivisions by subdivisions patches, each its own surface; x
			// runs in reverse. With 2 subdivisions and a half-width of 1, x index 0 starts at 0
			// and x index 1 starts at -1, while y index 0 starts at -1 and y index 1 at 0.
			for (int x = 0; x < subdivisions; x++) {
				temp = subdivisions - 1 - x;
				float xPos = (-circumference) + (temp / subdivisions) * (circumference * 2);
				for (int y = 0; y < subdivisions; y++) {
					temp = y;
					float yPos = (-circumference) + (temp / subdivisions) * (circumference * 2);
					Surface surface = new Surface("Cubeface" + i + ", Surface" + x + "," + y, indexBufferSize, 0);
					addSurface(surface);
					// Each patch is radius / subdivisions wide, since a whole face is twice the
					// half-width, which equals radius.
					Vector2D size = new Vector2D(radius / subdivisions, radius / subdivisions);
					// Each patch appends exactly verticesPerSurface vertices in order, so this
					// offset is the index of the patch's first vertex.
					createCubeSide(surface, size, segmentsPerSurface, xPos, yPos, circumference, surfaceCount * verticesPerSurface, pMatrix);
					surfaceCount++;
				}
			}
		}
		// Pushes every cube vertex out onto a sphere: unit direction, used as the normal, then
		// scaled to the half-width. A corner at (1,1,1) with half-width 1 becomes about
		// (0.577,0.577,0.577).
		for (int i = 0; i < vertexBufferSize; i++) {
			vertices[i].normalize();
			vertexNormals[i] = vertices[i].toVector3D();
			vertices[i].multiply(circumference);
		}
		// The bounding sphere is computed after scaling; the extents are the enclosing cube, which
		// makes createUVSetCylindricalInYAxis usable on this mesh.
		updateBoundingSphere();
		setExtents(new Vector3D(-circumference, -circumference, -circumference), 
				new Vector3D(circumference, circumference, circumference));
		setName("QuadSphere");
	}
	
	/**
	 * Adds a (segments + 1) squared grid in the plane y = zOffset, offset by xOffset and yOffset,
	 * and rotates each point by pMatrix. u runs from 1 down to 0 across the grid and v from 0 to
	 * 1. Triangles use the same cell pattern as createPlane, shifted by indexOffset to the patch's
	 * first vertex.
	 */
	private void createCubeSide(Surface surface, Vector2D size, int segments, float xOffset, float yOffset, float zOffset, int indexOffset, float[] pMatrix) {
		float xPos;
		float yPos;
		float segF = segments;
		for (int y = 0; y < segments + 1; y++) {
			float tempY = y;
			for (int x = 0; x < segments + 1; x++) {
				float tempX = x;
				xPos = ((size.x / segF) * tempX) + xOffset;
				yPos = ((size.y / segF) * tempY) + yOffset;
				// The offsets go into x and z and zOffset into y, so before rotation every patch
				// lies on the top face.
				Vector3D vector = new Vector3D(xPos, zOffset, yPos);
				vector.transform(pMatrix);
				float u = (1.0f * (segments - x)) / segF;
				float v = (tempY) / segF;
				addVertex(vector.toVertex3D(), new TextureCoord(u, v));
			}
		}

		int v0;
		int v1;
		int v2;
		int v3;
		// Create triangles
		for (int yCount = 0; yCount < segments; yCount++) {
			for (int xCount = 0; xCount < segments; xCount++) {
				v0 = (yCount + 1) * (segments) + (yCount + 1) + xCount + indexOffset;
				v1 = (segments + 1) * yCount + (xCount + 1) + indexOffset;
				v2 = (segments) * yCount + yCount + xCount + indexOffset;
				v3 = (yCount + 1) * (segments) + (yCount + 1) + (xCount + 1) + indexOffset;
				surface.addTriangle((short)v0, (short)v1, (short)v2);
				surface.addTriangle((short)v0, (short)v3, (short)v1);
			}
		}
	}
	
	/**
	 * Stores the given vectors themselves and enables the extent-based UV mapping.
	 */
	private void setExtents(Vector3D min, Vector3D max) {
		minExtents = min;
		maxExtents = max;
		extentsSet = true;
	}
	
	/**
	 * Projects each vertex onto a cylinder around the y axis. u comes from atan2(x, z) mapped from
	 * -pi..pi to 0..1, and v is the height between the extents. A vertex at x 0, z -1 gives atan2
	 * of pi and u 1; one halfway between minExtents.y and maxExtents.y gives v 0.5. It does
	 * nothing until setExtents has run.
	 */
	public void createUVSetCylindricalInYAxis(int setIndex) {
		if (extentsSet) {
			float u;
			float v;
			Vertex3D vertex;
			for (int i = 0; i < vertexCount; i++) {
				vertex = vertices[i];
				Vector2D vec = new Vector2D(vertex.z, vertex.x);
				u = (float) ((Math.atan2(vec.y, vec.x) / Math.PI + 1.0) * 0.5);
				v = (vertex.y - minExtents.y) / (maxExtents.y - minExtents.y);
				// setIndex must not be beyond the current number of sets, or setUVCoordinate
				// ignores the call.
				setUVCoordinate(i, u, v, setIndex);
			}
		}
	}
	
	/**
	 * Grows the bounding sphere to reach the new vertex and returns its index, or -1 without
	 * adding anything when the mesh is full.
	 */
	public int addVertex(Vector3D vertex) {
		if (vertexCount < vertexMax) {
			adjustBoundingSphere(vertex);
			return commonAddVertex(vertex.x, vertex.y, vertex.z);
		} else {
			Log.e("Android OpenGL","Failed to add vertex. Vertex buffer (size = " + vertexMax + " overrun.");
			return -1;
		}		
	}
	
	public int addVertex(Vertex3D vertex3D) {
		if (vertexCount < vertexMax) {
			adjustBoundingSphere(vertex3D.toVector3D());
			return commonAddVertex(vertex3D.x, vertex3D.y, vertex3D.z);
		} else {
			Log.e("Android OpenGL","Failed to add vertex. Vertex buffer (size = " + vertexMax + " overrun.");
			return -1;
		}		
	}
	
	/**
	 * Writes the coordinate into UV set 0.
	 */
	public int addVertex(Vertex3D vertex3D, TextureCoord coord) {
		return addVertex(vertex3D, coord, 0);
	}
	
	public int addVertex(Vertex3D vertex3D, TextureCoord coord, int setIndex) {
		if (vertexCount < vertexMax) {
			// The UV is stored at vertexCount before commonAddVertex increments it, so it lands on
			// the vertex being added.
			setUVCoordinate(vertexCount, coord, setIndex);
			adjustBoundingSphere(vertex3D.toVector3D());
			return commonAddVertex(vertex3D.x, vertex3D.y, vertex3D.z);
		} else {
			Log.e("Android OpenGL","Failed to add vertex. Vertex buffer (size = " + vertexMax + " overrun.");
			return -1;
		}		
	}

	/**
	 * Has no capacity check; every caller checks vertexCount against vertexMax first. An existing
	 * Vertex3D in the slot is reused and overwritten. Returns the new vertex's index.
	 */
	protected int commonAddVertex(float x, float y, float z) {
		dirtyData = true;
		if (vertices[vertexCount] == null) {
			vertices[vertexCount] = new Vertex3D();
		}
		vertices[vertexCount++].set(x, y, z);
		return vertexCount - 1;
	}
	
	/**
	 * Checks only against vertexMax, so an index between vertexCount and vertexMax can return an
	 * unfilled slot. On overrun it returns a new zero vertex that is not part of the mesh.
	 */
	public Vertex3D getVertexPosition(int vertexIndex) {
		if (vertexIndex < vertexMax) {
			return vertices[vertexIndex];
		} else {
			Log.e("Android OpenGL","Failed to add vertex. Vertex buffer (size = " + vertexMax + " overrun.");
			return Vector3D.ZERO().toVertex3D();
		}
	}
	
	/**
	 * Stores the caller's object itself, so later changes the caller makes to it change the mesh
	 * without setting dirtyData.
	 */
	public void setVertexPosition(int vertex, Vertex3D position) {	
		vertices[vertex] = position;
		dirtyData = true;
	}
	
	public Vector3D getNormal(int index) {
		return vertexNormals[index];
	}
	
	/**
	 * Copies the values into a vertex-owned vector, allocating it on first use, so callers can
	 * reuse one vector across calls as createCylinder does.
	 */
	public void setNormal(int vertexIndex, Vector3D vector) {
		if (vertexNormals[vertexIndex] == null) {
			vertexNormals[vertexIndex] = new Vector3D();
		}
		vertexNormals[vertexIndex].set(vector);
		dirtyData = true;
	}

	/**
	 * True only for an index inside the list that holds a set.
	 */
	public boolean hasTextureSet(int setIndex) {
		if (setIndex >= 0 && setIndex < textureSets.size() && textureSets.get(setIndex) != null)
			return true;
		else 
			return false;
	}
	
	public TextureSet getTextureSet(int setIndex) {
		return textureSets.get(setIndex);
	}
	
	public TextureCoord getUVCoordinate(int vertexIndex) {
		return getUVCoordinate(vertexIndex, 0);
	}
	
	/**
	 * ArrayList.get throws for a set index at or beyond the number of sets, so the null return
	 * covers only a null entry.
	 */
	public TextureCoord getUVCoordinate(int vertexIndex, int setIndex) {
		TextureSet set = textureSets.get(setIndex);
		if (set != null) {
			return set.getTextureCoord(vertexIndex);
		}
		return null;
	}
	
	public void setUVCoordinate(int vertexIndex, float u, float v) {
		setUVCoordinate(vertexIndex, new TextureCoord(u,v), 0);
	}
	
	public void setUVCoordinate(int vertexIndex, float u, float v, int setIndex) {
		setUVCoordinate(vertexIndex, new TextureCoord(u,v), setIndex);
	}
	
	public void setUVCoordinate(int vertexIndex, TextureCoord uvCoord) {
		setUVCoordinate(vertexIndex, uvCoord, 0);
	}
	
	/**
	 * Sets can only be appended in index order: an index equal to the current count creates a set
	 * sized to vertexMax, and a lower index writes into the existing set. A higher index, or one
	 * at or above MAX_UV_SETS, is ignored. With no sets, index 0 creates set 0 while index 1 does
	 * nothing.
	 */
	public void setUVCoordinate(int vertexIndex, TextureCoord uvCoord, int setIndex) {
		if (setIndex < MAX_UV_SETS) {
			if (setIndex <= textureSets.size()) {
				TextureSet set;
				if (textureSets.size() == setIndex) {
					set = new TextureSet(vertexMax);
					textureSets.add(set);
				} else {
					set = textureSets.get(setIndex);
				}
				set.setTextureCoord(vertexIndex, uvCoord);
				dirtyData = true;
			}
		}
	}
	
	public Color getColor (int vertexIndex) {
		return colors[vertexIndex];
	}
	
	@Override
	public void setColor(Color color) {
		super.setColor(color);
		// Uses the length of colors, so unused slots past vertexCount are filled too.
		for (int i = 0; i < colors.length; i++) {
			setColor(i, color);
		}
	}
	
	public void setColor(int vertexIndex, Color color) {
		// Stores a copy, so later changes to the caller's Color do not reach the mesh.
		colors[vertexIndex] = new Color(color.red,color.green,color.blue,color.alpha);
		dirtyData = true;
	}
	
	/**
	 * Converts channels in the 0..1 range to 0..255 by multiplying by 255 and truncating; 0.5
	 * becomes 127.
	 */
	public void setColor(int vertexIndex, Color3D colour3D) {
		if (colors[vertexIndex] == null) {
			colors[vertexIndex] = new Color();
		}
		colors[vertexIndex].red = (short)(colour3D.red * 0xFF);
		colors[vertexIndex].green = (short)(colour3D.green * 0xFF);
		colors[vertexIndex].blue = (short)(colour3D.blue * 0xFF);
		colors[vertexIndex].alpha = (short)(colour3D.alpha * 0xFF);
		dirtyData = true;
	}

	/**
	 * Computes each triangle's unit face normal, adds it to all three of its vertices across every
	 * surface, then averages and normalises per vertex. The new array has length vertexCount, so
	 * vertices must all be set and every index used by a triangle must be below vertexCount.
	 */
	public void calculateNormals() {
		Surface surface;
		int[] facesUsedIn; 
		Vector3D[] normalSet;
		dirtyData = true;
		Triangle3D triangle;
		int loops;
		Set<String> testKeySet = surfaces.keySet();
		// Summed over every surface, from zero
		vertexNormals = new Vector3D[vertexCount];
		facesUsedIn = new int[vertexCount];
		for (int j = 0; j < vertexCount; j++) {
			vertexNormals[j] = Vector3D.ZERO();
		}
		for (String surfaceName : testKeySet) {
			surface = surfaces.get(surfaceName);
			normalSet = new Vector3D[surface.getTriangleCount()];
			loops = 0;
			for (int j = 0; j < surface.getTriangleCount(); j++) {
				Face3D face = surface.getTriangle(j);
				// Built from the shared vertex objects.
				triangle = new Triangle3D(vertices[face.v1()], vertices[face.v2()], vertices[face.v3()]);
				normalSet[loops] = triangle.calculateSurfaceNormal();
				normalSet[loops].normalize();
				vertexNormals[surface.getTriangle(j).v1()] = Vector3D.add(normalSet[loops], vertexNormals[surface.getTriangle(j).v1()]);
				vertexNormals[surface.getTriangle(j).v2()] = Vector3D.add(normalSet[loops], vertexNormals[surface.getTriangle(j).v2()]);
				vertexNormals[surface.getTriangle(j).v3()] = Vector3D.add(normalSet[loops], vertexNormals[surface.getTriangle(j).v3()]);
				facesUsedIn[surface.getTriangle(j).v1()]++;
				facesUsedIn[surface.getTriangle(j).v2()]++;
				facesUsedIn[surface.getTriangle(j).v3()]++;
				loops++;
			}
		}
		// Average out the normals
		for (int j = 0; j < vertexCount; j++) {
			// Dividing by the face count does not change the direction, and the normalize below
			// gives unit length either way.
			if (facesUsedIn[j] > 1) {
				vertexNormals[j].x /=  facesUsedIn[j];
				vertexNormals[j].y /=  facesUsedIn[j];
				vertexNormals[j].z /=  facesUsedIn[j];
			}
			vertexNormals[j].normalize();
		}
	}
	
	/**
	 * Needs UV set 0 and a normal for every vertex, so calculateNormals or loaded normals must
	 * come first. Each triangle's position edges and UV edges are solved for the directions in
	 * which u and v increase, and these are summed per vertex. The triangle (0,0,0), (1,0,0),
	 * (0,1,0) with UVs (0,0), (1,0), (0,1) gives r 1, sdir (1,0,0) and tdir (0,1,0).
	 */
	public void calculateTangents() {
		dirtyData = true;
		// Calculate tangent and bi-tangent
	    Vector3D[] tangent1 = new Vector3D[vertexCount];
	    Vector3D[] tangent2 = new Vector3D[vertexCount];
	    for (int i = 0; i < vertexCount; i++) {
	    	tangent1[i] = Vector3D.ZERO();
	    	tangent2[i] = Vector3D.ZERO();
	    }
	    TextureSet textureSet = textureSets.get(0);
	    Set<String> testKeySet = surfaces.keySet();
	    for (String surfaceName : testKeySet) {
	    	Surface surface = surfaces.get(surfaceName);
	    	for (int j = 0; j < surface.getTriangleCount(); j++) {
	    		Face3D face = surface.getTriangle(j);
	    		Vertex3D v1 = vertices[face.v1()];
	    		Vertex3D v2 = vertices[face.v2()];
				 Vertex3D v3 = vertices[face.v3()];
				 
				 TextureCoord w1 = textureSet.getTextureCoord(face.v1());
				 TextureCoord w2 = textureSet.getTextureCoord(face.v2());
				 TextureCoord w3 = textureSet.getTextureCoord(face.v3());
				 
				 float x1 = v2.x - v1.x;
				 float x2 = v3.x - v1.x;
				 float y1 = v2.y - v1.y;
				 float y2 = v3.y - v1.y;
				 float z1 = v2.z - v1.z;
				 float z2 = v3.z - v1.z;
		      
				 float s1 = w2.u - w1.u;
				 float s2 = w3.u - w1.u;
				 float t1 = w2.v - w1.v;
				 float t2 = w3.v - w1.v;
				 
				 // The inverse of the UV edge determinant.
				 float r = 1.0F / (s1 * t2 - s2 * t1);
				 Vector3D sdir = new Vector3D((t2 * x1 - t1 * x2) * r, (t2 * y1 - t1 * y2) * r,
						 (t2 * z1 - t1 * z2) * r);
				 Vector3D tdir = new Vector3D((s1 * x2 - s2 * x1) * r, (s1 * y2 - s2 * y1) * r,
						 (s1 * z2 - s2 * z1) * r);
				 
				 tangent1[face.v1()].add(sdir);
				 tangent1[face.v2()].add(sdir);
				 tangent1[face.v3()].add(sdir);
				 tangent2[face.v1()].add(tdir);
				 tangent2[face.v2()].add(tdir);
				 tangent2[face.v3()].add(tdir);
			 }
	    	// The per-vertex pass runs again after each surface, so the values stored after the
	    	// last surface are the ones kept.
	    	for (int a = 0; a < vertexCount; a++)
	    	{
	    		Vector3D n = vertexNormals[a].copy();
	    		Vector3D t = tangent1[a].copy();
	    		
	    		// Gram-Schmidt orthogonalize
	    		Vector3D temp = n.copy();
	    		// Gram-Schmidt step: removes the part of the tangent along the normal so the
	    		// stored tangent is perpendicular to it, then normalises.
	    		temp.multiplyScalar(Vector3D.dotProduct(n, t));
	    		vertexTangents[a] = t.copy();
	    		vertexTangents[a].subtract(temp);
	    		vertexTangents[a].normalize();
	    		
	    		// The cross product with the unorthogonalised tangent has the same direction as
	    		// with the orthogonalised one. Its sign is flipped when it opposes the summed v
	    		// direction, and it is not normalised.
	    		Vector3D biTangent = Vector3D.crossProduct(n, t);
	    		biTangent.multiplyScalar((Vector3D.dotProduct(biTangent, tangent2[a]) < 0.0f ? -1.0f : 1.0f));
	    		vertexBiTangents[a] = biTangent;
	    	}
	    }
	}

	/**
	 * Shifts every stored vertex; the bounding sphere and extents are not updated.
	 */
	public void positionMesh(Vector3D position) {
		dirtyData = true;
		for (int i = 0; i < vertexCount; i++) {
			vertices[i].add(position);
		}
	}

	/**
	 * Rotates the stored vertices in place, combining the X and Y rotations first and then the Z
	 * rotation with that result. The bounding sphere is not updated.
	 */
	public void rotateMesh(Vector3D eulerRotation) {
		dirtyData = true;
		
		double[] rotationMatrix = new double[16];
		double[] tempXMatrix = new double[16];
		double[] tempYMatrix = new double[16];
		double[] tempZMatrix = new double[16];
		MatrixDouble.setIdentityM(tempZMatrix, 0);
		MatrixDouble.setIdentityM(tempYMatrix, 0);
		MatrixDouble.setIdentityM(tempXMatrix, 0);
		MatrixDouble.setIdentityM(rotationMatrix, 0);
		
		// Apply the vector rotation
		MatrixDouble.setYRotationUsingDegrees(tempYMatrix, eulerRotation.y);
		MatrixDouble.setXRotationUsingDegrees(tempXMatrix, eulerRotation.x);
		MatrixDouble.setZRotationUsingDegrees(tempZMatrix, eulerRotation.z);
		
		MatrixDouble.multiplyMM(rotationMatrix, 0, tempXMatrix, 0, tempYMatrix, 0);
		MatrixDouble.multiplyMM(rotationMatrix, 0, tempZMatrix, 0, rotationMatrix, 0);
		
		for (int i = 0; i < vertexCount; i++) {
			vertices[i].rotateByMatrix(rotationMatrix);
		}
	}
	
	/**
	 * Scales each stored vertex component by component; the bounding sphere is not updated.
	 */
	public void scaleMesh(Vector3D scale) {
		dirtyData = true;
		for (int i = 0; i < vertexCount; i++) {
			vertices[i].multiply(scale);
		}
	}
	
	/**
	 * Creates the map on first use. Surfaces are keyed by name, so a surface whose name is already
	 * present replaces the earlier one.
	 */
	public void addSurface(Surface surface) {
		if (surfaces == null) {
			surfaces = new HashMap<String,Surface>();
		}
		surfaces.put(surface.getName(), surface);
	}
	
	public HashMap<String,Surface> getSurfaces() {
		return surfaces;
	}
	
	public Surface getSurface(String surfaceName) {
		return (surfaces != null ? surfaces.get(surfaceName) : null);
	}
	
	/**
	 * Indexes into the HashMap's value order, which is not insertion order and can change as
	 * surfaces are added. The values are copied to an array on each call.
	 */
	public Surface getSurface(int index) {
		return (index >= 0 && index < surfaces.size() ? (Surface)surfaces.values().toArray()[index] : null);
	}
	
	/**
	 * Linear search by the surface's own index, not by its position in the map.
	 */
	public Surface surfaceFromIndex(short surfaceIndex) {
		Set<String> testKeySet = surfaces.keySet();
		for (String surfaceName : testKeySet) {
			if (surfaces.get(surfaceName).getIndex() == surfaceIndex) {
				return surfaces.get(surfaceName);
			}
		}
		return null;
	}
	
	/**
	 * Rebuilds every packed buffer from the current arrays and clears dirtyData. The texture
	 * coordinate buffer is replaced only when UV set 0 holds coordinates.
	 */
	private void createBuffers() {
		vertexBuffer  = Vertex3D.arrayToFloatBuffer(vertices);
		normalBuffer  = Vector3D.arrayToFloatBuffer(vertexNormals);
		if (hasTextureCoords()) {
			textureCoordBuffer = textureSets.get(0).toFloatBuffer();
		}
		colorBuffer = Color.arrayToFloatBuffer(colors);
		tangentBuffer = Vector3D.arrayToFloatBuffer(vertexTangents);
		biTangentBuffer = Vector3D.arrayToFloatBuffer(vertexBiTangents);
		dirtyData = false;
	}
	
	private boolean hasTextureCoords() {
		return (textureSets.size() > 0 && textureSets.get(0).getSize() > 0);
	}
	
	/**
	 * Every getter rebuilds all buffers when any data has changed, so a shader can read them in
	 * any order.
	 */
	public FloatBuffer getVertexBuffer() {
		if (dirtyData) {
			createBuffers();
		}
		return vertexBuffer;
	}
	
	public FloatBuffer getColorBuffer() {
		if (dirtyData) {
			createBuffers();
		}
		return colorBuffer;
	}
	
	public FloatBuffer getNormalBuffer() {
		if (dirtyData) {
			createBuffers();
		}
		return normalBuffer;
	}
	
	public FloatBuffer getTextureCoordBuffer() {
		if (dirtyData) {
			createBuffers();
		}
		return textureCoordBuffer;
	}
	
	public FloatBuffer getTangentBuffer() {
		if (dirtyData) {
			createBuffers();
		}
		return tangentBuffer;
	}
	
	public FloatBuffer getBiTangentBuffer() {
		if (dirtyData) {
			createBuffers();
		}
		return biTangentBuffer;
	}
	
	/**
	 * Without shader support it sets up fixed-function state: texturing follows whether any UV set
	 * exists, and the normal array is enabled before and disabled after drawing. With shaders,
	 * each surface's shader is bound and given this mesh's buffers only when it differs from the
	 * previous surface's. Surfaces marked not to be drawn are skipped.
	 */
	@Override
	public void draw() {
		super.draw();
		// Make sure textures are on
		if (Bliss.supportsShaders() == false) {
			if (textureSets.size() > 0) {
				GLES10.glEnable(GLES10.GL_TEXTURE_2D);
			} else {
				GLES10.glDisable(GLES10.GL_TEXTURE_2D);
			}
			// Turn on normal array
			GLES10.glEnableClientState(GLES10.GL_NORMAL_ARRAY);
		}
		
		if (vertexCount > 0) {
			if (dirtyData) {
				createBuffers();
			}
			
			// Rewinds every buffer, because GL reads a client array from the buffer's current
			// position.
			vertexBuffer.position(0);
			normalBuffer.position(0);
			tangentBuffer.position(0);
			biTangentBuffer.position(0);
			colorBuffer.position(0);
			textureCoordBuffer.position(0);
			
			if (Bliss.supportsShaders() == false) {
				// Specify where to get vertex array data
				GLES10.glVertexPointer(3, GLES10.GL_FLOAT, 0, vertexBuffer);
				// Do the same for normals
				GLES10.glNormalPointer(GLES10.GL_FLOAT, 0, normalBuffer);
				
				// Enabling the texture coordinate array here is paired with the disable in the
				// cleanup step below.
				if (textureSets.size() > 0) {
					GLES10.glEnableClientState(GLES10.GL_TEXTURE_COORD_ARRAY);
					GLES10.glTexCoordPointer(2, GLES10.GL_FLOAT, 0, textureCoordBuffer);
				}
			}
			
			Set<String> testKeySet = surfaces.keySet();
			
			Shader shader = null;
			Shader shaderCache = null;
			// Surfaces are visited in HashMap order, so one shader can be bound more than once
			// when surfaces using it are not adjacent.
			for (String surfaceName : testKeySet) {
				Surface surface = surfaces.get(surfaceName);
				if (surface.isToBeDrawn()) {
					if (Bliss.supportsShaders() && surface.getMaterial().getShader() != null) {
						shader = surface.getMaterial().getShader();
						// Skips rebinding and pointer setup when consecutive surfaces share a
						// shader.
						if (shader != shaderCache) {
							shader.bind();
							shader.setGLPointers(this);
						}
						shaderCache = shader;
					}
					
					// Each surface draws with the entity's colour.
					surface.draw(this.getColor());
				}
			}
			// Clean up
			if (Bliss.supportsShaders() == false && textureSets.size() > 0) {
				GLES10.glDisableClientState(GLES10.GL_TEXTURE_COORD_ARRAY);
			}
		} else {
			Log.w("Android OpenGL", "Drawing mesh with 0 vertex count");
		}
		if (Bliss.supportsShaders() == false) {
			GLES10.glDisableClientState(GLES10.GL_NORMAL_ARRAY);
		}		
	}
	
	/**
	 * Builds a collision grid over the x/z extent of the mesh with the given cell size and
	 * registers every triangle of every surface with its surface and triangle index. The extents
	 * must already hold the mesh's box.
	 */
	public void createMeshCollision(int cellSize) {
		meshCollision = new MeshCollision(minExtents.x, minExtents.z, maxExtents.x - minExtents.x,
				maxExtents.z - minExtents.z, cellSize);
		Set<String> testKeySet = surfaces.keySet();
		for (String surfaceName : testKeySet) {
			Surface surface = surfaces.get(surfaceName);
			for (int i = 0; i < surface.getTriangleCount(); i++) {
				Face3D face = surface.getTriangle(i);
				Triangle3D triangle = new Triangle3D(vertices[face.v1()],vertices[face.v2()],vertices[face.v3()]);
				meshCollision.addTriangle(triangle, surface, i);
			}
		}
	}
	
	/**
	 * After the "BOCF" header it reads the grid origin and size as floats and the cell counts as
	 * unsigned shorts; MeshCollision then reads the remaining cell data from the same reader. Only
	 * IOException is caught, so the RuntimeException from a bad header reaches the caller.
	 */
	public void addMeshCollision(Context context, String collisionFile) {
		try {
			// Open the collision data file
			Resources res = context.getResources();
			InputStream collisionFileStream = res.getAssets().open(collisionFile);
			
			BinaryReader binaryReader  = new BinaryReader(collisionFileStream);
			readFileAndFormatVersion("BOCF",CAN_READ_COLLISION_FILE_VERSION_NUMBER, binaryReader);
			
			// Read the dimensions
			float collisionX = binaryReader.readSingle();
			float collisionZ = binaryReader.readSingle();
			float collisionW = binaryReader.readSingle();
			float collisionH = binaryReader.readSingle();
			int collisionCellsX = binaryReader.readUShort();
			int collisionCellsZ = binaryReader.readUShort();
			
			// Create the collision structure
			meshCollision = new MeshCollision(collisionX, collisionZ, collisionW, collisionH,
					collisionCellsX, collisionCellsZ, binaryReader);
			
			// Close the file
			binaryReader.close();
		} catch (IOException error) {
			Log.e("Android OpenGL", error.getMessage());
		}
	}
	
	public MeshCollision getMeshCollision() {
		return meshCollision;
	}
	
	/**
	 * Delegates to every surface.
	 */
	public void clearDebugCollisions() {
		Set<String> keySet = surfaces.keySet();
		for (String surfaceName : keySet) {
			surfaces.get(surfaceName).clearDebugCollisions();
		}
	}
	
	/**
	 * Only resets the count; later adds overwrite the old entries.
	 */
	public void clearDebugCollisionCells() {
		debugCollisionCellsCheckedCount = 0;
	}
	
	/**
	 * Cells beyond DEBUG_COLLISION_CELLS_DRAW_MAX are dropped without notice.
	 */
	public void addDebugCollisionCell(CollisionCell cell) {
		if (debugCollisionCellsCheckedCount < DEBUG_COLLISION_CELLS_DRAW_MAX) {
			debugCollisionCellsChecked[debugCollisionCellsCheckedCount++] = cell;  
		}
	}
	
	/**
	 * Finds the vertex farthest from the origin and grows the entity's bounding sphere to reach
	 * it. With no vertices it passes a zero vertex.
	 */
	private void updateBoundingSphere() {
		float distance = 0.0f;
		Vertex3D mostDistantVertex = new Vertex3D();
		float thisDistance;
		for (int i = 0; i < vertexCount; i++) {
			thisDistance = (float) (vertices[i].length());
			if (thisDistance > distance) {
				distance = thisDistance;
				mostDistantVertex = vertices[i];
			}
		}
		super.adjustBoundingSphere(mostDistantVertex.toVector3D());
	}

	/**
	 * Gives every surface the same material.
	 */
	public void applyMaterial(Material material) {
		Set<String> testKeySet = surfaces.keySet();
		for (String surfaceName : testKeySet) {
			surfaces.get(surfaceName).applyMaterial(material);
		}
	}
	
	/**
	 * The shader is set on each surface's material object, so any other surface or mesh holding
	 * the same Material object gets it too.
	 */
	public void applyShader(Shader shader) {
		Set<String> testKeySet = surfaces.keySet();
		for (String surfaceName : testKeySet) {
			surfaces.get(surfaceName).getMaterial().applyShader(shader);
		}
	}

	public boolean isUsingDummyUVCoords() {
		return usingDummyUVCoords;
	}

	public void setUsingDummyUVCoords(boolean usingDummyUVCoords) {
		this.usingDummyUVCoords = usingDummyUVCoords;
	}
	
	public ArrayList<Light> getLights() {
		return lights;
	}

	/**
	 * Adds the light while fewer than LIGHT_MAX_COUNT are held, otherwise only warns; the same
	 * light can be added twice. The list starts non-null, but the field is public, so the null
	 * check covers external reassignment.
	 */
	public void applyLightingFromLight(Light light) {
		if (lights == null) {
			lights = new ArrayList<Light>(Light.LIGHT_MAX_COUNT);
		}
		if (lights.size() < Light.LIGHT_MAX_COUNT) {
			lights.add(light);
		} else {
			Log.w("Android OpenGL","Trying to light an object with more than LIGHT_MAX_COUNT(8)");
		}
	}
	
	/**
	 * ArrayList.remove drops only the first occurrence of the light.
	 */
	public void removeLightingFromLight(Light light) {
		if (lights != null) {
			lights.remove(light);
		}
	}

	/**
	 * Selects the shape in the constructors; the RING and QUAD_SPHERE constructors build their
	 * shape without checking this value.
	 */
	public enum MeshType {
		DEFAULT,
		PLANE,
		CUBE,
		SPHERE,
		CYLINDER,
		RING,
		ATMOSPHERE, 
		QUAD_SPHERE
	}
}
