/*
 * Compiles a vertex and fragment source pair into a GLES20 program and keeps every shader
 * registered through createShader in one static list, so that reloadShaders can compile them all
 * again from their stored sources. A static record of the program in use lets bind skip
 * glUseProgram when that program is already current. Subclasses receive the program id through
 * getHandles right after linking, and supply setGLPointers for a Mesh.
 */
package com.welratec.android.opengl;

import android.content.Context;
import android.opengl.GLES20;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

public abstract class Shader
{
	public String		vertexShaderSource = null, fragmentShaderSource = null;

	private int			program = 0;

	/**
	 * -1 marks the program in use as unknown, so the next bind on any shader issues glUseProgram.
	 */
	private static int	currentProgram = -1;

	/**
	 * Filled only by createShader with newShader true, and created there on first use.
	 */
	private static ArrayList<Shader> shaders;

	public static void reloadShaders()
	{
		// The new context has no program in use
		currentProgram = -1;
		// Stays null until the first createShader, so a reload before then does nothing.
		if (shaders != null)
		{
			for (Shader shader : shaders)
			{
				// Passing false keeps the shader from being added again, which would also modify
				// the list while this loop iterates it.
				shader.createShader(shader.vertexShaderSource, shader.fragmentShaderSource, false);
			}
		}
	}

	public static void UnBindCurrentShader()
	{
		GLES20.glUseProgram(0);

		// Records 0 so that a later bind of any nonzero program issues glUseProgram.
		currentProgram = 0;
	}

	public Shader()
	{
	}

	public Shader(Context appContext, int vertexShaderRaw, int fragmentShaderRaw)
	{
		// Without shader support no resources are read and program stays 0.
		if (Bliss.supportsShaders())
		{
			String vShaderSource = readShaderResource(appContext, vertexShaderRaw), fShaderSource = readShaderResource(appContext, fragmentShaderRaw);

			if (vShaderSource != null && fShaderSource != null)
			{
				createShader(vShaderSource, fShaderSource, true);
			} else
			{
				// Reached when either resource could not be read, since readShaderResource returns
				// null on any exception.
				throw new RuntimeException();
			}
		}
	}

	/*
	 * Create a shader object and compile/link vertex+fragment programs
	 */
	public Shader(String vertexShaderSource, String fragmentShaderSource)
	{
		if (Bliss.supportsShaders())
		{
			createShader(vertexShaderSource, fragmentShaderSource, true);
		}
	}

	/*
	 * Read shader from raw resource into a buffer and return a string containing the contents
	 */
	private String readShaderResource(Context context, int resource)
	{
		String data = null;
		StringBuffer tmpBuffer = new StringBuffer();

		try
		{
			// Open the input stream and read in the shader code
			InputStream is = context.getResources().openRawResource(resource);
			BufferedReader in = new BufferedReader(new InputStreamReader(is));

			// Read the file from the device into a StringBuffer
			String next = in.readLine();

			while (next != null)
			{
				// Every line gets a trailing newline, and the last one is removed after the loop,
				// so lines "a" and "b" give "a\nb". An empty resource makes that deleteCharAt
				// throw, and the catch leaves data null.
				tmpBuffer.append(next + '\n');
				next = in.readLine();
			}

			// Delete the new-line character added when reading the last line
			tmpBuffer.deleteCharAt(tmpBuffer.length() - 1);

			// Convert the buffer contents to a string
			data = tmpBuffer.toString();
		} catch (Exception err)
		{
			Log.e("Android OpenGL", "Could not read shader: " + err.getLocalizedMessage());
		}

		return data;
	}

	public void createShader(String vertexShaderSource, String fragmentShaderSource, boolean newShader)
	{
		// Sources are stored before compiling, so reloadShaders can retry them even if this
		// attempt fails.
		this.vertexShaderSource = vertexShaderSource;
		this.fragmentShaderSource = fragmentShaderSource;

		if (shaders == null)
		{
			shaders = new ArrayList<Shader>();
		}

		int vertexShader = loadShader(GLES20.GL_VERTEX_SHADER, vertexShaderSource);

		// The fragment shader is compiled only after the vertex shader succeeds. On either
		// failure, program keeps its previous value and getHandles is not called.
		if (vertexShader != 0)
		{
			int pixelShader = loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentShaderSource);

			if (pixelShader != 0)
			{
				program = GLES20.glCreateProgram();
				checkGLError("glCreateProgram - " + program);

				if (program != 0)
				{
					GLES20.glAttachShader(program, vertexShader);
					checkGLError("glAttachError - vertexShader");
					GLES20.glAttachShader(program, pixelShader);
					checkGLError("glAttachError - pixelShader");
					GLES20.glLinkProgram(program);
					int[] linkStatus = new int[1];
					GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linkStatus, 0);

					if (linkStatus[0] != GLES20.GL_TRUE)
					{
						Log.e("Android OpenGL", "Could not link program: " + GLES20.glGetProgramInfoLog(program));
						GLES20.glDeleteProgram(program);
						program = 0;
					}
					
					// Receives 0 when linking failed.
					getHandles(program);
					
					// Registration follows whenever glCreateProgram returned a program, whether or
					// not linking succeeded.
					if (newShader)
					{
						shaders.add(this);
					}
				} else
				{
					Log.e("Android OpenGL", "Could not create program");
				}
			}
		}
	}

	private int loadShader(int shaderType, String source)
	{
		// Returns 0 if creation or compilation fails, deleting the failed shader object.
		int shader = GLES20.glCreateShader(shaderType);
		checkGLError("glCreateShader - " + shaderType);

		if (shader != 0)
		{
			// compile shader
			GLES20.glShaderSource(shader, source);
			checkGLError("glShaderSource");
			GLES20.glCompileShader(shader);
			checkGLError("glCompileShader");
			int[] compiled = new int[1];
			GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
			checkGLError("glGetShaderiv");

			if (compiled[0] == 0)
			{
				Log.e("Android OpenGL", "Could not compile shader " + shaderType + ": ");
				Log.e("Android OpenGL", GLES20.glGetShaderInfoLog(shader));
				GLES20.glDeleteShader(shader);
				shader = 0;
			}
		}

		return shader;
	}

	/**
	 * Checks for previous OpenGL errors
	 *
	 * @param op
	 *            - name of the operation, included in the logged error
	 */
	public static void checkGLError(String op)
	{
		int error;

		// Loops until GL_NO_ERROR, so every queued error flag is logged and cleared.
		while ((error = GLES20.glGetError()) != GLES20.GL_NO_ERROR)
		{
			Log.e("Android OpenGL", op + ": glError " + error);
		}
	}

	/**
	 * Bind this shader to be current
	 */
	public void bind()
	{
		// This check holds only if every program switch goes through bind or UnBindCurrentShader.
		if (program != currentProgram)
		{
			GLES20.glUseProgram(program);

			currentProgram = program;
		}
	}

	public void unbind()
	{
		UnBindCurrentShader();
	}

	/**
	 * Gets the shader program
	 *
	 * @return shader program
	 */
	public int getProgram()
	{
		return program;
	}

	public void delete()
	{
		// The shader stays in the reload list, and program keeps the deleted id.
		GLES20.glDeleteProgram(program);
	}
	
	protected abstract void getHandles(int program);

	public abstract void setGLPointers(Mesh mesh);
}
