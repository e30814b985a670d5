/*
 * Static front end over OpenGL ES that first settles on GL10 or GL20, either from the device
 * configuration or from setGLVersion. Color, matrix-mode, load, transform and projection calls go
 * to the fixed-function GLES10 call only under GL10. In both versions these calls also record the
 * change in currentColor or in Graphics' matrices. Under GL20, push and pop keep the current
 * Graphics matrix in MatrixStack instances, one for float and one for double. glInvoke calls GLES
 * methods by name through reflection, using a table that init builds once for the chosen version.
 * For that reason, the version must be set before init or the first glInvoke. The shader helpers
 * compile and link GLES20 programs.
 */
package com.welratec.android.opengl;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.opengl.GLES10;
import android.opengl.GLES20;
import android.util.Log;
import android.view.Surface;
import android.view.WindowManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;

public class Bliss {
	public enum GL_VERSION {GL10, GL20};
	
	/**
	 * Stays GL10 until detectOpenGLESVersion or setGLVersion changes it.
	 */
	private static GL_VERSION glVersion = GL_VERSION.GL10;
	
	private static boolean initialised = false;
	private static boolean detectedVersion = false;
	private static boolean supportsMultiTouch = true;
	
	/**
	 * Every transform and projection call overwrites these shared arrays before passing them to
	 * Graphics, so those calls must not run at the same time.
	 */
	private static float[] scratchMatrixF = new float[16];
	private static double[] scratchMatrixD = new double[16];
	private static float deviceRotation = 0;
	
	/**
	 * Holds the last color given to glColor4f as 0 to 1 floats, in both GL versions.
	 */
	public static Color3D currentColor = Color3D.WHITE();
	/**
	 * Passed to invoke in place of a null argument array.
	 */
	private static Object[] emptyArgs = new Object[0];
	
	//GLES methods by name, for the selected GLES version
	private static HashMap<String, ArrayList<Method>> glMethods;
	
	
	/**
	 * Finds out if the Android device supports OpenGL 1.0 (GL10) or OpenGL 2.0 (GL20) and sets up Bliss to use these methods
	 * 
	 * NOTE: This method MUST be run before any graphics are loaded
	 * 
	 * @param context
	 */
	public static void detectOpenGLESVersion(Context context) {
		// Only the first call queries the device. Later calls leave glVersion as it is.
		if(!detectedVersion) {
			//Need to check if the device supports OpenGL ES 2.0
			ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			final ConfigurationInfo configurationInfo = activityManager.getDeviceConfigurationInfo();
			// reqGlEsVersion holds the major version in its upper 16 bits, so 0x20000 means 2.0,
			// and a 3.0 device (0x30000) also selects GL20.
			final boolean supportsEs2 = configurationInfo.reqGlEsVersion >= 0x20000;
			
			if (supportsEs2) {			
				glVersion = GL_VERSION.GL20;
			}
			else {
				glVersion = GL_VERSION.GL10;
			}
			
			detectedVersion = true;
		}
	}
	
	/**
	 * Loads up a list of all the OpenGL methods Bliss can use
	 * 
	 * NOTE: This method must be ran after specifiying which version of OpenGL ES will be used
	 */
	public static void init() {
		if(!initialised) {
		
			//Preload all the GLES methods
			
			glMethods = new HashMap<String, ArrayList<Method>>();
			
			// Only the class chosen here is indexed, and the table is never rebuilt, so changing
			// the version later has no effect on glInvoke.
			Method[] methods = (glVersion == GL_VERSION.GL20)? GLES20.class.getMethods() : GLES10.class.getMethods();
			for(Method m : methods) {
				// Every overload of a name, such as the array and the buffer forms
				if(!glMethods.containsKey(m.getName())) glMethods.put(m.getName(), new ArrayList<Method>());
				glMethods.get(m.getName()).add(m);
			}
			
			//Prevent init() from being ran again
			initialised = true;		
		}
	}

