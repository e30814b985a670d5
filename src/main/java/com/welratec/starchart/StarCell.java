/*
 * Represents one patch of sky bounded by two RA and two Dec values, stored as four unit-vector
 * corners. As stars are added they are filed into nine buckets by apparent magnitude, and each
 * star gets a reference back to this cell. updateVisibility first compares the cell's facing
 * normal with the view direction and, when zoomed in, also tests the corners against the frustum.
 * It sets the flags read by isVisible and isVisibleCoarse and marks the cell's constellations for
 * drawing. drawSelected outlines the cell in yellow.
 */
package com.welratec.starchart;

import android.opengl.GLES10;

import com.welratec.android.opengl.Bliss;
import com.welratec.android.opengl.CGRect;
import com.welratec.android.opengl.Frustum;
import com.welratec.android.opengl.Vector2D;
import com.welratec.android.opengl.Vector3D;

import java.util.ArrayList;

public class StarCell {
    public static final int MAGNITUDE_PARTITION_COUNT = 9;
    /**
     * Shared by every cell: it counts the stars added to each partition across all cells.
     */
    private static int[] partitionTotals = new int[MAGNITUDE_PARTITION_COUNT];

    Vector3D worldViewNormal = new Vector3D();

    private static final float BRIGHTEST_STAR_PARTITION = -1.f;
    private static final float DIMMEST_STAR_PARTITION = 9f;
    /**
     * Clamps to [-1, 9] and maps linearly onto [0, 1], so magnitude 3.5 gives 4.5/10 = 0.45. A NaN
     * magnitude passes both checks and returns NaN.
     */
    public static float multiplierForMagnitude(float magnitude) {
        if( magnitude < BRIGHTEST_STAR_PARTITION )
        {
            magnitude = BRIGHTEST_STAR_PARTITION;
        }
        else
        if( magnitude > DIMMEST_STAR_PARTITION )
        {
            magnitude = DIMMEST_STAR_PARTITION;
        }
        float inRange = magnitude - BRIGHTEST_STAR_PARTITION;
        float percent = inRange / (DIMMEST_STAR_PARTITION - BRIGHTEST_STAR_PARTITION);

        return percent;
    }

    private ArrayList<StarCell.StarGroup> stars = new ArrayList<StarCell.StarGroup>(MAGNITUDE_PARTITION_COUNT);

    private Vector3D[] corners;
    private Vector2D[] screenCorner;

    private ArrayList<Constellation> constellations;

    private Vector2D[] lines;

    private Line drawLines;

    private boolean mbVisible, mbVisibleCoarse;

    private boolean selected;

    private Vector3D normal;

    public StarCell(float ra1, float dec1, float xStep, float yStep,
            CGRect view) {

        for (int i = 0; i < MAGNITUDE_PARTITION_COUNT; i++) {
            stars.add(new StarCell.StarGroup());
        }

        float ra2 = ra1 + xStep;
        float dec2 = dec1 + yStep;

        corners = new Vector3D[4];
        corners[0] = convertSphericalToEuler(ra1, dec1);
        corners[1] = convertSphericalToEuler(ra2, dec1);
        corners[2] = convertSphericalToEuler(ra2, dec2);
        corners[3] = convertSphericalToEuler(ra1, dec2);

        screenCorner = new Vector2D[4];
        screenCorner[0] = new Vector2D();
        screenCorner[1] = new Vector2D(0f, view.size.height);
        screenCorner[2] = new Vector2D(view.size.width, view.size.height);
        screenCorner[3] = new Vector2D(view.size.width, 0f);

        drawLines = new Line(4, GLES10.GL_LINE_LOOP);
        for (int i = 0; i < 4; i++) {
            drawLines.addAsFloats(corners[i].x, corners[i].y,
                    corners[i].z);
        }
        // The edge from corner 0 to corner 1 collapses when dec1 is 0, because every RA maps to
        // (0, 1, 0) there. In that case the diagonal to corner 2 is used instead.
        Vector3D v = corners[1].copy();
        v.subtract(corners[0]);
        if (v.magnitudeSquared() > 0)
            v.normalize();
        else {
            v = corners[2].copy();
            v.subtract(corners[0]);
            v.normalize();
        }

        Vector3D w = corners[3].copy();
        w.subtract(corners[0]);
        w.normalize();
        // The normal comes from w x v, the two edges leaving corner 0; updateVisibility compares
        // it with the view normal.
        normal = Vector3D.crossProduct(w, v);
        normal.normalize();

        constellations = new ArrayList<Constellation>();

        lines = new Vector2D[4];
        for (int i = 0; i < lines.length; i++)
            lines[i] = new Vector2D();

        selected = false;
        mbVisible = false;
    }

