/*
 * Builds a fixed table of 110 Messier entries, numbered 1 to 110, and manages them as one group
 * for a sky chart: projecting them to the screen, deciding which are visible, queuing their
 * labels, drawing them, and finding one by touch point or by name. The constructor fills the
 * array, loads one icon texture shared by every entry, and records itself as the static instance
 * that getInstance and getMessier read. Each frame, update must run before
 * findObjectClosestToPoint, draw and drawDiamonds, because those read the screen position and
 * visibility flag that update writes on each entry. The class also exposes the array to search
 * code through ISearchableCollection.
 */
package com.welratec.starchart;

import android.opengl.GLES10;
import android.util.Log;

import com.welratec.android.opengl.Bliss;
import com.welratec.android.opengl.CGRect;
import com.welratec.android.opengl.Graphics;
import com.welratec.android.opengl.OpenGLTexture3D;
import com.welratec.android.opengl.Texture2D;
import com.welratec.android.opengl.Vector2D;
import com.welratec.starchart.Coordinates.CoordDegreesMS;
import com.welratec.starchart.Coordinates.CoordHMS;
import com.welratec.starchart.components2.ISearchableCollection;
import com.welratec.starchart.components2.LabelRenderer;

/**
 * Keeps no per-frame state of its own apart from the scratch projection buffer. Everything
 * computed in a frame is written onto the Messier entries themselves.
 */
public class Messiers implements ISearchableCollection
{
	/**
	 * Set once, at the end of the constructor, to the array length, which is 110 for the table
	 * below. Nothing here changes it afterwards.
	 */
	private int count;
	/**
	 * Set to false in the constructor and never changed in this class. isAlphabeticalSearch
	 * reports it to search code.
	 */
	private boolean alphabeticalSearch;
	/**
	 * Listed in order of each entry's first constructor argument, so index i holds entry i + 1.
	 * getMessiers and GetSearchableList hand out this same array, so callers see and share its
	 * contents.
	 */
	private Messier[] messiers;
	/**
	 * Holds the most recently constructed Messiers. It stays null until the first constructor
	 * call, and each later construction replaces it.
	 */
	private static Messiers instance = null;
	/**
	 * One texture shared by all entries. update uses its width as the minimum touch square, draw
	 * passes it to each entry, and drawDiamonds batches copies of it.
	 */
	private Texture2D messierIcon;
	/**
	 * Scratch buffer that Graphics.project fills for each entry in update, reused across entries
	 * and frames so no array is allocated per object. Because it is shared instance state, two
	 * update calls running at once on one instance would overwrite each other's results.
	 */
	private float[] liScreenPosition = new float[3];	
	/**
	 * Brightness floor used by drawDiamonds: a visible entry whose screen brightness is below 0.2
	 * gets the small icon even when its pixel size is large.
	 */
	private static final float kfMinScreenBrightnessForIcon = 0.2f;
	
