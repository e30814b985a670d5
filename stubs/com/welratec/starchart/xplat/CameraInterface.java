// Stand-in for the native core, which is not part of these sources: the camera. It looks out from
// the centre of the Earth (or, in 3D explore, from beside the anchored object) through the app's
// SCCamera: yaw and pitch from drags, roll from twists, field of view from pinches and zooms. It can
// follow a locked-on object, and it turns the sky for the time and the observer's place.
package com.welratec.starchart.xplat;

import com.welratec.android.opengl.Bliss;
import com.welratec.android.opengl.CGRect;
import com.welratec.android.opengl.Graphics;
import com.welratec.android.opengl.MatrixDouble;
import com.welratec.android.opengl.Vector2D;
import com.welratec.android.opengl.Vector3DDouble;
import com.welratec.starchart.Coordinates;
import com.welratec.starchart.SCCamera;
import com.welratec.starchart.SelectableObject;
import com.welratec.starchart.xplat.input.IPlatformUIManager;

import javax.microedition.khronos.opengles.GL10;

public class CameraInterface
{
	private static SCCamera spxCamera;
	private static CGRect spxViewport = new CGRect(0, 0, 1, 1);
	private static float sfRoll;
	private static long slLockedHash;
	private static long slAnchoredHash;
	private static Vector3DDouble spxPosition = new Vector3DDouble(0, 0, 0);

	private static double[] sadStatic = new double[16];
	private static double[] sadDynamic = new double[16];

	private static SCCamera Camera()
	{
		IPlatformUIManager xUI = StarChartXPlat.GetPlatformUIManager();
		if (xUI != null)
		{
			spxViewport.size.width = xUI.GetScreenWidth();
			spxViewport.size.height = xUI.GetScreenHeight();
		}
		if (spxCamera == null)
		{
			spxCamera = new SCCamera(spxViewport);
			spxCamera.setZoomAndClippingPlanes();
		}
		return spxCamera;
	}

	//
	// Gestures (InputInterface)
	//

	/**
	 * Turns the view so that the sky follows a drag of dx, dy pixels (y up): the point at the view's
	 * centre moves as far as the finger did. In AR mode the phone turns the view instead.
	 */
	public static synchronized void Turn(float fDX, float fDY)
	{
		if (StarChartXPlat.GetPhoneRotation() != null)
		{
			return;
		}
		SCCamera xCamera = Camera();
		// Where the finger moved to, as tangents from the view's centre (zoom: the tangent at the top edge)
		double dTanPerPixel = 2.0 * xCamera.getZoom() / spxViewport.size.height;
		double dU = fDX * dTanPerPixel, dV = fDY * dTanPerPixel;
		// The altitude and heading, from the view's, of that point: the view turns by them
		double dPitch = Math.asin(-sadStatic[6]);
		double dAltitude = Math.asin((dV * Math.cos(dPitch) + Math.sin(dPitch)) / Math.sqrt(dU * dU + dV * dV + 1.0));
		double dHeading = Math.atan2(dU, Math.cos(dPitch) - dV * Math.sin(dPitch));
		float fScale = 1.0f / (0.8f * xCamera.getZoom());
		xCamera.updateFromScroll(new Vector2D((float) Math.toDegrees(dHeading) * fScale, (float) -Math.toDegrees(dAltitude - dPitch) * fScale), sfRoll);
		slLockedHash = 0;
	}

	/** Multiplies the field of view's tangent by fFactor. */
	public static synchronized void Zoom(float fFactor)
	{
		Camera().modifyZoom(fFactor, false, false);
	}

	public static synchronized void Roll(float fDegrees)
	{
		sfRoll += fDegrees;
	}

	//
	// Calls of the app
	//

	public static synchronized void ZoomOnObject(long lHash, boolean bFlyThere)
	{
		LockOnObject(lHash, bFlyThere);
		SelectableObject xObject = SelectableObject.GetObjectFromHash(lHash);
		if (xObject != null)
		{
			Camera().zoomToExtents(xObject.GetFOVSize());
		}
	}

	public static synchronized void LockOnObject(long lHash, boolean bFlyThere)
	{
		slLockedHash = lHash;
	}

	public static synchronized void BreakLock()
	{
		slLockedHash = 0;
	}

	/** Whether an automatic zoom on the object would zoom in (else it zooms back out). */
	public static synchronized boolean WillAutoZoomIn(long lHash)
	{
		SelectableObject xObject = SelectableObject.GetObjectFromHash(lHash);
		return xObject != null && Camera().getFieldOfView() > xObject.GetFOVSize() * 1.5f;
	}

	//
	// The core's own calls (commands)
	//

	/** Zooms on the object when that zooms in, else back out to the default view. */
	public static synchronized void ZoomAuto(long lHash)
	{
		if (WillAutoZoomIn(lHash))
		{
			ZoomOnObject(lHash, true);
		}
		else
		{
			Camera().zoomToExtents(SCCamera.FOV_DEFAULT);
		}
	}

	public static synchronized void ZoomBy(float fFactor)
	{
		SCCamera xCamera = Camera();
		xCamera.zoomToExtents(Math.min(SCCamera.FOV_MAX, xCamera.getFieldOfView() * fFactor));
	}

	public static synchronized void Anchor(long lHash)
	{
		slAnchoredHash = lHash;
	}

	public static synchronized long GetAnchoredHash()
	{
		return slAnchoredHash;
	}

	static synchronized double[] GetPosition()
	{
		return new double[] { spxPosition.x, spxPosition.y, spxPosition.z };
	}

	/** The direction the camera looks in the sky frame: the view looks down -z. */
	static synchronized float[] GetForward()
	{
		return new float[] { (float) -sadDynamic[2], (float) -sadDynamic[6], (float) -sadDynamic[10] };
	}