	/**
	 * @param methodName - The GLES method name
	 * @param args - variable arguments for the method
	 * @return the output of the method. 
	 */
	public static Object glInvoke(String methodName, Object... args) {
		// Builds the table on first use, which fixes the GL version at that moment.
		init();
		
		try {
			ArrayList<Method> overloads = glMethods.get(methodName);
			Object[] callArgs = (args != null)? args : emptyArgs;
			// Each overload except the last is tried in turn, moving on when invoke rejects the
			// arguments with IllegalArgumentException. The last overload is called outside this
			// loop, so if it also rejects them, the outer handler logs the error. getMethods
			// returns methods in no fixed order, so which overload is tried first is not set.
			for(int i = 0; i < overloads.size() - 1; i++) {
				try {
					return overloads.get(i).invoke(null, callArgs);
				} catch(IllegalArgumentException e) {
					// The arguments fit another overload
				}
			}
			return overloads.get(overloads.size() - 1).invoke(null, callArgs);		
		} catch(IllegalArgumentException e) {
			Log.e("Android OpenGL", "glInvoke(" + methodName + "): " + "IllegalArgumentException: " + e.getMessage());
			
			for(StackTraceElement element : e.getStackTrace()) {
				Log.w("Android OpenGL", element.getFileName() + ": " + element.getMethodName() + ": " + element.getLineNumber());
			}
		} catch(IllegalAccessException e) {
			Log.e("Android OpenGL", "glInvoke(" + methodName + "): " + "IllegalAccessException: " + e.getMessage());
		} catch(InvocationTargetException e) {
			Log.e("Android OpenGL", "glInvoke(" + methodName + "): " + "InvocationTargetException: " + e.getMessage());
		} catch(NullPointerException e) {
			Log.e("Android OpenGL", "Bliss does not know the method: " + methodName);
			StackTraceElement[] elements = Thread.currentThread().getStackTrace();
			// Logs only element 3, the frame past the stack-trace calls and glInvoke itself. A
			// shorter trace is logged in full.
			if(elements.length >= 4) {
				Log.w("Android OpenGL", elements[3].getFileName() + ": " + elements[3].getMethodName() + ": " + elements[3].getLineNumber());
			}
			else {
				for(StackTraceElement element : elements) {
					Log.w("Android OpenGL", element.getFileName() + ": " + element.getMethodName() + ": " + element.getLineNumber());
				}
			}
		} 
		
		// Returned after any failure. invoke also returns null for void GL methods, so null does
		// not by itself mean a failure.
		return null;
	}
	
	public static GL_VERSION getGLVersion() {
		return glVersion;
	}
	
	public static void setGLVersion(GL_VERSION openGLVersion) {
		// Once init has run, the method table is fixed, so the change is refused with only a
		// warning.
		if(initialised) {
			Log.w("Android OpenGL", "GLES methods have already been loaded!");
		}
		else {
			glVersion = openGLVersion;
		}
	}
	
	public static float getDeviceRotation() {
		return deviceRotation;
	}
	
	public static void setDeviceRotation(float rotation) {
		deviceRotation = rotation;
	}
	
	public static void updateDeviceRotation(Context context) {
		// The reset means a rotation value that matches no case leaves 0.
		deviceRotation = 0;
		
		WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		
        switch(manager.getDefaultDisplay().getRotation()) {
        case Surface.ROTATION_90:
                deviceRotation = 90f;
                break;  
        case Surface.ROTATION_180:
                deviceRotation = 180f;
                break;
        case Surface.ROTATION_270:
                // A quarter turn the other way is stored as -90 rather than 270.
                deviceRotation = -90f;
                break;
        case Surface.ROTATION_0:
                deviceRotation = 0f;
                break;
        }
	}
	
	public static boolean supportsShaders() {
		return (glVersion == GL_VERSION.GL20);
	}
	
    public static int createProgram(String vertexSource, String fragmentSource) {
    	// Returns -1 when not on GL20 and 0 if either shader fails to compile or the link fails.
    	// Otherwise it returns the linked program id.
    	if(glVersion != GL_VERSION.GL20) return -1;
    	
        Log.v("Android OpenGL", "Loading vertex shader...");
        int vertexShader = loadShader(GLES20.GL_VERTEX_SHADER, vertexSource);
        
        if (vertexShader == 0) {
            return 0;
        }
        
        Log.v("Android OpenGL", "Loading fragment shader...");
        int pixelShader = loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource);
        
        if (pixelShader == 0) {
            return 0;
        }

        int program = GLES20.glCreateProgram();
        
        if (program != 0) {
            GLES20.glAttachShader(program, vertexShader);
            // checkGLError throws a RuntimeException when an error is pending, so a failed attach
            // aborts the call instead of returning 0.
            checkGLError("glAttachError"); 
            
            GLES20.glAttachShader(program, pixelShader);
            checkGLError("glAttachError");
            
            GLES20.glLinkProgram(program);
            int[] linkStatus = new int[1];
            
            GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linkStatus, 0);
           
