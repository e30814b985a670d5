package com.welratec.android.opengl;

/**
 * Holds a rotation as vector part x, y, z and scalar part w. Each instance keeps scratch vectors
 * and a matrix array that multiply and toMatrix reuse, so those calls allocate nothing.
 */
public class Quaternion3D
{
	private static final float QUATERNION_TRACE_ZERO_TOLERANCE = 0.1f;

	/**
	 * Row and column indices into a 4x4 array addressed as a + b * 4, so the diagonal sits at 0, 5
	 * and 10.
	 */
	private static final int A = 0, E = 1, I = 2;

	private static Quaternion3D qx = new Quaternion3D(0, 0, 0, 0),
								qz = new Quaternion3D(0, 0, 0, 0);

	private static Vector3D vx = new Vector3D(1, 0, 0), vy = new Vector3D(0, 1, 0), vz = new Vector3D(0, 0, 1);

	/**
	 * toMatrix refills and returns this same array on every call, so a caller holding an earlier
	 * result sees it change.
	 */
	private double[] matrix = new double[16];
	private Vector3D workingVector = new Vector3D(), workingVector2 = new Vector3D();
	Vector3D cp = new Vector3D(0, 0, 0);
	
	float x, y, z, w;

	// Create a quaternion with predetermined values for all 4 floats
	public Quaternion3D(float x, float y, float z, float w)
	{
		this.x = x;
		this.y = y;
		this.z = z;
		this.w = w;
	}
	
	/**
	 * Interpolates from a to b. Delta outside 0..1 throws; 0 yields a, 1 yields b (normalized).
	 */
	public Quaternion3D(Quaternion3D a, Quaternion3D b, float delta, boolean nLerp)
	{
		if (delta > 1.0f || delta < 0.0f)
		{
			throw new IllegalArgumentException();
		}

		if (nLerp)
		{
			float deltaInverse = 1 - delta;

			x = (a.x * deltaInverse) + (b.x * delta);
			y = (a.y * deltaInverse) + (b.y * delta);
			z = (a.z * deltaInverse) + (b.z * delta);
			w = (a.w * deltaInverse) + (b.w * delta);
		} else
		{
			// The 4D dot product is the cosine of the angle between the two quaternions.
			float fCos = a.x * b.x + a.y * b.y + a.z * b.z + a.w * b.w;
			float scalePeriod;
			float flipPeriod;
			// When |fCos| is within 0.01 of 1 the angle is tiny and sin(fAngle) is near zero, so
			// plain linear weights are used instead of dividing by it.
			if (1 - Math.abs(fCos) > 0.01f)
			{
				// Standard case (slerp)
				float fSin, fAngle;

				// Using |fCos| takes the shorter arc; negating a's weight for a negative cosine
				// swaps in -a, which is the same rotation.
				fAngle = (float) Math.acos(Math.abs(fCos));
				fSin = 1.0f / (float) Math.sin(fAngle);
				float fT = (1 - delta);
				// Example: fAngle = pi/2 and delta = 0.5 give both weights sin(pi/4) / 1, about
				// 0.707.
				scalePeriod = (float) Math.sin(fT * fAngle) * fSin;
				flipPeriod = (float) Math.sin(delta * fAngle) * fSin;

				if (fCos < 0.0f)
				{
					scalePeriod = -scalePeriod;
				}
			} else
			{
				scalePeriod = 1 - delta;
				flipPeriod = delta;
			}

			x = (a.x * scalePeriod) + (b.x * flipPeriod);
			y = (a.y * scalePeriod) + (b.y * flipPeriod);
			z = (a.z * scalePeriod) + (b.z * flipPeriod);
			w = (a.w * scalePeriod) + (b.w * flipPeriod);
		}

		// Ensure that a normalised quaternion is always created regardless
		normalize();
	}

	/**
	 * Angle is in radians. The passed vector is normalized in place, so the caller's vector
	 * changes.
	 */
	public Quaternion3D(Vector3D vector, float angle)
	{
		float fThetaOverTwo = angle * 0.5f;

		vector.normalize();
		float fSinThetaOverTwo = (float) Math.sin(fThetaOverTwo);
		x = (vector.x * fSinThetaOverTwo);
		y = (vector.y * fSinThetaOverTwo);
		z = (vector.z * fSinThetaOverTwo);
		w = (float) Math.cos(fThetaOverTwo);
	}