	/**
	 * The messierPage texture is passed unchanged to every entry, so all 110 share it.
	 */
	public Messiers(Texture2D messierPage)
	{
		// Assigned before the table is built, so the static accessors already point at this object
		// while the constructor is still running.
		instance = this;
		this.alphabeticalSearch = false;
		
		// Two constructor forms are used. Most entries take ten arguments; entries such as 8, 31,
		// 42 and 81 take an extra Vector2D and two floats after the type. Some right ascensions
		// give fractional minutes with zero seconds, for example 17, 40.1, 0 for entry 6. Entries
		// 25, 40 and 45 pass -1 as their second argument.
		messiers = new Messier[]{
				new Messier ( 1, 1952, new CoordHMS(5, 34, 31.97f), new CoordDegreesMS(22, 0, 52.1f), 11.0f, 6500.0f, 8.4f, Messier.MessierType.SUPERNOVA_REMNANT, R.raw.m1, messierPage),
				new Messier ( 2, 7089, new CoordHMS(21, 33, 27.0f), new CoordDegreesMS(0, -49, 24), 175.0f, 37500.0f, 6.3f, Messier.MessierType.GLOBULAR_CLUSTER, R.raw.m2, messierPage),
				new Messier ( 3, 5272, new CoordHMS(13, 43, 11.23f), new CoordDegreesMS(28, 22, 31.6f), 180.0f, 33900.0f, 6.2f, Messier.MessierType.GLOBULAR_CLUSTER, R.raw.m3, messierPage),
				new Messier ( 4, 6121, new CoordHMS(16, 23, 35.41f), new CoordDegreesMS(-26, 31, 31.9f), 70.0f, 7200.0f, 7.12f, Messier.MessierType.GLOBULAR_CLUSTER, R.raw.m4, messierPage),
				new Messier ( 5, 5904, new CoordHMS(15, 18, 33.75f), new CoordDegreesMS(2, 4, 57.7f), 165.0f, 24500.0f, 6.65f, Messier.MessierType.GLOBULAR_CLUSTER, R.raw.m5, messierPage),
				new Messier ( 6, 6405, new CoordHMS(17, 40.1f, 0), new CoordDegreesMS(-32, 13, 0), 12.0f, 1600.0f, 4.2f, Messier.MessierType.OPEN_CLUSTER, R.raw.m6, messierPage),
				new Messier ( 7, 6475, new CoordHMS(17, 53.9f, 0), new CoordDegreesMS(-34, 49, 0), 18.0f, 800.0f, 3.3f, Messier.MessierType.OPEN_CLUSTER, R.raw.m7, messierPage),
				new Messier ( 8, 6523, new CoordHMS(18, 3, 37), new CoordDegreesMS(-24, 23, 12), 110.0f, 4100.0f, 6.0f, Messier.MessierType.CLUSTER_NEBULA, new Vector2D(0.20f, -0.95f), 0.41f, -2.5f, R.raw.m8, messierPage),
				new Messier ( 9, 6333, new CoordHMS(17, 19, 11.78f), new CoordDegreesMS(-18, 30, 58.5f), 90.0f, 25800.0f, 8.42f, Messier.MessierType.GLOBULAR_CLUSTER, R.raw.m9, messierPage),
				new Messier (10, 6254, new CoordHMS(16, 57, 8.99f), new CoordDegreesMS(-4, 5, 57.6f), 83.2f, 14300.0f, 6.4f, Messier.MessierType.GLOBULAR_CLUSTER, R.raw.m10, messierPage),
				new Messier (11, 6705, new CoordHMS(18, 51.1f, 0), new CoordDegreesMS(-6, 16, 0), 21.0f, 6200.0f, 6.3f, Messier.MessierType.OPEN_CLUSTER, R.raw.m11, messierPage),
				new Messier (12, 6218, new CoordHMS(16, 47, 14.52f), new CoordDegreesMS(-1, 56, 52.1f), 75.0f, 16000.0f, 7.68f, Messier.MessierType.GLOBULAR_CLUSTER, R.raw.m12, messierPage),
				new Messier (13, 6205, new CoordHMS(16, 41, 41.44f), new CoordDegreesMS(36, 27, 36.9f), 145.0f, 25100.0f, 5.8f, Messier.MessierType.GLOBULAR_CLUSTER, R.raw.m13, messierPage),
				new Messier (14, 6402, new CoordHMS(17, 37, 36.15f), new CoordDegreesMS(-3, 14, 45.3f), 100.0f, 30000.0f, 8.32f, Messier.MessierType.GLOBULAR_CLUSTER, R.raw.m14, messierPage),
				new Messier (15, 7078, new CoordHMS(21, 29, 58.38f), new CoordDegreesMS(12, 10, 0.6f), 176.0f, 33600.0f, 6.2f, Messier.MessierType.GLOBULAR_CLUSTER, R.raw.m15, messierPage),
				new Messier (16, 6611, new CoordHMS(18, 18, 48), new CoordDegreesMS(-13, 49, 0), 140.0f, 7000.0f, 6.0f, Messier.MessierType.CLUSTER_HII_REGION, R.raw.m16, messierPage),
				new Messier (17, 6618, new CoordHMS(18, 20, 26), new CoordDegreesMS(-16, 10, 36), 40.0f, 5500.0f, 6.0f, Messier.MessierType.CLUSTER_HII_REGION, R.raw.m17, messierPage),
				new Messier (18, 6613, new CoordHMS(18, 19.9f, 0), new CoordDegreesMS(-17, 8, 0), 17.0f, 4900.0f, 7.5f, Messier.MessierType.OPEN_CLUSTER, R.raw.m18, messierPage),
				new Messier (19, 6273, new CoordHMS(17, 2, 37.69f), new CoordDegreesMS(-26, 16, 4.6f), 140.0f, 28000.0f, 7.47f, Messier.MessierType.GLOBULAR_CLUSTER, R.raw.m19, messierPage),
				new Messier (20, 6514, new CoordHMS(18, 2, 23), new CoordDegreesMS(-23, 1, 48), 25.0f, 7600.0f, 6.3f, Messier.MessierType.CLUSTER_HII_REGION, R.raw.m20, messierPage),
				new Messier (21, 6531, new CoordHMS(18, 4.6f, 0), new CoordDegreesMS(-22, 30, 0), 10.0f, 3000.0f, 6.5f, Messier.MessierType.OPEN_CLUSTER, R.raw.m21, messierPage),
				new Messier (22, 6656, new CoordHMS(18, 36, 24.21f), new CoordDegreesMS(-23, 54, 12.2f), 99.0f, 10600.0f, 5.1f, Messier.MessierType.GLOBULAR_CLUSTER, R.raw.m22, messierPage),
				new Messier (23, 6494, new CoordHMS(17, 56.8f, 0), new CoordDegreesMS(-19, 1, 0), 40.0f, 2150.0f, 6.9f, Messier.MessierType.OPEN_CLUSTER, R.raw.m23, messierPage),
				new Messier (24, 6603, new CoordHMS(18, 17, 0), new CoordDegreesMS(-18, 29, 0), 600.0f, 10000.0f, 4.6f, Messier.MessierType.MILKYWAY_STAR_CLOUD, R.raw.m24, messierPage),
				new Messier (25,   -1, new CoordHMS(18, 31.6f, 0), new CoordDegreesMS(-19, 15, 0), 19.0f, 2000.0f, 4.6f, Messier.MessierType.OPEN_CLUSTER, R.raw.m25, messierPage),
				new Messier (26, 6694, new CoordHMS(18, 45.2f, 0), new CoordDegreesMS(-9, 24, 0), 22.0f, 5000.0f, 8.0f, Messier.MessierType.OPEN_CLUSTER, R.raw.m26, messierPage),
				new Messier (27, 6853, new CoordHMS(19, 59, 36.34f), new CoordDegreesMS(22, 43, 16.09f), 1.44f, 1360.0f, 7.5f, Messier.MessierType.PLANETARY_NEBULA, R.raw.m27, messierPage),
				new Messier (28, 6626, new CoordHMS(18, 24, 32.89f), new CoordDegreesMS(-24, 52, 11.4f), 60.0f, 18300.0f, 7.66f, Messier.MessierType.GLOBULAR_CLUSTER, R.raw.m28, messierPage),
				new Messier (29, 6913, new CoordHMS(20, 23, 56), new CoordDegreesMS(38, 31.4f, 0), 11.0f, 4000.0f, 7.1f, Messier.MessierType.OPEN_CLUSTER, R.raw.m29, messierPage),
				new Messier (30, 7099, new CoordHMS(21, 40, 22.03f), new CoordDegreesMS(-23, 10, 44.6f), 90.0f, 28000.0f, 7.7f, Messier.MessierType.GLOBULAR_CLUSTER, R.raw.m30, messierPage),
				new Messier (31,  224, new CoordHMS(0, 42, 44.3f), new CoordDegreesMS(41, 16, 9.0f), 220000.0f, 2540000.0f, 3.44f, Messier.MessierType.SPIRAL_GALAXY, new Vector2D(-2.0f, 0.57f), 0.69f, -90.0f, R.raw.m31, messierPage), 
				new Messier (32,  221, new CoordHMS(0, 42, 41.8f), new CoordDegreesMS(40, 51, 55.0f), 6500.0f, 2650000.0f, 8.08f, Messier.MessierType.DWARF_ELLIPTICAL_GALAXY, new Vector2D(-0.04f, -0.35f), 1.0f, 0.0f, R.raw.m32, messierPage),
				new Messier (33,  598, new CoordHMS(1, 33, 50.02f), new CoordDegreesMS(30, 39, 36.7f), 50000.0f, 2500000.0f, 5.72f, Messier.MessierType.SPIRAL_GALAXY, R.raw.m33, messierPage),
				new Messier (34, 1039, new CoordHMS(2, 42.1f, 0), new CoordDegreesMS(42, 46, 0), 7.0f, 1500.0f, 5.5f, Messier.MessierType.OPEN_CLUSTER, R.raw.m34, messierPage),
				new Messier (35, 2168, new CoordHMS(6, 9.1f, 0), new CoordDegreesMS(24, 21, 0), 24.0f, 2800.0f, 5.3f, Messier.MessierType.OPEN_CLUSTER, R.raw.m35, messierPage),
				new Messier (36, 1960, new CoordHMS(5, 36, 12), new CoordDegreesMS(34, 8, 4), 14.0f, 4100.0f, 6.3f, Messier.MessierType.OPEN_CLUSTER, R.raw.m36, messierPage),
				new Messier (37, 2099, new CoordHMS(5, 52, 19), new CoordDegreesMS(32, 33, 2), 24.0f, 4050.0f, 6.2f, Messier.MessierType.OPEN_CLUSTER, R.raw.m37, messierPage),
				new Messier (38, 1912, new CoordHMS(5, 28, 42), new CoordDegreesMS(35, 51, 18), 25.0f, 3420.0f, 7.4f, Messier.MessierType.OPEN_CLUSTER, R.raw.m38, messierPage),
				new Messier (39, 7092, new CoordHMS(21, 31, 8), new CoordDegreesMS(48, 27, 0), 7.0f, 800.0f, 5.4f, Messier.MessierType.OPEN_CLUSTER, R.raw.m39, messierPage),
				new Messier (40,   -1, new CoordHMS(12, 22, 12.5f), new CoordDegreesMS(58, 4, 59), 1.0f, 510.0f, 9.65f, Messier.MessierType.DOUBLE_STAR, R.raw.m40, messierPage),
				new Messier (41, 2287, new CoordHMS(6, 46, 0), new CoordDegreesMS(-20, 46, 0), 25.0f, 2300.0f, 4.5f, Messier.MessierType.OPEN_CLUSTER, R.raw.m41, messierPage),
				new Messier (42, 1976, new CoordHMS(5, 35, 17.3f), new CoordDegreesMS(-5, 23, 28), 24.0f, 1344.0f, 4.0f, Messier.MessierType.HII_REGION, new Vector2D(-0.17f, -0.92f), 0.67f, 0.0f, R.raw.m42, messierPage),
				new Messier (43, 1982, new CoordHMS(5, 35.6f, 0), new CoordDegreesMS(-5, 16, 0), 17.0f, 1300.0f, 9.0f, Messier.MessierType.HII_REGION, new Vector2D(0.16f, -0.18f), 0.86f, 0.0f, R.raw.m43, messierPage),
				new Messier (44, 2632, new CoordHMS(8, 40.4f, 0), new CoordDegreesMS(19, 41, 0), 22.8f, 577.0f, 3.7f, Messier.MessierType.OPEN_CLUSTER, R.raw.m44, messierPage),
				new Messier (45,   -1, new CoordHMS(3, 47, 24), new CoordDegreesMS(24, 7, 0), 8.0f, 440.0f, 1.6f, Messier.MessierType.OPEN_CLUSTER, new Vector2D(-0.15f, 0.01f), 0.67f, -2.4f, R.raw.m45, messierPage), 
				new Messier (46, 2437, new CoordHMS(7, 41.8f, 0), new CoordDegreesMS(-14, 49, 0), 30.0f, 5500.0f, 6.1f, Messier.MessierType.OPEN_CLUSTER, R.raw.m46, messierPage),
				new Messier (47, 2422, new CoordHMS(7, 36.6f, 0), new CoordDegreesMS(-14, 30, 0), 12.0f, 1600.0f, 4.2f, Messier.MessierType.OPEN_CLUSTER, R.raw.m47, messierPage),
				new Messier (48, 2548, new CoordHMS(8, 13.7f, 0), new CoordDegreesMS(-5, 45, 0), 23.0f, 1500.0f, 5.5f, Messier.MessierType.OPEN_CLUSTER, R.raw.m48, messierPage),
				new Messier (49, 4472, new CoordHMS(12, 29, 46.7f), new CoordDegreesMS(8, 0, 2), 160000.0f, 60000000.0f, 9.4f, Messier.MessierType.ELLIPTICAL_GALAXY, R.raw.m49, messierPage),
				new Messier (50, 2323, new CoordHMS(7, 3.2f, 0), new CoordDegreesMS(-8, 20, 0), 20.0f, 3200.0f, 5.9f, Messier.MessierType.OPEN_CLUSTER, R.raw.m50, messierPage),
				new Messier (51, 5194, new CoordHMS(13, 29, 52.7f), new CoordDegreesMS(47, 11, 43.0f), 65000.0f, 23000000.0f, 8.4f, Messier.MessierType.SPIRAL_GALAXY, R.raw.m51, messierPage),
				new Messier (52, 7654, new CoordHMS(23, 24.2f, 0), new CoordDegreesMS(61, 35, 0), 19.0f, 5000.0f, 5.0f, Messier.MessierType.OPEN_CLUSTER, R.raw.m52, messierPage),
				new Messier (53, 5024, new CoordHMS(13, 12, 55.3f), new CoordDegreesMS(18, 10, 9), 220.0f, 58000.0f, 8.33f, Messier.MessierType.GLOBULAR_CLUSTER, R.raw.m53, messierPage),
				new Messier (54, 6715, new CoordHMS(18, 55, 3.28f), new CoordDegreesMS(-30, 28, 42.6f), 300.0f, 87400.0f, 8.37f, Messier.MessierType.GLOBULAR_CLUSTER, R.raw.m54, messierPage),
				new Messier (55, 6809, new CoordHMS(19, 39, 59.4f), new CoordDegreesMS(-30, 57, 43.5f), 100.0f, 17300.0f, 7.42f, Messier.MessierType.GLOBULAR_CLUSTER, R.raw.m55, messierPage),
				new Messier (56, 6779, new CoordHMS(19, 16, 35.5f), new CoordDegreesMS(30, 11, 4.2f), 85.0f, 32900.0f, 8.3f, Messier.MessierType.GLOBULAR_CLUSTER, R.raw.m56, messierPage),
				new Messier (57, 6720, new CoordHMS(18, 53, 35.079f), new CoordDegreesMS(33, 1, 45.03f), 0.9f, 2300.0f, 8.8f, Messier.MessierType.PLANETARY_NEBULA, R.raw.m57, messierPage),
				new Messier (58, 4759, new CoordHMS(12, 37, 43.5f), new CoordDegreesMS(11, 49, 5), 490000.0f, 68000000.0f, 10.5f, Messier.MessierType.BARRED_SPIRAL_GALAXY, R.raw.m58, messierPage),
				new Messier (59, 4621, new CoordHMS(12, 42, 2.3f), new CoordDegreesMS(11, 38, 49), 90000.0f, 60000000.0f, 10.6f, Messier.MessierType.ELLIPTICAL_GALAXY, R.raw.m59, messierPage),
				new Messier (60, 4649, new CoordHMS(12, 43, 39.6f), new CoordDegreesMS(11, 33, 9), 120000.0f, 60000000.0f, 9.8f, Messier.MessierType.ELLIPTICAL_GALAXY, R.raw.m60, messierPage),
				new Messier (61, 4303, new CoordHMS(12, 21, 54.9f), new CoordDegreesMS(4, 28, 25), 100000.0f, 60000000.0f, 10.18f, Messier.MessierType.SPIRAL_GALAXY, R.raw.m61, messierPage),
				new Messier (62, 6266, new CoordHMS(17, 1, 12.6f), new CoordDegreesMS(-30, 6, 44.5f), 100.0f, 22500.0f, 7.39f, Messier.MessierType.GLOBULAR_CLUSTER, R.raw.m62, messierPage),
				new Messier (63, 5055, new CoordHMS(13, 15, 49.3f), new CoordDegreesMS(42, 1, 45), 646000.0f, 37000000.0f, 9.3f, Messier.MessierType.SPIRAL_GALAXY, R.raw.m63, messierPage),
				new Messier (64, 4826, new CoordHMS(12, 56, 43.7f), new CoordDegreesMS(21, 40, 58), 51000.0f, 19000000.0f, 9.36f, Messier.MessierType.SPIRAL_GALAXY, R.raw.m64, messierPage),
				new Messier (65, 3623, new CoordHMS(11, 18, 55.9f), new CoordDegreesMS(13, 5, 32), 122000.0f, 35000000.0f, 10.25f, Messier.MessierType.BARRED_SPIRAL_GALAXY, R.raw.m65, messierPage),
				new Messier (66, 3627, new CoordHMS(11, 20, 15), new CoordDegreesMS(12, 59, 30), 204000.0f, 35000000.0f, 8.9f, Messier.MessierType.BARRED_SPIRAL_GALAXY, R.raw.m66, messierPage),
				new Messier (67, 2682, new CoordHMS(8, 51.4f, 0), new CoordDegreesMS(11, 49, 0), 24.0f, 2700.0f, 6.1f, Messier.MessierType.OPEN_CLUSTER, R.raw.m67, messierPage),
				new Messier (68, 4590, new CoordHMS(12, 39, 28.01f), new CoordDegreesMS(-26, 44, 34.9f), 106.0f, 33300.0f, 9.67f, Messier.MessierType.GLOBULAR_CLUSTER, R.raw.m68, messierPage),
				new Messier (69, 6637, new CoordHMS(18, 31, 23.23f), new CoordDegreesMS(-32, 20, 52.7f), 61.0f, 29700.0f, 8.31f, Messier.MessierType.GLOBULAR_CLUSTER, R.raw.m69, messierPage),
				new Messier (70, 6681, new CoordHMS(18, 43, 12.64f), new CoordDegreesMS(-32, 17, 30.8f), 68.0f, 29300.0f, 9.06f, Messier.MessierType.GLOBULAR_CLUSTER, R.raw.m70, messierPage),
				new Messier (71, 6838, new CoordHMS(19, 53, 46.11f), new CoordDegreesMS(18, 46, 42.3f), 27.0f, 13000.0f, 6.1f, Messier.MessierType.GLOBULAR_CLUSTER, R.raw.m71, messierPage),
				new Messier (72, 6981, new CoordHMS(20, 53, 27.91f), new CoordDegreesMS(-12, 32, 13.4f), 106.0f, 55400.0f, 9.3f, Messier.MessierType.GLOBULAR_CLUSTER, R.raw.m72, messierPage),
				new Messier (73, 6994, new CoordHMS(20, 58, 54.0f), new CoordDegreesMS(-12, 38, 0), 2.0f, 2500.0f, 9.0f, Messier.MessierType.ASTERISM, R.raw.m73, messierPage),
				new Messier (74,  628, new CoordHMS(1, 36, 41.8f), new CoordDegreesMS(15, 47, 1), 95000.0f, 35000000.0f, 10.0f, Messier.MessierType.SPIRAL_GALAXY, R.raw.m74, messierPage),
				new Messier (75, 6864, new CoordHMS(20, 6, 4.75f), new CoordDegreesMS(-21, 55, 16.2f), 130.0f, 67500.0f, 9.18f, Messier.MessierType.GLOBULAR_CLUSTER, R.raw.m75, messierPage),
				new Messier (76,  650, new CoordHMS(1, 42.4f, 0), new CoordDegreesMS(51, 34, 31), 5.0f, 3400.0f, 10.1f, Messier.MessierType.PLANETARY_NEBULA, R.raw.m76, messierPage),
				new Messier (77, 1068, new CoordHMS(2, 42, 40.7f), new CoordDegreesMS(0, 0, -48), 170000.0f, 60000000.0f, 9.6f, Messier.MessierType.SPIRAL_GALAXY, R.raw.m77, messierPage),
				new Messier (78, 2068, new CoordHMS(5, 46.7f, 0), new CoordDegreesMS(0, 3, 0), 4.0f, 1600.0f, 8.3f, Messier.MessierType.DIFFUSE_NEBULA, R.raw.m78, messierPage),
				new Messier (79, 1904, new CoordHMS(5, 24, 10.59f), new CoordDegreesMS(-24, 31, 27.3f), 118.0f, 42100.0f, 8.56f, Messier.MessierType.GLOBULAR_CLUSTER, R.raw.m79, messierPage),
				new Messier (80, 6093, new CoordHMS(16, 17, 2.51f), new CoordDegreesMS(-22, 58, 30.4f), 95.0f, 32600.0f, 7.87f, Messier.MessierType.GLOBULAR_CLUSTER, R.raw.m80, messierPage),
				new Messier (81, 3031, new CoordHMS(9, 55, 33.2f), new CoordDegreesMS(69, 3, 55), 95000.0f, 12000000.0f, 6.94f, Messier.MessierType.SPIRAL_GALAXY, new Vector2D(0.69f, -0.22f), 1.0f, -42.25f, R.raw.m81, messierPage),
				new Messier (82, 3034, new CoordHMS(9, 55, 52.2f), new CoordDegreesMS(69, 40, 47.0f), 126000.0f, 11500000.0f, 8.41f, Messier.MessierType.BARRED_SPIRAL_GALAXY, new Vector2D(-0.11f, 0.13f), 0.41f, 62.2f, R.raw.m82, messierPage),
				new Messier (83, 5236, new CoordHMS(13, 37, 0.9f), new CoordDegreesMS(-29, 51, 57), 480000.0f, 15000000.0f, 7.54f, Messier.MessierType.BARRED_SPIRAL_GALAXY, R.raw.m83, messierPage),
				new Messier (84, 4374, new CoordHMS(12, 25, 3.7f), new CoordDegreesMS(12, 53, 13), 87000.0f, 60000000.0f, 10.1f, Messier.MessierType.LENTICULAR_GALAXY, R.raw.m84, messierPage),
				new Messier (85, 4382, new CoordHMS(12, 25, 24), new CoordDegreesMS(18, 11, 28), 125000.0f, 60000000.0f, 10.0f, Messier.MessierType.LENTICULAR_GALAXY, R.raw.m85, messierPage),
				new Messier (86, 4406, new CoordHMS(12, 26, 11.7f), new CoordDegreesMS(12, 56, 46), 720000.0f, 60000000.0f, 9.8f, Messier.MessierType.LENTICULAR_GALAXY, R.raw.m86, messierPage),
				new Messier (87, 4486, new CoordHMS(12, 30, 49.4f), new CoordDegreesMS(12, 23, 28.04f), 120000.0f, 60000000.0f, 9.59f, Messier.MessierType.ELLIPTICAL_GALAXY, R.raw.m87, messierPage),
				new Messier (88, 4501, new CoordHMS(12, 31, 59.2f), new CoordDegreesMS(14, 25, 14.0f), 130000.0f, 60000000.0f, 10.4f, Messier.MessierType.SPIRAL_GALAXY, R.raw.m88, messierPage),
				new Messier (89, 4552, new CoordHMS(12, 35, 39.8f), new CoordDegreesMS(12, 33, 23), 70000.0f, 60000000.0f, 10.73f, Messier.MessierType.ELLIPTICAL_GALAXY, R.raw.m89, messierPage),
				new Messier (90, 4569, new CoordHMS(12, 36, 49.8f), new CoordDegreesMS(13, 9, 46), 746000.0f, 60000000.0f, 10.26f, Messier.MessierType.SPIRAL_GALAXY, R.raw.m90, messierPage),
				new Messier (91, 4548, new CoordHMS(12, 35, 26.4f), new CoordDegreesMS(14, 29, 47), 415000.0f, 60000000.0f, 11.0f, Messier.MessierType.BARRED_SPIRAL_GALAXY, R.raw.m91, messierPage),
				new Messier (92, 6341, new CoordHMS(17, 17, 7.27f), new CoordDegreesMS(43, 8, 11.5f), 109.0f, 26700.0f, 6.3f, Messier.MessierType.GLOBULAR_CLUSTER, R.raw.m92, messierPage),
				new Messier (93, 2447, new CoordHMS(7, 44.6f, 0), new CoordDegreesMS(-23, 52, 0), 22.5f, 3600.0f, 6.0f, Messier.MessierType.OPEN_CLUSTER, R.raw.m93, messierPage),
				new Messier (94, 4736, new CoordHMS(12, 50, 53.1f), new CoordDegreesMS(41, 7, 14), 89000.0f, 14500000.0f, 8.99f, Messier.MessierType.SPIRAL_GALAXY, R.raw.m94, messierPage),
				new Messier (95, 3351, new CoordHMS(10, 43, 57.7f), new CoordDegreesMS(11, 42, 14), 161000.0f, 38000000.0f, 11.4f, Messier.MessierType.BARRED_SPIRAL_GALAXY, R.raw.m95, messierPage),
				new Messier (96, 3368, new CoordHMS(10, 46, 45.7f), new CoordDegreesMS(11, 49, 12), 66000.0f, 38000000.0f, 10.1f, Messier.MessierType.SPIRAL_GALAXY, R.raw.m96, messierPage),
				new Messier (97, 3587, new CoordHMS(11, 14.8f, 0), new CoordDegreesMS(55, 1, 0), 8.0f, 2600.0f, 9.9f, Messier.MessierType.PLANETARY_NEBULA, R.raw.m97, messierPage),
				new Messier (98, 4192, new CoordHMS(12, 13, 48.3f), new CoordDegreesMS(14, 54, 1), 531000.0f, 60000000.0f, 11.0f, Messier.MessierType.SPIRAL_GALAXY, R.raw.m98, messierPage),
				new Messier (99, 4254, new CoordHMS(12, 18, 49.6f), new CoordDegreesMS(14, 24, 59), 452000.0f, 60000000.0f, 10.4f, Messier.MessierType.SPIRAL_GALAXY, R.raw.m99, messierPage),
				new Messier (100, 4321, new CoordHMS(12, 22, 54.9f), new CoordDegreesMS(15, 49, 21), 160000.0f, 60000000.0f, 10.1f, Messier.MessierType.SPIRAL_GALAXY, R.raw.m100, messierPage),
				new Messier (101, 5457, new CoordHMS(14, 3, 12.6f), new CoordDegreesMS(54, 20, 57), 170000.0f, 27000000.0f, 7.86f, Messier.MessierType.SPIRAL_GALAXY, R.raw.m101, messierPage),
				new Messier (102, 5866, new CoordHMS(15, 6, 29.5f), new CoordDegreesMS(55, 45, 48), 69000.0f, 45000000.0f, 10.7f, Messier.MessierType.LENTICULAR_GALAXY, R.raw.m102, messierPage),
				new Messier (103,  581, new CoordHMS(1, 33.2f, 0), new CoordDegreesMS(60, 42, 0), 15.0f, 8500.0f, 7.4f, Messier.MessierType.OPEN_CLUSTER, R.raw.m103, messierPage),
				new Messier (104, 4594, new CoordHMS(12, 39, 59.4f), new CoordDegreesMS(-11, 37, 23), 524000.0f, 50000000.0f, 8.98f, Messier.MessierType.SPIRAL_GALAXY, R.raw.m104, messierPage),
				new Messier (105, 3379, new CoordHMS(10, 47, 49.6f), new CoordDegreesMS(12, 34, 54), 22000.0f, 38000000.0f, 10.2f, Messier.MessierType.ELLIPTICAL_GALAXY, R.raw.m105, messierPage),
				new Messier (106, 4258, new CoordHMS(12, 18, 57.5f), new CoordDegreesMS(47, 18, 14), 1106000.0f, 25000000.0f, 9.1f, Messier.MessierType.SPIRAL_GALAXY, R.raw.m106, messierPage),
				new Messier (107, 6171, new CoordHMS(16, 32, 31.91f), new CoordDegreesMS(-13, 3, 13.1f), 80.0f, 20900.0f, 8.85f, Messier.MessierType.GLOBULAR_CLUSTER, R.raw.m107, messierPage),
				new Messier (108, 3556, new CoordHMS(11, 11, 31), new CoordDegreesMS(55, 40, 27), 105000.0f, 45000000.0f, 10.7f, Messier.MessierType.SPIRAL_GALAXY, R.raw.m108, messierPage),
				new Messier (109, 3992, new CoordHMS(11, 57, 36), new CoordDegreesMS(53, 22, 28), 448000.0f, 55000000.0f, 10.6f, Messier.MessierType.BARRED_SPIRAL_GALAXY, R.raw.m109, messierPage),
				new Messier (110,  205, new CoordHMS(0, 40, 22.1f), new CoordDegreesMS(41, 41, 7.0f), 143000.0f, 2900000.0f, 8.92f, Messier.MessierType.DWARF_ELLIPTICAL_GALAXY, new Vector2D(-0.47f, -0.26f), 0.2f, -12.4f, R.raw.m110, messierPage)
		};
		// Taken from the array rather than written as a constant, so adding or removing a table
		// row keeps the count correct.
		count = messiers.length;
		
		// The icon is loaded after the table is built. A failure here would leave a fully built
		// table with no icon, and update, draw and drawDiamonds all dereference messierIcon.
		messierIcon = new Texture2D(R.raw.messier_icon);		
	}
	
