package com.welratec.starchart;

import com.welratec.android.opengl.AnimationKey;
import com.welratec.android.opengl.Bliss;
import com.welratec.android.opengl.CGRect;
import com.welratec.android.opengl.Camera;
import com.welratec.android.opengl.Entity;
import com.welratec.android.opengl.Extensions;
import com.welratec.android.opengl.MatrixDouble;
import com.welratec.android.opengl.Vector2D;
import com.welratec.android.opengl.Vector3D;
import com.welratec.android.opengl.Vector3DDouble;

import java.util.Calendar;

import javax.microedition.khronos.opengles.GL10;

/**
 * <p>
 * SCCamera - manages Entity node tree relating to the camera.
 * </p>
 * 
 */
public class SCCamera extends Camera {
    private static final int MATRIX_SIZE = 16;

    public static final float ABSOLUTE_MAXIMUM_TRACKING = 100.0f;

    // Tracking range limits, set by setCameraToOrbitAtRange().
    public static float trackingRangeMin;
    /**
     * These are static, so the limits are shared by every SCCamera. Only trackingRangeMin is read,
     * in modifyZoom.
     */
    public static float trackingRangeMax;

    public static final float FOV_MIN = 0.01f;
    public static final float FOV_DEFAULT = 50f;
    public static final float FOV_MAX = 90f;
    /**
     * Frame counts for a FOV animation. zoomToExtents picks a count between these by how much of
     * the FOV range is crossed.
     */
    private static final int ZOOM_COUNT_MAX = 44;
    private static final int ZOOM_COUNT_MIN = 30;
    /**
     * Number of update steps a move to a new location takes.
     */
    private static int TRANSITION_TO_PLANET_COUNT = 64;


    private boolean isZooming;
    private float fovInterpStart;
    private float fovInterpEnd;
    private int zoomCount;
    private int zoomEndCount;
    private float zoom;
    private float limitingMagnitude;
    private float frustumSize;

    /**
     * Float copy of finalInverseRotation, reused for each Bliss.glLoadMatrix call.
     */
    float[] finalInverseRotationF = new float[16];
    Vector3DDouble scrollVectorDouble = new Vector3DDouble(0, 0, 0);
    Vector3D workingVector = new Vector3D(0, 0, 0);

    private boolean zoomedIntoPlanet = false;

    // SCCamera's transform structure:
    // locationPivot -> cameraYawPivot -> cameraPitchPivot -> camera

    private Entity locationPivot = new Entity();                              // Location pivot.
    private Entity cameraYawPivot = new Entity(locationPivot);                // Yaw pivot
    private Entity cameraPitchPivot = new Entity(cameraYawPivot);             // Pitch pivot

    double[] earthX;
    double[] earthY;
    double[] yawPivot;
    double[] pitchPivot;
    double[] rollPivot;
    double[] earthRotationOffset;
    double[] cameraRotation;
    double[] finalRotation;
    double[] finalInverseRotation;
    double[] lastAutoRotation;
    double[] mirror;
    double[] preMirrored;
    public Vector3DDouble angle;

    public SCCamera(CGRect viewport) {
        super(Vector3D.ZERO(), Vector3D.ZERO(), Vector3D.ONE(), viewport, CameraType.PERSPECTIVE);

        // Puts the camera at the end of the chain, so yaw, then pitch, then its own roll apply
        // beneath the location.
        this.setParent(cameraPitchPivot, false);  // Put the camera at the bottom.


        earthX = new double[MATRIX_SIZE];
        earthY = new double[MATRIX_SIZE];
        yawPivot = new double[MATRIX_SIZE];
        pitchPivot = new double[MATRIX_SIZE];
        rollPivot = new double[MATRIX_SIZE];
        earthRotationOffset = new double[MATRIX_SIZE];
        cameraRotation = new double[MATRIX_SIZE];
        finalRotation = new double[MATRIX_SIZE];
        finalInverseRotation = new double[MATRIX_SIZE];
        lastAutoRotation = new double[MATRIX_SIZE];
        mirror = new double[MATRIX_SIZE];
        preMirrored = new double[MATRIX_SIZE];
        MatrixDouble.setIdentityM(earthX, 0);
        MatrixDouble.setIdentityM(earthY, 0);
        MatrixDouble.setIdentityM(yawPivot, 0);
        MatrixDouble.setIdentityM(pitchPivot, 0);
        MatrixDouble.setIdentityM(rollPivot, 0);
        MatrixDouble.setIdentityM(earthRotationOffset, 0);
        MatrixDouble.setIdentityM(cameraRotation, 0);
        MatrixDouble.setIdentityM(finalRotation, 0);
        MatrixDouble.setIdentityM(finalInverseRotation, 0);
        MatrixDouble.setIdentityM(lastAutoRotation, 0);
        MatrixDouble.setIdentityM(mirror, 0);
        // Negates X, which flips the handedness of the rotation built in updateFromScroll.
        MatrixDouble.setScaling(mirror, -1, 1, 1);
        MatrixDouble.setIdentityM(preMirrored, 0);

        angle = new Vector3DDouble();

        // zoom stores tan(fov / 2) rather than the angle. For example, 50 degrees gives about
        // 0.466 and 90 degrees gives 1.0.
        zoom = (float) Math.tan(Math.toRadians(super.getFieldOfView()) / 2);
        isZooming = false;
    }