	/**
	 * Shortest rotation taking unitvec1 to unitvec2. With w = |a||b| + dot and xyz = cross,
	 * normalizing yields the half angle; perpendicular unit vectors give w = 1 and |cross| = 1, so
	 * w ends at 0.707, a 90 degree turn.
	 */
	public Quaternion3D(Vector3D unitvec1, Vector3D unitvec2)
	{
		float d = Vector3D.dotProduct(unitvec1, unitvec2);
		Vector3D c = Vector3D.crossProduct(unitvec1, unitvec2);

		double length1 = unitvec1.length();
		double length2 = unitvec2.length();

		float s = (float) Math.sqrt(length1 * length1 * length2 * length2) + d;

		// Near zero when the vectors point in opposite directions (or are zero length)
		if (s < 1e-4)
		{
			// For a 180 degree turn w is 0 and only an axis is needed; it is built from unitvec1's
			// components.
			x = -unitvec1.z;
			y = unitvec1.y;
			z = +unitvec1.x;
			w = 0;
		} else
		{
			x = c.x;
			y = c.y;
			z = c.z;
			w = s;
		}

		// Ensure that a normalised quaternion is always created regardless
		normalize();
	}

	// Create a quaternion using an OpenGL style matrix
	public Quaternion3D(double[] matrix)
	{
		// T is the trace of the upper 3x3. When it is positive, w is the largest component and
		// sqrt(T + 1) stays well away from zero.
		float T = (float) (matrix[A + A * 4] + matrix[E + E * 4] + matrix[I + I * 4]);

		if (T > 0)
		{
			// Example: the identity matrix gives T = 3, S = 2, w = 1 and x = y = z = 0.
			float S = (float) Math.sqrt(T + 1.0f);

			w = 0.5f * S;

			S = 0.5f / S;

			x = (float) ((matrix[E + I * 4] - matrix[I + E * 4]) * S);
			y = (float) ((matrix[I + A * 4] - matrix[A + I * 4]) * S);
			z = (float) ((matrix[A + E * 4] - matrix[E + A * 4]) * S);
		} else
		{
			// Otherwise the reconstruction starts from the largest diagonal entry to keep the
			// square root argument large.
			int biggest;

			if (matrix[A + A * 4] > matrix[E + E * 4])
			{
				if (matrix[I + I * 4] > matrix[A + A * 4])
				{
					biggest = I;
				} else
				{
					biggest = A;
				}
			} else
			{
				if (matrix[I + I * 4] > matrix[A + A * 4])
				{
					biggest = I;
				} else
				{
					biggest = E;
				}
			}

			// Start from the chosen diagonal element, falling back to the others when it is too close to zero
			switch (biggest)
			{
				case A:
				{
					float S = (float) Math.sqrt(matrix[A + A * 4] - (matrix[E + E * 4] + matrix[I + I * 4]) + 1.0);

					// At or below 0.1 the following division by S would blow up rounding error, so
					// the next diagonal entry is tried. If all three fail, the fields keep their
					// default 0.
					if (S > QUATERNION_TRACE_ZERO_TOLERANCE)
					{
						x = 0.5f * S;

						S = 0.5f / S;

						w = (float) ((matrix[E + I * 4] - matrix[I + E * 4]) * S);
						y = (float) ((matrix[E + A * 4] + matrix[A + E * 4]) * S);
						z = (float) ((matrix[I + A * 4] + matrix[A + I * 4]) * S);
					} else
					{
						S = (float) Math.sqrt(matrix[I + I * 4] - (matrix[A + A * 4] + matrix[E + E * 4]) + 1.0);

						if (S > QUATERNION_TRACE_ZERO_TOLERANCE)
						{
							z = 0.5f * S;

							S = 0.5f / S;

							w = (float) ((matrix[A + E * 4] - matrix[E + A * 4]) * S);
							x = (float) ((matrix[A + I * 4] + matrix[I + A * 4]) * S);
							y = (float) ((matrix[E + I * 4] + matrix[I + E * 4]) * S);
						} else
						{
							S = (float) Math.sqrt(matrix[E + E * 4] - (matrix[I + I * 4] + matrix[A + A * 4]) + 1.0);

							if (S > QUATERNION_TRACE_ZERO_TOLERANCE)
							{
								y = 0.5f * S;

								S = 0.5f / S;

								w = (float) ((matrix[I + A * 4] - matrix[A + I * 4]) * S);
								z = (float) ((matrix[I + E * 4] + matrix[E + I * 4]) * S);
								x = (float) ((matrix[A + E * 4] + matrix[E + A * 4]) * S);
							}
						}
					}
				}
					break;

				case E:
				{
					float S = (float) Math.sqrt(matrix[E + E * 4] - (matrix[I + I * 4] + matrix[A + A * 4]) + 1.0);

					if (S > QUATERNION_TRACE_ZERO_TOLERANCE)
					{
						y = 0.5f * S;

						S = 0.5f / S;

						w = (float) ((matrix[I + A * 4] - matrix[A + I * 4]) * S);
						z = (float) ((matrix[I + E * 4] + matrix[E + I * 4]) * S);
						x = (float) ((matrix[A + E * 4] + matrix[E + A * 4]) * S);
					} else
					{
						S = (float) Math.sqrt(matrix[I + I * 4] - (matrix[A + A * 4] + matrix[E + E * 4]) + 1.0);

						if (S > QUATERNION_TRACE_ZERO_TOLERANCE)
						{
							z = 0.5f * S;

							S = 0.5f / S;

							w = (float) ((matrix[A + E * 4] - matrix[E + A * 4]) * S);
							x = (float) ((matrix[A + I * 4] + matrix[I + A * 4]) * S);
							y = (float) ((matrix[E + I * 4] + matrix[I + E * 4]) * S);
						} else
						{
							S = (float) Math.sqrt(matrix[A + A * 4] - (matrix[E + E * 4] + matrix[I + I * 4]) + 1.0);

							if (S > QUATERNION_TRACE_ZERO_TOLERANCE)
							{
								x = 0.5f * S;

								S = 0.5f / S;

								w = (float) ((matrix[E + I * 4] - matrix[I + E * 4]) * S);
								y = (float) ((matrix[E + A * 4] + matrix[A + E * 4]) * S);
								z = (float) ((matrix[I + A * 4] + matrix[A + I * 4]) * S);
							}
						}
					}
				}
					break;

				case I:
				{
					float S = (float) Math.sqrt(matrix[I + I * 4] - (matrix[A + A * 4] + matrix[E + E * 4]) + 1.0);

					if (S > QUATERNION_TRACE_ZERO_TOLERANCE)
					{
						z = 0.5f * S;

						S = 0.5f / S;

						w = (float) ((matrix[A + E * 4] - matrix[E + A * 4]) * S);
						x = (float) ((matrix[A + I * 4] + matrix[I + A * 4]) * S);
						y = (float) ((matrix[E + I * 4] + matrix[I + E * 4]) * S);
					} else
					{
						S = (float) Math.sqrt(matrix[A + A * 4] - (matrix[E + E * 4] + matrix[I + I * 4]) + 1.0);

						if (S > QUATERNION_TRACE_ZERO_TOLERANCE)
						{
							x = 0.5f * S;

							S = 0.5f / S;

							w = (float) ((matrix[E + I * 4] - matrix[I + E * 4]) * S);
							y = (float) ((matrix[E + A * 4] + matrix[A + E * 4]) * S);
							z = (float) ((matrix[I + A * 4] + matrix[A + I * 4]) * S);
						} else
						{
							S = (float) Math.sqrt(matrix[E + E * 4] - (matrix[I + I * 4] + matrix[A + A * 4]) + 1.0);

							if (S > QUATERNION_TRACE_ZERO_TOLERANCE)
							{
								y = 0.5f * S;

								S = 0.5f / S;

								w = (float) ((matrix[I + A * 4] - matrix[A + I * 4]) * S);
								z = (float) ((matrix[I + E * 4] + matrix[E + I * 4]) * S);
								x = (float) ((matrix[A + E * 4] + matrix[E + A * 4]) * S);
							}
						}
					}
				}
					break;

				default:
					break;
			}
		}
	}