	/**
	 * Returns null if no Messiers has been constructed yet, so callers must check the result
	 * before using it.
	 */
	public static Messiers getInstance()
	{
		return instance;
	}
	
	public int getCount()
	{
		return count;
	}
	
	/**
	 * Returns the visible entry nearest to the point, but only within a hit radius. The radius is
	 * the entry's pixel size, with a floor of 20. Distances are compared squared, so no square
	 * root is taken. For example, with pixel size 5 the threshold is 25, raised to 400, so a touch
	 * must land within 20 pixels; with pixel size 30 it must land within 30 pixels. Returns null
	 * when no visible entry qualifies.
	 */
	public Messier findObjectClosestToPoint(Vector2D point)
	{   
		Messier closest = null;
		// A sentinel far larger than any squared screen distance, so the first entry that passes
		// the radius test always becomes the best so far.
		float closestDistance = 1000000000000.0f;
		float distance;
		
		for (Messier m : messiers)
		{
			// Visibility comes from the last update call; entries that are behind the viewer or
			// off screen are never picked.
			if (m.isVisible())
			{
				float xdiff = point.x - m.screenPosition.x;
				float ydiff = point.y - m.screenPosition.y;
				distance = (xdiff * xdiff) + (ydiff * ydiff);
			
				// The radius test runs only for entries closer than the current best. A nearer
				// small entry can therefore still lose to a farther large one only if the small
				// one fails its own radius.
				if (distance < closestDistance) 
				{
					float testDist = m.getPixelSize();
					testDist = testDist * testDist;
					
					// The floor of 400, that is 20 squared, keeps tiny or zero-sized entries
					// touchable.
					if (testDist < 400)
						testDist = 400;
					
					if (distance < testDist) 
					{
						closestDistance = distance;
						closest = m;
					}
				}
			}
		}
		
		// A miss is normal when the point is away from every entry; it is logged, not treated as
		// an error.
		if (closest == null) 
			Log.d("Stars", "No messier found in selection.");
		
		return closest;
	}
	
