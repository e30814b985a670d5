package com.welratec.android.opengl;

import android.util.Log;

public class RingBuffer
{
	private int		bufferSize, index = 0;
	private double[]	buffer;

	public boolean	isEmpty, isFull;

	public RingBuffer(int bufferSize)
	{
		this.bufferSize = bufferSize;
		buffer = new double[bufferSize];
		isEmpty = true;
		isFull = false;
	}

	public void addValue(double value)
	{
		isEmpty = false;

		buffer[index] = value;

		index++;

		if (index > bufferSize - 1)
		{
			isFull = true;
			index = 0;
		}
	}

	/**
	 * Index is logical: once full, 0 is the oldest value; before that, 0 is the first value added.
	 * An empty buffer only logs and still returns stored data.
	 */
	public double getValueAt(int index)
	{
		if (isEmpty)
		{
			Log.v("Android OpenGL", "Error: Trying to retrieve data from an empty ring buffer");
		}

		// The oldest value is at the write position once the buffer has filled
		int loopedIndex = index + (isFull ? this.index : 0);

		if (loopedIndex > bufferSize - 1)
		{
			loopedIndex -= bufferSize;
		}

		return buffer[loopedIndex];
	}

	// Counts how many elements are in the buffer
	public int count()
	{
		return (isFull ? bufferSize : index);
	}

	// Returns a string containing the entire buffer contents
	public String description()
	{
		String description = "<Ringbuffer:", next = " %.2f";

		// This always prints bufferSize entries, including slots not yet written.
		for (int i = 0; i < bufferSize; i++)
		{
			description += String.format(next, getValueAt(i));
		}

		description += ">";

		return description;
	}

	// Sets the buffer back to its initial state
	public void clear()
	{
		// Old values stay in the array until later adds overwrite them.
		index = 0;
		isFull = false;
	}
}