	// Create a copy of an existing quaternion
	public Quaternion3D(Quaternion3D quat)
	{
		this(quat.x, quat.y, quat.z, quat.w);
	}

	// Create a quaternion using an OpenGL style matrix
	public Quaternion3D(float[] matrix)
	{
		this(Matrix.toDoubleMatrix(matrix));
	}

	/*
	 * Creates a quaternion using Euler angles. Angles can be passed in either degrees or radians, the default is radians
	 * Order is Pitch (Y) Yaw (X) Roll (Z)
	 */
	public Quaternion3D(float x, float y, float z)
	{
		this(x, y, z, true);
	}

	/*
	 * Creates a quaternion using Euler angles. Angles can be passed in either degrees or radians, the default is radians
	 * Order is Pitch (Y) Yaw (X) Roll (Z)
	 */
	public Quaternion3D(float x, float y, float z, boolean inRadians)
	{
		// Result is qy * qx * qz. This overwrites the static qx and qz, which set(...) also uses.
		this(new Vector3D(0, 1, 0), inRadians ? y : (float) Math.toRadians(y));

		qx = new Quaternion3D(vx, inRadians ? x : (float) Math.toRadians(x));
		qz = new Quaternion3D(vz, inRadians ? z : (float) Math.toRadians(z));

		multiply(qx);
		multiply(qz);
	}