	static synchronized float GetPixelsPerDegree()
	{
		return spxViewport.size.height / Camera().getFieldOfView();
	}

	static synchronized void Update()
	{
		SCCamera xCamera = Camera();
		xCamera.modifyZoom(1.0f, false, false);
		xCamera.setZoomAndClippingPlanes();

		SelectableObject xAnchored = SelectableObject.GetObjectFromHash(slAnchoredHash);
		spxPosition = new Vector3DDouble(0, 0, 0);
		if (xAnchored != null)
		{
			// Stand back from the anchored object, on the Sun's side of it, three diameters away
			Vector3DDouble xObject = xAnchored.getDoublePrecisionPosition().copy();
			double[] adSun = PlanetInterface.GetPosition(PlanetInterface.GetHash(0));
			Vector3DDouble xBack = new Vector3DDouble(adSun[0], adSun[1], adSun[2]);
			xBack.subtract(xObject);
			xBack.normalize();
			double dDiameterKm = Math.max(PlanetInterface.GetEqDiameter(slAnchoredHash), 1.0f);
			xBack.multiplyScalar(3.0 * dDiameterKm / PlanetInterface.AU_KM * WorldScaleInterface.GetWorldScale());
			xObject.add(xBack);
			spxPosition = xObject;
		}

		UpdateMatrices();

		SelectableObject xLocked = SelectableObject.GetObjectFromHash(slLockedHash);
		if (xLocked != null)
		{
			// Point the camera at the object: its direction in the horizon frame gives yaw and pitch
			Vector3DDouble xDirection = xLocked.getDoublePrecisionPosition().copy();
			xDirection.subtract(spxPosition);
			double[] adEarth = xCamera.getEarthMatrix();
			double[] adInverse = new double[16];
			MatrixDouble.invertM(adInverse, 0, adEarth, 0);
			double dX = adInverse[0] * xDirection.x + adInverse[4] * xDirection.y + adInverse[8] * xDirection.z;
			double dY = adInverse[1] * xDirection.x + adInverse[5] * xDirection.y + adInverse[9] * xDirection.z;
			double dZ = adInverse[2] * xDirection.x + adInverse[6] * xDirection.y + adInverse[10] * xDirection.z;
			double dLength = Math.sqrt(dX * dX + dY * dY + dZ * dZ);
			if (dLength > 0)
			{
				xCamera.rotate((float) -Math.toDegrees(Math.asin(dY / dLength)), (float) Math.toDegrees(Math.atan2(-dX, -dZ)));
				UpdateMatrices();
			}
		}
	}

	/**
	 * The view without the Earth's turn (horizon frame) and with it (sky frame). The sky frame has
	 * y to the celestial pole; the horizon frame y to the zenith, north at -z and east at -x.
	 * Gives the phone's turn they were made from in AR mode, else null.
	 */
	private static float[] UpdateMatrices()
	{
		SCCamera xCamera = Camera();
		double dSiderealTime = Coordinates.localSiderealTime(StarChartXPlat.GetJulianDate(), StarChartXPlat.GetLongitude());
		xCamera.setHorizonAngle(dSiderealTime + 90.0, StarChartXPlat.GetLatitude() - 90.0);

		float[] afPhone = StarChartXPlat.GetPhoneRotation();
		if (afPhone == null)
		{
			MatrixDouble.copy(xCamera.updateFromScroll(new Vector2D(0, 0), sfRoll), sadStatic);
			MatrixDouble.copy(xCamera.addHorizonAngle(), sadDynamic);
			return null;
		}

		// The phone's turn, from the device (the eye) to east, up, north, then to the horizon frame
		// (west, up, south): rows 0 and 2 change sign
		double[] adCamera = new double[16];
		for (int i = 0; i < 16; i++)
		{
			adCamera[i] = (i % 2 == 0) ? -afPhone[i] : afPhone[i];
		}
		MatrixDouble.invertM(sadStatic, 0, adCamera, 0);
		double[] adFinal = new double[16];
		MatrixDouble.multiplyMM(adFinal, 0, xCamera.getEarthMatrix(), 0, adCamera, 0);
		MatrixDouble.invertM(sadDynamic, 0, adFinal, 0);
		return afPhone;
	}

	static synchronized void FillCameraVars(JNICamera pxCamera)
	{
		SCCamera xCamera = Camera();
		float[] afPhone = UpdateMatrices();
		MatrixDouble.copy(sadStatic, pxCamera.madWorldStaticMatrix);
		MatrixDouble.copy(sadDynamic, pxCamera.madWorldDynamicMatrix);

		xCamera.setFrustum(spxViewport);
		Graphics.getMatrix(GL10.GL_PROJECTION, pxCamera.madWorldProjectionMatrix);
		Bliss.glMatrixMode(GL10.GL_MODELVIEW);

		pxCamera.mxCameraGlobalPosition[0] = spxPosition.x;
		pxCamera.mxCameraGlobalPosition[1] = spxPosition.y;
		pxCamera.mxCameraGlobalPosition[2] = spxPosition.z;
		System.arraycopy(GetForward(), 0, pxCamera.mxCameraForward, 0, 3);

		pxCamera.mfFOV = xCamera.getFieldOfView();
		pxCamera.mfZoom = xCamera.getZoom();
		// In AR mode, the phone's roll about its view axis (from where the up of the horizon is on
		// the screen, counter-clockwise positive); else the twist
		pxCamera.mfARRoll = afPhone != null ? (float) Math.toDegrees(Math.atan2(afPhone[1], afPhone[5])) : sfRoll;
	}
}