    /**
     * The names are crossed: earthY holds the X-axis rotation by horizonAngleY, and earthX holds
     * the Y-axis rotation by horizonAngleX. The offset only takes effect in addHorizonAngle.
     */
    public void setHorizonAngle(double horizonAngleX, double horizonAngleY) {
        MatrixDouble.setXRotationUsingDegrees(earthY, horizonAngleY);
        MatrixDouble.setYRotationUsingDegrees(earthX, horizonAngleX);
        MatrixDouble.multiplyMM(earthRotationOffset, 0, earthX, 0, earthY, 0);
    }

    /**
     * Modifies the caller's scrollVector. Returns the internal finalInverseRotation array, which
     * the next update overwrites.
     */
    public double[] updateFromScroll(Vector2D scrollVector, float orientation) {

        // Scaling by zoom slows the drag when zoomed in. At 50 degrees FOV the factor is about
        // 0.373, so a 10-unit drag turns about 3.7 degrees.
        scrollVector.scalarMultiply(zoom * 0.8f);
        float or = (float) Math.toRadians(orientation);

        // This sets vector to new direction. It must have the same magnitude (aka length) as
        // scrollVector, and should be inverted to reflect touch screen.
        float x = -scrollVector.x;
        float y = -scrollVector.y;
        scrollVector.x = (float) (x * Math.cos(or) - y * Math.sin(or));
        scrollVector.y = (float) (x * Math.sin(or) + y * Math.cos(or));

        scrollVectorDouble.set(scrollVector.x, scrollVector.y, 0);
        angle.add(scrollVectorDouble);

        // Pitch is clamped to straight up or straight down, while yaw accumulates without
        // wrapping.
        if (angle.y < -90) angle.y = -90;
        if (angle.y > 90) angle.y = 90;


        // Build the rotation matrices from the accumulated angles
        MatrixDouble.setXRotationUsingDegrees(pitchPivot, angle.y);
        MatrixDouble.setYRotationUsingDegrees(yawPivot, angle.x);
        MatrixDouble.setZRotationUsingDegrees(rollPivot, -orientation);


        // This order gives cameraRotation = mirror * yaw * pitch * roll, and leaves finalRotation
        // holding yaw * pitch only.
        MatrixDouble.multiplyMM(finalRotation, 0, yawPivot, 0, pitchPivot, 0);
        MatrixDouble.multiplyMM(preMirrored, 0, finalRotation, 0, rollPivot, 0);
        MatrixDouble.multiplyMM(cameraRotation, 0, mirror, 0, preMirrored, 0);

        MatrixDouble.invertM(finalInverseRotation, 0, cameraRotation, 0);

        finalInverseRotationF = MatrixDouble.toFloatMatrix(finalInverseRotation, finalInverseRotationF);
        Bliss.glLoadMatrix(finalInverseRotationF);

        workingVector.set(0, (float) angle.x, 0);
        cameraYawPivot.setRotation(workingVector);

        workingVector.set((float) angle.y, 0, 0);
        cameraPitchPivot.setRotation(workingVector);
        workingVector.set(0, 0, orientation);
        setRotation(workingVector);


        return finalInverseRotation;
    }