	// Change the values in an existing quaternion to a predetermined value
	public void set(float inX, float inY, float inZ, float inW)
	{
		x = inX;
		y = inY;
		z = inZ;
		w = inW;
	}

	/*
	 * Changes the values of the quaternion using Euler angles. Angles can be passed in either degrees or radians. Order is Pitch (Y) Yaw (X) Roll (Z)
	 */
	public void set(float x, float y, float z, boolean inRadians)
	{
		// Rotation around y-axis
		float fY = (inRadians ? y : (float) Math.toRadians(y)) * 0.5f;

		vy.normalize();
		float fSinY = (float) Math.sin(fY);
		this.x = (vy.x * fSinY);
		this.y = (vy.y * fSinY);
		this.z = (vy.z * fSinY);
		w = (float) Math.cos(fY);

		// Rotation around x-axis
		float fX = (inRadians ? x : (float) Math.toRadians(x)) * 0.5f;

		vx.normalize();
		float fSinX = (float) Math.sin(fX);
		qx.x = (vx.x * fSinX);
		qx.y = (vx.y * fSinX);
		qx.z = (vx.z * fSinX);
		qx.w = (float) Math.cos(fX);

		// Rotation around z-axis
		float fZ = (inRadians ? z : (float) Math.toRadians(z)) * 0.5f;

		vy.normalize();
		float fSinZ = (float) Math.sin(fZ);
		qz.x = (vz.x * fSinZ);
		qz.y = (vz.y * fSinZ);
		qz.z = (vz.z * fSinZ);
		qz.w = (float) Math.cos(fZ);

		// Same product order as the Euler constructor: Y, then X, then Z.
		multiply(qx);
		multiply(qz);
	}

	// Creates a new quaternion as a copy of this quaternion
	public Quaternion3D copy()
	{
		return new Quaternion3D(x, y, z, w);
	}

	// Copies the values of this quaternion into another
	public Quaternion3D copy(Quaternion3D quat)
	{
		quat.x = x;
		quat.y = y;
		quat.z = z;
		quat.w = w;

		return quat;
	}

	// Get the quaternions axis around which it describes a transformation
	public Vector3D getAxis()
	{
		// The fields are saved and restored so that the normalization done for the calculation
		// leaves this quaternion unchanged.
		float tempX = x;
		float tempY = y;
		float tempZ = z;
		float tempW = w;

		normalize();

		// This is sin(angle / 2). For near-zero rotations the axis is undefined, so it divides by
		// 1 and returns the raw vector part.
		float fSqrLength = (float) Math.sqrt(1.0f - w * w);

		if (Math.abs(fSqrLength) < 0.0005f)
		{
			fSqrLength = 1;
		}

		Vector3D axis = new Vector3D(x / fSqrLength, y / fSqrLength, z / fSqrLength);

		x = tempX;
		y = tempY;
		z = tempZ;
		w = tempW;

		return axis;
	}

	/**
	 * Returns radians in 0..2pi. Example: w = 0.707 after normalization gives about pi/2.
	 */
	public float getAngle()
	{
		float tempX = x;
		float tempY = y;
		float tempZ = z;
		float tempW = w;

		normalize();

		float angle = 2.0f * (float) Math.acos(w);

		x = tempX;
		y = tempY;
		z = tempZ;
		w = tempW;

		return angle;
	}