    public void addStar(Star star) {
        float mu = multiplierForMagnitude(star.apparentMagnitude());
        // The index is mu*8 truncated, so 0.45 gives partition 3. Only magnitudes of 9 or dimmer
        // reach partition 8, since 8.9 gives 7.92 and thus 7. A NaN mu truncates to 0.
        int i = (int) (mu * (MAGNITUDE_PARTITION_COUNT - 1));

        partitionTotals[i]++;
        stars.get(i).add(star);
        star.setStarCell(this);
    }

    public void addConstellation(Constellation constellation) {
        constellations.add(constellation);
    }

    public Star getStar(int magnitudePartition, int index) {
        // A partition or index past the end yields null instead of throwing.
        return (stars != null && stars.size() > magnitudePartition
                && stars.get(magnitudePartition) != null
                && stars.get(magnitudePartition).size() > index) ? stars.get(
                magnitudePartition).get(index) : null;
    }

    public int count(int magnitudePartition) {
        return (stars != null && stars.size() > magnitudePartition && stars
                .get(magnitudePartition) != null) ? stars
                .get(magnitudePartition).size() : 0;
    }

    public void setVisibility(boolean set) {
        mbVisible = set;
    }

    public boolean isVisible() {
        return mbVisible;
    }
    public boolean isVisibleCoarse(){
        return mbVisibleCoarse;
    }
    /**
     * Updates the visibility of this cell
     *
     * @return Value into the mbVisible flag
     */
    public boolean updateVisibility(Frustum frustum, float zoom, float fovScaleBiased, Vector3D worldViewNormal)
    {
        mbVisible = false;

        mbVisibleCoarse = false;
        // Coarse test: the cell counts as facing the viewer when the negated dot product of the
        // view normal and the cell normal exceeds fovScaleBiased.
        float thresh = Vector3D.dotProduct(worldViewNormal, normal);
        mbVisibleCoarse=(-thresh)>fovScaleBiased;

        if(mbVisibleCoarse) {
            // Above zoom 0.1, at least one corner must lie inside the frustum. At zoom 0.1 or
            // below, passing the coarse test alone makes the cell visible.
            if (mbVisibleCoarse & zoom > 0.1f) {
                for (int i = 0; i < 4; i++) {
                    if (frustum.containsPoint(corners[i])) {
                        mbVisible = true;
                        break;
                    }
                }
            } else {
                mbVisible = true;
            }

            if (mbVisibleCoarse) {
                // Constellations are flagged whenever the coarse test passes, even if the frustum
                // test fails, and this method never clears the flag.
                for (Constellation constellation : constellations)
                    constellation.setNeedsDrawing(true);
            }
        }

        return mbVisible;
    }

    public void drawSelected() {
        // Yellow is set before drawing the line loop through the four corners.
        Bliss.glColor4f(1.f, 1.f, 0, 1.f);
        drawLines.draw();
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    private Vector3D convertSphericalToEuler(float ra, float dec) {
        // dec is taken as the angle from the +y axis and ra as the angle in the x-z plane, giving
        // unit vectors. dec 0 is (0, 1, 0) for any ra, and dec 90 lies in the x-z plane.
        return new Vector3D(Math.cos(Math.toRadians(ra))
                * Math.sin(Math.toRadians(dec)),
                Math.cos(Math.toRadians(dec)), Math.sin(Math.toRadians(ra))
                * Math.sin(Math.toRadians(dec)));
    }

    /***********************************************************************************/
    private class StarGroup {

        private ArrayList<Star> stars = new ArrayList<Star>();

        public StarGroup() {
        }

        public void add(Star star) {
            stars.add(star);
        }

        public Star get(int index) {
            return stars.get(index);
        }

        public int size() {
            return stars.size();
        }
    }

}