    /**
     * Normalizes both input vectors in place. Parallel gravity and magnetic vectors give a zero
     * cross product, from which no basis can be built.
     */
    public double[] updateFromAccelerometer(Vector3D gravVector, Vector3D geomagVector) {
        gravVector.normalize();
        geomagVector.normalize();

        Vector3D side = (Vector3D.crossProduct(gravVector, geomagVector));
        side.normalize();

        side.invert();
        Vector3D forward = (Vector3D.crossProduct(gravVector, side));
        forward.normalize();

        // side and forward are orthogonal unit vectors, so up is already unit length.
        Vector3D up = (Vector3D.crossProduct(side, forward));

        MatrixDouble.setRotationVectors(cameraRotation, forward, up, side);

        MatrixDouble.invertM(finalInverseRotation, 0, cameraRotation, 0);

        finalInverseRotationF = MatrixDouble.toFloatMatrix(finalInverseRotation, finalInverseRotationF);
        Bliss.glLoadMatrix(finalInverseRotationF);

        // Heading is negated to match the sign used by scrolling. Pitch is not clamped here.
        Vector3D turnVector = MatrixDouble.extractEulerZXY(cameraRotation);
        angle.x = -turnVector.y;
        angle.y = turnVector.x;

        workingVector.set(0, (float) angle.x, 0);
        cameraYawPivot.setRotation(workingVector);

        workingVector.set((float) angle.y, 0, 0);
        cameraPitchPivot.setRotation(workingVector);

        workingVector.set(0, 0, turnVector.z);
        setRotation(workingVector);
        return finalInverseRotation;
    }


    /**
     * Only clears the angles; the matrices are rebuilt on the next update call.
     */
    public void setPointMode(boolean isResetScrollVector) {
        if (isResetScrollVector) {
            angle.x = 0.0;
            angle.y = 0.0;
        }
    }

    /**
     * Must follow an update so that cameraRotation is current. It overwrites finalRotation with
     * the horizon offset included.
     */
    public double[] addHorizonAngle() {

        MatrixDouble.multiplyMM(finalRotation, 0, earthRotationOffset, 0, cameraRotation, 0);

        MatrixDouble.invertM(finalInverseRotation, 0, finalRotation, 0);

        finalInverseRotationF = MatrixDouble.toFloatMatrix(finalInverseRotation, finalInverseRotationF);
        Bliss.glLoadMatrix(finalInverseRotationF);

        return finalInverseRotation;
    }

    /**
     * Builds a symmetric frustum with half-height frustumSize at the near plane, so
     * setZoomAndClippingPlanes must run first. A zero height gives an infinite or NaN ratio rather
     * than an exception.
     */
    public void setFrustum(CGRect bounds) {
        // Set basic projection
        Bliss.glMatrixMode(GL10.GL_PROJECTION);
        Bliss.glLoadIdentity();

		float ratio = bounds.size.width / bounds.size.height;
        float top = frustumSize;
        float bottom = -top;
        float left = bottom * ratio;
        float right = top * ratio;
        Bliss.glFrustum(left, right, bottom, top, getzNear(), getzFar());

    }

    /**
     * The factor runs from about 1 at FOV_MIN to about 0 at FOV_MAX. Cubing keeps it low until the
     * view narrows: 50 degrees gives 0.444, cubed 0.088, and 10 degrees gives 0.889, cubed 0.702.
     */
    private float determineLimitingMagnitude(float fieldOfView) {
        // Limiting magnitude is high when zoomed in, then reduces to a set lower limit as the
        // user zooms out.
        float fLMLimitFactor = 1f - (fieldOfView / (FOV_MAX - FOV_MIN));

        // Gamma of 3 on the factor.
        float fLMLimitFactor3 = fLMLimitFactor * fLMLimitFactor * fLMLimitFactor;
        float limitingMagnitude = Extensions.lerp2D(fLMLimitFactor3, 5.0f, 20.0f);

        return limitingMagnitude;
    }

    public float getLimitingMagnitude() {
        return limitingMagnitude;
    }

    public void setLimitingMagnitude(float limitingMagnitude) {
        this.limitingMagnitude = limitingMagnitude;
    }