	/**
	 * Runs once per frame, for every entry whether visible or not. It sets each entry's front
	 * flag, screen position and visibility, and when bDrawLabels is true it queues labels with
	 * LabelRenderer. selectedObject only decides which entry gets no label here.
	 */
	public void update(double model[], double projection[], SelectableObject selectedObject, CGRect screen, float fFOV, boolean bDrawLabels)
	{
		float dx, dy, dz;
		// The viewport width is cast to int before Update receives it together with the field of
		// view.
		int viewportWidth = (int)screen.size.width;
		// One rectangle object is reused for every entry's screen test. Its origin and size are
		// overwritten on each pass.
		CGRect iconRect = new CGRect(0, 0, messierIcon.width, messierIcon.height);
				
		for (Messier m: messiers)
		{			
			dx = m.position.x;
			dy = m.position.y;
			dz = m.position.z;

			// Writes the projected coordinates into liScreenPosition and returns whether the point
			// lies in front of the viewer. Both results are stored on the entry before anything
			// reads them.
			m.isInFront = Graphics.project(dx, dy, dz, model, projection, screen, liScreenPosition, false);
			m.screenPosition.set(liScreenPosition[0], liScreenPosition[1]);
			// Called after the new screen position is stored and before any getPixelSize read in
			// this iteration. The sizes used below for the touch square, label alpha and label
			// offset therefore reflect this frame's Update.
			m.Update(viewportWidth, fFOV);
			
			float dim;
			
			//Scale up the touch test rect set up in the object x/y
			if ((m.getPixelSize() * 2) < messierIcon.width)
				dim = messierIcon.width;
			else
				dim = (m.getPixelSize() * 2);
			// The square is centred on the projected point. It is at least the icon width on each
			// side, otherwise twice the pixel size. With a 16 px icon, pixel size 5 gives a 16 px
			// square and pixel size 20 gives 40.
			iconRect.origin.set(liScreenPosition[0] - (0.5f * dim), liScreenPosition[1] - (0.5f * dim));
			iconRect.size.width = dim;
			iconRect.size.height = dim;
			
			// An entry counts as visible when it is in front and any part of its square overlaps
			// the screen. An entry whose centre is just off the edge therefore still draws and can
			// still be picked.
			m.setVisible(m.isInFront == true &&  screen.intersectsRect(iconRect));						
			
			if (bDrawLabels)
			{
				// The selected object gets no label from this pass; only entries in front are
				// labelled.
				if (m.isInFront == true && !m.equals(selectedObject))
				{
					// Label opacity grows with pixel size. Size 1 or less gives an alpha of 0 or
					// below, so no label; size 3.5 gives 0.5; size 6 or more gives 1 or more,
					// clamped to 1 below.
					float alpha = (m.getPixelSize() - 1.0f) * 0.2f;
					if (alpha > 0.0f)
					{
						if (alpha > 1.0f)
							alpha = 1.0f;
						
						// The label object comes from the entry and is filled in on every frame
						// before being handed to the renderer.
						Label label = m.GetLabel();
						label.x = m.screenPosition.x;
						label.y = m.screenPosition.y;
						// The label is pushed right by 8 px plus half the object's size so it
						// clears the drawn image: pixel size 10 gives an offset of 13.
						label.xOffset = 8.0f + (0.5f * m.getPixelSize());
						label.alpha = alpha;
						label.nameTexture = m.GetNameTexture();
						LabelRenderer.Add(label);
					}
				}
			}
		}		
	}
	
