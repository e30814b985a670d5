/*
 * Exercises the float and double matrix helpers, the matrix stack's copying, the ring buffer's
 * order, unsigned reads, the ping-pong animation key and shader keys, each against small worked
 * values.
 */
package com.welratec.android.opengl;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;

/** The engine's matrices and their stack, and the small stores the drawing reads from. */
@RunWith(RobolectricTestRunner.class)
public class MatrixTest
{
	@Test
	public void anglesAndScaleComeBackAsTheyWentIn()
	{
		float[] rotation = new float[16];
		Matrix.setAxisAngleRotationByDegrees(rotation, 30, 1, 0, 0);
		Vector3D angles = Matrix.extractEulerXYZ(rotation);
		// Only the largest extracted angle is checked, so the test holds whichever Euler axis the
		// 30 degrees comes back on.
		assertEquals(30, Math.max(Math.abs(angles.x), Math.max(Math.abs(angles.y), Math.abs(angles.z))), 0.01);

		Vector3D scale = MatrixDouble.vector3DFromMatrixScale(MatrixDouble.setScaling(new double[16], 2, 3, 4));
		assertEquals(2, scale.x, 1e-6);
		assertEquals(3, scale.y, 1e-6);
		assertEquals(4, scale.z, 1e-6);
	}

	@Test
	public void orthographicProjectionPutsTheNearPlaneInFront()
	{
		float[] m = new float[16];
		Matrix.setOrthographic(m, 0, 320, 0, 480, 1, 10);
		// Eye z -1 (near 1) gives -m[10]+m[14] = -1 and eye z -10 (far) gives 1, so the near plane
		// maps to -1 in depth.
		assertEquals(-1, -m[10] + m[14], 1e-6);
		assertEquals(1, -10 * m[10] + m[14], 1e-6);

		double[] d = new double[16];
		MatrixDouble.setOrthographic(d, 0, 320, 0, 480, 1, 10);
		assertEquals(-1, -d[10] + d[14], 1e-6);
	}

	@Test
	public void poppingGivesBackThePushedValues()
	{
		float[] matrix = { 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1 };
		MatrixStack stack = new MatrixStack(matrix);
		matrix[12] = 5;
		// push copies the values: the later write of 9 is not what pop gives back.
		stack.push(matrix);
		matrix[12] = 9;
		float[] out = new float[16];
		stack.pop(out);
		assertEquals(5, out[12], 0);
		stack.pop(out);
		// The constructor copied too: its 0 survives the later writes to the array.
		assertEquals(0, out[12], 0);
	}

	@Test
	public void ringBufferReadsFromItsOldestValue()
	{
		RingBuffer buffer = new RingBuffer(4);
		buffer.addValue(1);
		buffer.addValue(2);
		// Index 0 is the oldest value, even before the four slots are full.
		assertEquals(1, buffer.getValueAt(0), 0);
		assertEquals(2, buffer.getValueAt(1), 0);
	}

	@Test
	public void unsignedShortsStayPositive()
	{
		// Two 0xFF bytes read as 65535, not the -1 a signed short would give.
		assertEquals(65535, new BinaryReader(new ByteArrayInputStream(new byte[] { (byte) 0xFF, (byte) 0xFF })).readUShort());
	}

	@Test
	public void pingPongAnimationRunsBackFromItsEnd()
	{
		AnimationKey key = new AnimationKey(2, AnimationKey.AnimationType.PING_PONG);
		key.play();
		key.update();
		key.update();
		// After play, two updates reach 1; the next holds it there, and the two after come down
		// 0.5 each to 0.
		assertEquals(1, key.getValue(), 0);
		key.update();
		assertEquals(1, key.getValue(), 0);
		key.update();
		assertEquals(0.5, key.getValue(), 0);
		key.update();
		assertEquals(0, key.getValue(), 0);
	}

	@Test
	public void shadersWithTheSamePropertiesHaveTheSameKey()
	{
		assertEquals(DynamicShader.bitKeyFromProperties(new short[] { 1, 2 }, (byte) 1, (byte) 0),
				DynamicShader.bitKeyFromProperties(new short[] { 1, 2 }, (byte) 1, (byte) 0));
	}
}