    /**
     * While a zoomToExtents animation runs, amount and both flags are ignored.
     */
    public void modifyZoom(float amount, boolean doTracking, boolean jogMode) {
        if (isZooming) {
            float fStart = (float) Math.tan(Math.toRadians(fovInterpStart) / 2.0f);
            float fEnd = (float) Math.tan(Math.toRadians(fovInterpEnd) / 2.0f);
            // isZooming is only set by zoomToExtents, which makes zoomEndCount at least
            // ZOOM_COUNT_MIN, so this never divides by zero. zoomCount runs from 0 to zoomEndCount
            // inclusive, so t ends at exactly 1.
            float t = zoomCount * 1.0f / (zoomEndCount * 1.0f);

            zoom = Extensions.cosineInterpolate2D(t, fStart, fEnd);
            zoomCount++;

            if (zoomCount > zoomEndCount) {
                isZooming = false;
            }

        } else {
            // Scales the camera's z distance by amount. A result above 100 is capped, and one
            // below the minimum is rejected and the old distance kept.
            if (doTracking) {
                // modifyZoom is used as a tracking function and locks to surface of the Earth.
                float originatingX = getPosition().z;
                float newPosition = originatingX * amount;

                // Jog mode also caps the distance at 0.0005 and lowers the minimum to
                // trackingRangeMin / 1.95.
                if (jogMode && newPosition > 0.0005)
                {
                    newPosition = 0.0005f;
                }

                // Never exceed ABSOLUTE_MAXIMUM_TRACKING.
                if (newPosition > ABSOLUTE_MAXIMUM_TRACKING)
                    newPosition = ABSOLUTE_MAXIMUM_TRACKING;
                    // Don't let it go below the minimum tracking range (keep the original range instead).
                else {
                    float jogModeAdjustedTrackingMin=trackingRangeMin;
                    if (jogMode)
                    {
                        jogModeAdjustedTrackingMin=trackingRangeMin / 1.95f;
                    }

                    if (newPosition < jogModeAdjustedTrackingMin)
                        newPosition = originatingX;
                }

                setPosition(new Vector3D(0, 0, newPosition));
            } else {
                // No bounds are applied here. setZoomAndClippingPlanes clamps the resulting FOV
                // unless zoomed into a planet.
                zoom *= amount;
            }
        }
    }


    /**
     * -1 means FOV_MIN. The check below is an exact float comparison.
     */
    public void zoomToExtents(float newFOV) {
        if (newFOV == -1.0f)
            newFOV = FOV_MIN;

        // If the new angle is different from the existing FOV, interpolate between zooms. Don't do
        // anything if they are the same.
        if (getFieldOfView() != newFOV) {
            isZooming = true;
            fovInterpStart = getFieldOfView();
            fovInterpEnd = newFOV;
            float maxFOVRange = Math.max(newFOV, FOV_MAX) - FOV_MIN;

            float thisZoomRange = fovInterpStart - fovInterpEnd;
            float DOFDeltaPercentage = thisZoomRange / maxFOVRange;
            // Zooming out makes the range negative, so it always takes ZOOM_COUNT_MIN steps.
            // Zooming in from 90 to 0.01 degrees gives the full 44 steps; from 50 to 0.01 gives
            // 24, which is raised to 30.
            zoomEndCount = (int) (ZOOM_COUNT_MAX * DOFDeltaPercentage);
            if (zoomEndCount < ZOOM_COUNT_MIN)
                zoomEndCount = ZOOM_COUNT_MIN;
            zoomCount = 0;
        }
    }

    public float getZoom() {
        return zoom;
    }

    public void setZoom(float zoom) {
        this.zoom = zoom;
    }

    /**
     * Returns a copy, so callers may modify it.
     */
    public double[] getEarthMatrix() {

        return earthRotationOffset.clone();
    }

    /**
     * Sets the angles and pivot rotations directly, without clamping pitch or reloading the
     * matrix.
     */
    public void rotate(float pitchAngle, float holdHeading) {
        angle.x = holdHeading;
        angle.y = pitchAngle;

        cameraYawPivot.setRotation(new Vector3D(0, (float) angle.x, 0));

        cameraPitchPivot.setRotation(new Vector3D((float) angle.y, 0, 0));

    }

    // non locking version
    public void animateToRotation(float pitchAngle, float holdHeading) {

        // Each call blends only part way toward the targets, with factor 0.1, so it must be called
        // repeatedly to arrive.
        angle.x = Extensions.lerp2D(0.1f, angle.x, holdHeading);
        angle.y = Extensions.lerp2D(0.1f, angle.y, pitchAngle);

        cameraYawPivot.setRotation(new Vector3D(0, (float) angle.x, 0));

        cameraPitchPivot.setRotation(new Vector3D((float) angle.y, 0, 0));

    }


    // Like rotate(), but adds to the current angles instead of setting them.
    public void turn(double pitch, double yaw) {

        // In angle, x is yaw and y is pitch, matching rotate(). Pitch is not clamped.
        angle.add(new Vector3DDouble(yaw, pitch, 0));
        cameraYawPivot.turn(new Vector3D(0, (float) yaw, 0));

        cameraPitchPivot.turn(new Vector3D((float) pitch, 0, 0));

    }