	/**
	 * Draws every entry flagged visible by the last update, using additive blending and clockwise
	 * front faces. It then restores counter-clockwise front faces and the default texture so later
	 * drawing starts from those settings.
	 */
	public void draw(CGRect screen, float angle, float limitingMagnitude, float opacityMultiplier)
	{
		// Without shader support, the fixed-function texture-coordinate array and 2D texturing are
		// switched on here. glFrontFace is set directly as well as through Bliss.glInvoke on the
		// next step.
		if (!Bliss.supportsShaders())
		{
			GLES10.glEnableClientState(GLES10.GL_TEXTURE_COORD_ARRAY);
			GLES10.glEnable(GLES10.GL_TEXTURE_2D);
			GLES10.glFrontFace(GLES10.GL_CW);
		}
		
		Bliss.glInvoke("glFrontFace", GLES10.GL_CW);
		
		// With ONE, ONE blending, each image adds to what is already drawn, so overlapping entries
		// brighten instead of hiding each other.
		Bliss.glInvoke("glBlendFunc", GLES10.GL_ONE, GLES10.GL_ONE);
		
		for (Messier m: messiers)
		{
			if (m.isVisible() == true)
				m.draw(messierIcon, angle, screen, limitingMagnitude, opacityMultiplier);
		}
		
		// Puts the winding order back and resets the bound texture. Later drawing that assumes
		// counter-clockwise faces or the default texture would otherwise inherit this method's
		// state.
		Bliss.glInvoke("glFrontFace", GLES10.GL_CCW);
		OpenGLTexture3D.useDefaultTexture();
	}
	