            if (linkStatus[0] != GLES20.GL_TRUE) {
                Log.e("Android OpenGL", "Could not link program: " + GLES20.glGetProgramInfoLog(program));
                GLES20.glDeleteProgram(program);
                program = 0;
            }
        }
        
        return program;
    }

    private static int loadShader(int shaderType, String source) {
        int shader = GLES20.glCreateShader(shaderType);

        if (shader != 0) {
            GLES20.glShaderSource(shader, source);
            GLES20.glCompileShader(shader);
            int[] compiled = new int[1];

            GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
            // A status of 0 (GL_FALSE) means compilation failed. The log is read before the shader
            // is deleted, because the log belongs to that shader.
            if (compiled[0] == 0) {
                Log.e("Android OpenGL", "Could not compile shader " + shaderType + ": ");
                Log.e("Android OpenGL", GLES20.glGetShaderInfoLog(shader));
                GLES20.glDeleteShader(shader);
                shader = 0;
            }
        }
        
        return shader;
    }
    
    private static void checkGLError(String op) {
        int error;
        // The loop throws on its first pass, so only the first pending error is logged and thrown.
        while ((error = GLES20.glGetError()) != GLES20.GL_NO_ERROR) {
            Log.e("Android OpenGL", op + ": " + "glError " + error);
            throw new RuntimeException(op + ": " + "glError " + error);
        }
    }
    
    public static void setSupportsMultiTouch(boolean supported) {
    	supportsMultiTouch = supported;
    }
    
    public static boolean supportsMultiTouch() {
    	return supportsMultiTouch;
    }

	////////////////////////////////////////
	//Bliss equivalents of GLES methods
	////////////////////////////////////////
    
    //
    // Color methods
    //
	public static void glColor4f(float red, float green, float blue, float alpha) {
		// GL20 has no fixed-function color, so there only currentColor records the value.
		if(glVersion == GL_VERSION.GL10) GLES10.glColor4f(red, green, blue, alpha);
		currentColor.red = red;
		currentColor.green = green;
		currentColor.blue = blue;
		currentColor.alpha = alpha;
	}
	
	public static void glColor4f(Color color) {
		// Channels are scaled from 0 to 255 down to 0 to 1, so 255 becomes 1.0 and 128 about
		// 0.502.
		glColor4f(color.red * 1f/255f, color.green * 1f/255f, color.blue * 1f/255f, color.alpha * 1f/255f);
	}
	public static void glColor4f(Color3D color) {
		glColor4f(color.red, color.green, color.blue, color.alpha);
	}

    //
    // Matrix methods
    //
	public static void glMatrixMode(int matrixMode) {		
		if(glVersion == GL_VERSION.GL10) GLES10.glMatrixMode(matrixMode);
		// Graphics is told the mode in both versions. Later Graphics matrix calls in this class do
		// not pass a mode.
		Graphics.setMatrixMode(matrixMode);
	}
	public static void glLoadIdentity() {
		glLoadIdentity(false);
	}
	public static void glLoadIdentity(boolean double_precision) {
		// The precision flag reaches only Graphics. GLES10 has a single identity call.
		if(glVersion == GL_VERSION.GL10) GLES10.glLoadIdentity();
		
		Graphics.setMatrixToIdentity(double_precision);
	}
	public static void glLoadMatrix(float[] matrix) {
		if(glVersion == GL_VERSION.GL10) GLES10.glLoadMatrixf(matrix, 0);
		Graphics.setMatrix(matrix);
	}
	public static void glLoadMatrix(double[] matrix) {
		if(glVersion == GL_VERSION.GL10) {
			// GLES10 takes only floats, so the double matrix is first narrowed into the reused
			// scratch array.
			scratchMatrixF = MatrixDouble.toFloatMatrix(matrix, scratchMatrixF);
			GLES10.glLoadMatrixf(scratchMatrixF, 0);
		}
		Graphics.setMatrix(matrix);
	}
	
	public static void getMatrix(int matrix_mode, float[] outputVector) {		
		Graphics.getMatrix(matrix_mode, outputVector);
	}
	public static void getMatrix(int matrix_mode, double[] outputVector) {		
		Graphics.getMatrix(matrix_mode, outputVector);
	}

	private static float[] currentMatrixF = new float[16];
	private static double[] currentMatrixD = new double[16];
	private static MatrixStack matrixStackF;
	private static MatrixStack matrixStackD;
	public static void glPushMatrix() {	
		glPushMatrix(false);
	}
	/**
	 * Under GL10 only the GLES10 hardware stack is pushed, not the Graphics copy. Under GL20 the
	 * current Graphics matrix goes onto a stack created on first use for that precision. A push
	 * must be popped with the same flag, because the float and double stacks are separate.
	 */
	public static void glPushMatrix(boolean double_precision) {	
		if(glVersion == GL_VERSION.GL10) GLES10.glPushMatrix();
		else {
			if(!double_precision) {
				Graphics.getCurrentMatrix(currentMatrixF);
				if(matrixStackF == null) matrixStackF = new MatrixStack(currentMatrixF);
				else matrixStackF.push(currentMatrixF);
			}
			else {
				Graphics.getCurrentMatrix(currentMatrixD);
				if(matrixStackD == null) matrixStackD = new MatrixStack(currentMatrixD);
				else matrixStackD.push(currentMatrixD);
			}
		}
	}
	public static void glPopMatrix() {	
		glPopMatrix(false);
	}
	public static void glPopMatrix(boolean double_precision) {	
		if(glVersion == GL_VERSION.GL10) GLES10.glPopMatrix();
		else {
			if(!double_precision) {
				// Under GL20, a pop before any push of that precision does nothing, because the
				// stack is still null.
				if(matrixStackF != null) {
					matrixStackF.pop(currentMatrixF);
					Graphics.setMatrix(currentMatrixF);
				}
			}
			else {
				if(matrixStackD != null) {
					matrixStackD.pop(currentMatrixD);
					Graphics.setMatrix(currentMatrixD);
				}
			}
		}
	}
	public static void glRotate(float angle, float x, float y, float z) {		
		if(glVersion == GL_VERSION.GL10) GLES10.glRotatef(angle, x, y, z);
		
		// The rotation is built in the scratch array and multiplied into Graphics in both
		// versions, which keeps the software matrix in step with GLES10.
		Matrix.setAxisAngleRotationByDegrees(scratchMatrixF, angle, x, y, z);
		Graphics.multiplyMatrix(scratchMatrixF);
	}
	public static void glRotate(double angle, double x, double y, double z) {		
		// The double overloads narrow to float only for GLES10. The Graphics copy keeps double
		// precision.
		if(glVersion == GL_VERSION.GL10) GLES10.glRotatef((float)angle, (float)x, (float)y, (float)z);
		
		MatrixDouble.setAxisAngleRotationByDegrees(scratchMatrixD, angle, x, y, z);
		Graphics.multiplyMatrix(scratchMatrixD);
	}
	public static void glTranslate(float x, float y, float z) {		
		if(glVersion == GL_VERSION.GL10) GLES10.glTranslatef(x, y, z);
		
		Matrix.setFromPosition(scratchMatrixF, x, y, z);
		Graphics.multiplyMatrix(scratchMatrixF);	
	}
	public static void glTranslate(double x, double y, double z) {		
		if(glVersion == GL_VERSION.GL10) GLES10.glTranslatef((float)x, (float)y, (float)z);
		
		MatrixDouble.setFromPosition(scratchMatrixD, x, y, z);
		Graphics.multiplyMatrix(scratchMatrixD);	
	}
	public static void glScale(float x, float y, float z) {		
		if(glVersion == GL_VERSION.GL10) GLES10.glScalef(x, y, z);
		
		Matrix.setScaling(scratchMatrixF, x, y, z);
		Graphics.multiplyMatrix(scratchMatrixF);	
	}
	public static void glScale(double x, double y, double z) {		
		if(glVersion == GL_VERSION.GL10) GLES10.glScalef((float)x, (float)y, (float) z);
		
		MatrixDouble.setScaling(scratchMatrixD, x, y, z);
		Graphics.multiplyMatrix(scratchMatrixD);	
	}
	
	//
	// Projection methods
	//
	public static void glOrtho(float left, float right, float bottom, float top, float zNear, float zFar) {		
		if(glVersion == GL_VERSION.GL10) GLES10.glOrthof(left, right, bottom, top, zNear, zFar);
		
		Matrix.setOrthographic(scratchMatrixF, left, right, bottom, top, zNear, zFar);
		// Projection results go through Graphics.setProjectionMatrix rather than multiplyMatrix
		// like the transforms above.
		Graphics.setProjectionMatrix(scratchMatrixF);	
	}
	public static void glOrtho(double left, double right, double bottom, double top, double zNear, double zFar) {		
		if(glVersion == GL_VERSION.GL10) GLES10.glOrthof((float)left, (float)right, (float)bottom, (float)top, (float)zNear, (float)zFar);
		
		MatrixDouble.setOrthographic(scratchMatrixD, left, right, bottom, top, zNear, zFar);
		Graphics.setProjectionMatrix(scratchMatrixD);	
	}
	public static void glFrustum(float left, float right, float bottom, float top, float zNear, float zFar) {		
		if(glVersion == GL_VERSION.GL10) GLES10.glFrustumf(left, right, bottom, top, zNear, zFar);
		
		// The matrix is built in the same scratch array as the transforms, then handed to the
		// projection setter.
		Matrix.glhFrustumf2(scratchMatrixF, left, right, bottom, top, zNear, zFar);
		Graphics.setProjectionMatrix(scratchMatrixF);	
	}
	public static void glFrustum(double left, double right, double bottom, double top, double zNear, double zFar) {		
		if(glVersion == GL_VERSION.GL10) GLES10.glFrustumf((float)left, (float)right, (float)bottom, (float)top, (float)zNear, (float)zFar);
		
		MatrixDouble.glhFrustum2(scratchMatrixD, left, right, bottom, top, zNear, zFar);
		Graphics.setProjectionMatrix(scratchMatrixD);	
	}
}