    /**
     * Returns the internal array, not a copy.
     */
    public double[] getModelMatrix() {

        return finalInverseRotation;
    }

    public Entity getLocationPivot() {
        return locationPivot;
    }

    private AnimatedVector3D animPosition;          // Animates the location pivot to a new position.

    /**
     * Resets the FOV to 50 degrees before moving. A new call replaces any move in progress and
     * starts from the pivot's current global position.
     */
    public void animateToPosition(Vector3D newPosition) {
        setFieldOfView(50f);
        updateZoomFromFOV();
        animPosition = new AnimatedVector3D(locationPivot.getGlobalPosition().copy(), newPosition, TRANSITION_TO_PLANET_COUNT, AnimationKey.AnimationType.PLAY_ONCE, AnimatedValue.InterpolateType.DECELERATE);
        animPosition.play();
    }

    private void updateZoomFromFOV() {
        // "zoom" refers to the representation of the FOV that is actually used; see
        // setZoomAndClippingPlanes().
        zoom = (float)Math.tan(Math.toRadians(getFieldOfView()) / 2);
    }

    /**
     * True from animateToPosition until the update that finishes the move.
     */
    public boolean positionIsAnimating()
    {
        if (animPosition!=null)
        {
            return true;
        }

        return false;
    }

    /**
     * Returns true only on the update in which the move finishes.
     */
    public boolean update(Planets planets, Calendar mapHumanTime) {
        boolean result = false;

        /////// PERSPECTIVE (SC-CAMERA STUFF)
        //// Zoom, clipping planes etc update happens first;
        setZoomAndClippingPlanes();

        // Location transition update happens second, because it reacts to zoom, and the zoom has already
        // been set.
        if (animPosition != null) {
            result = animPosition.update();
            locationPivot.setPosition(animPosition.getVector3D());

            if (result==true)
            {
                animPosition=null;
            }
        }

        return result;
    }

    /**
     * Converts zoom to FOV, clamps it unless zoomed into a planet, then derives the near plane and
     * frustum. The 0.1 added to FOV_MAX keeps near above zero at 90 degrees. Near is about 0.1 at
     * FOV_MIN, about 0.0445 at 50 degrees (frustumSize about 0.0207) and about 0.00011 at 90.
     */
    public void setZoomAndClippingPlanes() {
        // Take the tangent (zoom) and convert to the opening angle of the field of view (fovy), in degrees
        setFieldOfView((float) Math.toDegrees(2 * Math.atan(zoom)));

        if (!zoomedIntoPlanet) {
            if (getFieldOfView() < FOV_MIN) {
                setFieldOfView(FOV_MIN);

                // The user can overpitch the view, and needs limiting to no more than 90 degrees.
            } else if (getFieldOfView() > FOV_MAX) {
                setFieldOfView(FOV_MAX);
            }
        }

        // Limiting magnitude is based on FOV, not zoom, so it needs updating after the FOV is set.
        limitingMagnitude = determineLimitingMagnitude(getFieldOfView());

        // FOV must be updated, after it's been set (in the process above) and before the zoom is
        // updated again for the next step.
        updateZoomFromFOV();

        // Now the FOV's been sorted, set the clipping planes.
        setzNear(0.1f * (1 - (getFieldOfView() / (FOV_MAX + 0.1f))));
        setzFar(4000.0f);

        // Now set the frustum size, taking into account clippingNear, which is modified during zoom.
        // "Zoom" refers to the representation of the FOV that is actually used for all the lines and
        // calculations; FOV is just for the user's interface.
        frustumSize = getzNear() * zoom;
    }

    public void setZoomedIntoPlanet(boolean zoomedIntoPlanet) {
        this.zoomedIntoPlanet = zoomedIntoPlanet;

    }

    /**
     * The limits are static, so they apply to every camera.
     */
    public void setCameraToOrbitAtRange(float range, float rangeMin, float rangeMax) {
        setPosition(new Vector3D(0, 0, range));
        trackingRangeMin = rangeMin;
        trackingRangeMax = rangeMax;
    }

    public boolean isZooming() {
        return isZooming;
    }

    public float getFrustumSize() {
        return frustumSize;
    }

    /**
     * finalRotation holds yaw * pitch after updateFromScroll, but the horizon-offset rotation
     * after addHorizonAngle.
     */
    public void getPreInverseMatrix(double[] theMatrix) {
        MatrixDouble.copy(finalRotation, theMatrix);
    }
}