	/**
	 * Batches the shared icon at every visible entry that is too small or too dim to show well on
	 * its own, then issues one batched draw. The size limit scales with display density: at
	 * density 2, an entry under 20 px gets the icon.
	 */
	public void drawDiamonds()
	{
		// Switches to standard alpha blending; draw leaves additive blending in place.
		Bliss.glInvoke("glBlendFunc", GLES10.GL_SRC_ALPHA, GLES10.GL_ONE_MINUS_SRC_ALPHA);		
		for (Messier m: messiers)
		{
			if (m.isVisible() == true)
			{
				// Either condition alone is enough: a large entry whose screen brightness is below
				// kfMinScreenBrightnessForIcon still gets the icon.
				if (m.getPixelSize() < (10.0f * StarChartBase.getContext().getResources().getDisplayMetrics().density)
						|| (m.getScreenBrightness() < kfMinScreenBrightnessForIcon))
				{
					// Each icon is centred on the projected point with no rotation and a scale of
					// 1.
					messierIcon.addCenteredAndRotatedAtPointToBatch(m.screenPosition, 0.0f, 1.0f);
				}
			}
		}
		// The colour is reset to opaque white before the batch draw so the icons are not tinted or
		// faded by colour state left from earlier drawing.
		Bliss.glColor4f(1, 1, 1, 1);
		messierIcon.batchDraw();
	}

