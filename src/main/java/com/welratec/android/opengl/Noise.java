/*
 * Produces smooth random noise by keeping a window of four random values in [-1, 1) and shifting
 * in one new value for each full period of frequency time units that passes. getValueAt
 * accumulates elapsed time, shifts the window, then cubically interpolates across it using the
 * fraction of the current period.
 */
package com.welratec.android.opengl;

public class Noise
{
   // Constants
   /**
    * The number of values used to interpolate the noise.
    */
   static int NOISE_VALUES_COUNT = 4;

   // Members
   float[] values = new float[NOISE_VALUES_COUNT];

   int octaves;
   float amplitude;
   double frequency;

   // Contructors/destructors
   public Noise(float amplitude, double frequency, int octaves)
   {
      this.octaves = octaves;

      this.amplitude = amplitude;
      this.frequency = frequency;

      for (int i = 0; i < NOISE_VALUES_COUNT; i++)
      {
         values[i] = (float) (Math.random() * 2 - 1);
      }
      deltaAccumulator = 0;
   }

   // Methods
   public void addNewValue()
   {
      for (int i = 1; i < NOISE_VALUES_COUNT; i++)
      {
         values[i - 1] = values[i];
      }
      values[NOISE_VALUES_COUNT - 1] = (float) (Math.random() * 2 - 1);
   }

   double deltaAccumulator;

   public float getValueAt(double deltaTime)
   {
      deltaAccumulator += deltaTime;

      // mu is the time already spent in the current period. For example, with frequency 0.5 and
      // accumulated time 1.2, mu is 0.2 and two periods have passed, so two values are shifted in.
      float mu = (float) (deltaAccumulator % frequency);
      int missingValueCount = (int) ((deltaAccumulator - mu) / frequency);
      if (missingValueCount > 0)
      {
         if (missingValueCount < 0)
            missingValueCount = 0;
         else if (missingValueCount > NOISE_VALUES_COUNT)
            missingValueCount = NOISE_VALUES_COUNT;
         for (int i = 0; i < missingValueCount; i++)
         {
            addNewValue();
         }
      }
      deltaAccumulator = mu;

      // The interpolation position is mu divided by frequency, which lies in [0, 1).
      float value = Extensions.cubicInterpolate2D((float) (deltaAccumulator / frequency), values) * amplitude;
      return value;
   }
}