	/**
	 * Works on non-normalized input by scaling with unit. Returns degrees ordered bank, heading,
	 * attitude.
	 */
	public Vector3D getEuler()
	{
		double sqw = w * w;
		double sqx = x * x;
		double sqy = y * y;
		double sqz = z * z;

		double unit = sqx + sqy + sqz + sqw;
		double test = x * y + z * w;
		
		double heading, attitude, bank;

		// Test near +-0.5 * unit means attitude is +-90 degrees. Heading and bank are then not
		// separable, so bank is fixed at 0.
		if (test > 0.499 * unit)
		{ // singularity at north pole
			heading = 2 * Math.atan2(x, w);
			attitude = Math.PI / 2;
			bank = 0;
		} else if (test < -0.499 * unit)
		{ // singularity at south pole
			heading = -2 * Math.atan2(x, w);
			attitude = -Math.PI / 2;
			bank = 0;
		} else
		{
			heading = Math.atan2(2 * y * w - 2 * x * z, sqx - sqy - sqz + sqw);
			attitude = Math.asin(2 * test / unit);
			bank = Math.atan2(2 * x * w - 2 * y * z, -sqx + sqy - sqz + sqw);
		}

		return new Vector3D((float) Math.toDegrees(bank), (float) Math.toDegrees(heading), (float) Math.toDegrees(attitude));
	}

	// Multiply this quaternion with another and keep the result internally
	public void multiply(Quaternion3D quat)
	{
		// Hamilton product this * quat: w = w1w2 - v1.v2 and v = w2 v1 + w1 v2 + v1 x v2. The
		// order of operands matters.
		workingVector.set(x, y, z);
		workingVector2.set(quat.x, quat.y, quat.z);

		// The dot and cross terms use the unscaled vectors, so they must come before the scaling
		// below.
		float dot = w * quat.w - Vector3D.dotProduct(workingVector, workingVector2);

		cp = Vector3D.crossProduct(workingVector, workingVector2, cp);

		workingVector.x *= quat.w;
		workingVector.y *= quat.w;
		workingVector.z *= quat.w;

		workingVector2.x *= w;
		workingVector2.y *= w;
		workingVector2.z *= w;

		x = workingVector.x + workingVector2.x + cp.x;
		y = workingVector.y + workingVector2.y + cp.y;
		z = workingVector.z + workingVector2.z + cp.z;
		w = dot;
	}

	// Inverts this quaternion, leaving the outcome internal
	public void invert()
	{
		// Conjugate divided by the squared norm. An all-zero quaternion gives infinite or NaN
		// components.
		float magnitude = 1 / (x * x + y * y + z * z + w * w);

		x *= -magnitude;
		y *= -magnitude;
		z *= -magnitude;
		w *= magnitude;
	}

	// Conjugates this quaternion, leaving the outcome internal
	public void conjugate()
	{
		x = -x;
		y = -y;
		z = -z;
	}

	// Normalises this quaternion, leaving the outcome internal
	public void normalize()
	{
		// A zero magnitude makes every component NaN.
		float magnitude = (float) Math.sqrt(x * x + y * y + z * z + w * w);

		x /= magnitude;
		y /= magnitude;
		z /= magnitude;
		w /= magnitude;
	}

	// Returns an OpenGL style double matrix representing the quaternion
	public double[] toMatrix()
	{
		// The rotation terms assume a unit quaternion. Translation stays 0 and [15] is 1.
		matrix[0] = 1.0 - (y * y + z * z) * 2.0;
		matrix[1] = (x * y - z * w) * 2;
		matrix[2] = (x * z + y * w) * 2;
		matrix[3] = 0;
		matrix[4] = (x * y + z * w) * 2;
		matrix[5] = 1.0 - (x * x + z * z) * 2.0;
		matrix[6] = (y * z - x * w) * 2;
		matrix[7] = 0;
		matrix[8] = (x * z - y * w) * 2;
		matrix[9] = (y * z + x * w) * 2;
		matrix[10] = 1.0 - (x * x + y * y) * 2.0;
		matrix[11] = 0;
		matrix[12] = 0;
		matrix[13] = 0;
		matrix[14] = 0;
		matrix[15] = 1;

		return matrix;
	}
}