	/**
	 * Exact, case-sensitive comparison against GetName only, returning the first match in table
	 * order. Returns null when nothing matches. Unlike getMessier, it does not look at sub-names.
	 */
	public Messier objectName(String strName) 
	{
		for (Messier m: messiers)
		{
			if (m.GetName().equals(strName))
				return m;
		}
		return null;
	}

	/**
	 * Returns the live internal array rather than a copy, so any change a caller makes to it
	 * changes this collection.
	 */
	public Messier[] getMessiers() 
	{
		return messiers;
	}

	public boolean isAlphabeticalSearch() 
	{
		return alphabeticalSearch;
	}
	
	/**
	 * Static lookup through the last constructed instance. It matches either the name or the
	 * sub-name and returns the first hit in table order. Returns null both when no instance exists
	 * and when nothing matches.
	 */
	public static Messier getMessier(String strID)
	{
		Messier messier = null;

		if (instance != null)
		{
			for (Messier m : instance.messiers)
			{
				// The null check lets entries without a sub-name be compared by name alone without
				// failing on the second test.
				if (m.GetName().equals(strID) || (m.GetSubName() != null && m.GetSubName().equals(strID)))
				{
					messier = m;
					break;
				}
			}
		}
		
		return messier;
	}

	/**
	 * Returns the Messier array typed as SelectableObject[]. Because Java arrays are covariant,
	 * storing anything other than a Messier into the returned array throws ArrayStoreException.
	 */
	@Override
	public SelectableObject[] GetSearchableList() 
	{
		return messiers;
	}

	/**
	 * Gives search code a string resource id to display as the heading for this collection.
	 */
	@Override
	public int GetCollectionNameResID() 
	{
		return R.string.Messier_Objects;
	}
	
}
