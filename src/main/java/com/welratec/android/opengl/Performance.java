/*
 * Times named code sections and draws their averages as colored bars with millisecond labels, plus
 * an FPS readout. Static methods look up or create one Performance per name in a shared HashMap
 * and forward to it; they do nothing unless Enable(true) was called. A section is timed by start
 * followed by add, which accumulates, or end, which accumulates and records. Each recorded total
 * goes into a ten-slot RingBuffer, and draw shows the mean once that buffer is full. All label
 * textures share one static Paint.
 */
package com.welratec.android.opengl;

import android.graphics.Paint;

import java.util.HashMap;

public class Performance 
{
	
	private String name;
	private Color color;
	private RingBuffer intervalBuffer;
	private long cycleStartTime, cycleEndTime, runningTotalTime;
	private Texture2D nameTexture;
	
	/**
	 * Number of samples averaged for each bar.
	 */
	private static final int kiBufferSize = 10;
	private  static long fpsStartTime,fpsEndTime;
	private static boolean fpsInitialized = false, enabled = false;

	private static Color autoColor = new Color();
	
	private static HashMap<String, Performance> performances;
	public static void Enable(boolean set)
	{
		enabled = set;
	}
	public static void add(String name)
	{
		if (enabled)
		{
			Performance p = makeNew(name, 1, 1, 1, 1);
			p.add();
		}
	}
	/**
	 * The color arguments only matter when the entry is created; later calls reuse the stored
	 * Performance and keep its first color.
	 */
	private static Performance makeNew(String name, int r, int g, int b, int a)
	{
		if (performances == null)
			performances = new HashMap<String, Performance>();
		Performance p = performances.get(name);
		if (p == null)
		{
			
			p = new Performance(name, new Color(r,g,b,a));
			performances.put(name, p);
		}
		return p;
	}
	public static void start(String name)
	{
		start(name,1,1,1,1);
	}
	public static void start(String name, int r, int g, int b, int a)
	{
		if (enabled)
		{
			Performance p = makeNew(name, r,  g,  b, a);
			p.start();
		}
	
	}
	public static void setManual(String name, float time)
	{	
		if (enabled)
		{
			Performance p = makeNew(name, 1,  1,  1, 1);
			p.setManualTime(time);
		}
	}
	
	public static void end(String name)
	{
		if (enabled)
		{
			Performance p = makeNew(name, 1, 1, 1, 1);
			p.end();
		}
	}
	public static void draw(int screenWidth, CustomText text)
	{
		if (enabled && performances != null)
		{
			// Rows start at size*20 and step down 20 per entry; HashMap iteration order is
			// unspecified, so row order can differ between runs.
			int x=0,y=performances.size() *20;
			for (String key : performances.keySet()) 
			{
			    Performance p = performances.get(key);
			    p.drawAtOffset(x,y, screenWidth, text);
			    y-=20;
			}
		}
	}
	
	public static void drawWithAutoColour(int screenWidth, CustomText text)
	{
		if (enabled && performances != null)
		{
			int x=0,y=performances.size() *20;
			
			
			int inc = performances.size(), i=0;
			for (String key : performances.keySet()) 
			{
				// i/inc lies in [0,1), which spreads the entries evenly around the hue wheel; with
				// three entries the hues are 0, 1/3 and 2/3.
				setAutoColor(autoColor, ((float)i)/(float)inc );
			    Performance p = performances.get(key);
			    p.drawAtOffset(x, y, screenWidth, text, autoColor);
			    y -= 20;
			    i++;
			}
		}
	}
	
	/**
	 * Maps a hue in [0,1) to a fully saturated RGB color with alpha 1 by splitting the hue into
	 * six equal segments. For 0.25, hueRad is 1.5, which is segment 1 with remainder 0.5 and gives
	 * (0.5, 1, 0, 1). A hue of 1.0 lands in segment 6 and gives white.
	 */
	public static void setAutoColor(Color inColor, float inHue)

	{
	    // hueRad will be hue converted to intervals of 1/6 ([0,1] will correspond to [0,60] in HSV)
		float hue = inHue;
	    float hueRad = inHue * 6.0f;
	     // i will represent the integer section (0 to 5) of hue
	    // hue then holds the remainder within that section
	 	int i = (int)(hueRad);
	   
	    hue = hueRad - i;
	    
	    switch (i)
	    {
	        case 0:
	            inColor.set(1, hue, 0,1);
	            break;
	        case 1:
	            inColor.set(1 - hue, 1, 0,1);
	            break;

	        case 2:
	            inColor.set(0, 1,hue,1);
	            break;

	        case 3:
	            inColor.set(0, 1 - hue, 1,1);
	            break;

	        case 4:
	            inColor.set(hue, 0,	1.0f, 1);
	            break;
	        case 5:
	            inColor.set(1, 0, 1 - hue,1);
	            break;

	        default:
	            inColor.set(1,1,1,1);
	            break;
	    }
	}

	private Performance(String name, Color color)
	{ 
		this.name = name;
		this.color = color;
	
		// Assigns the static textPaint shared by all instances, so each new Performance replaces
		// the Paint used for later label textures.
		textPaint = new Paint();
		textPaint.setTextSize(12.0f);
		textPaint.setAntiAlias(true);
		textPaint.setTextAlign(Paint.Align.LEFT);	
		
		nameTexture = new Texture2D(this.name,textPaint);
		intervalBuffer = new RingBuffer(kiBufferSize);
		runningTotalTime = 0;
		// Starting the clock here means that an add or end with no earlier start still measures
		// from creation.
		start();
		
		
	}
	
	private void start()
	{
		cycleStartTime = System.currentTimeMillis();
	}
	/**
	 * Adds the time since the last start without recording it, and leaves cycleStartTime
	 * unchanged, so each add needs its own preceding start. end then records the summed total.
	 */
	private void add()
	{
		cycleEndTime = System.currentTimeMillis();
		runningTotalTime += (cycleEndTime - cycleStartTime);
	}
	/**
	 * Records the accumulated total as one sample and clears it for the next cycle.
	 */
	private void end()
	{
		cycleEndTime = System.currentTimeMillis();
		runningTotalTime += (cycleEndTime - cycleStartTime);
		
		intervalBuffer.addValue(runningTotalTime);
		
		runningTotalTime = 0;
	}
	
	/**
	 * Pushes a caller-supplied time as a sample without reading the clock.
	 */
	private void setManualTime(float time)
	{	
		intervalBuffer.addValue(time);
	}
	
	private void drawAtOffset(int xOffset, int yOffset, int screenWidth, CustomText text)
	{
		
		drawAtOffset( xOffset,  yOffset,  screenWidth, text, color);
	}
	private static Texture2D msText;
	private void drawAtOffset(int xOffset, int yOffset, int screenWidth, CustomText text, Color inColor)
	{
		if (intervalBuffer.isFull)
		{
			float average = 0;
			for (int i = 0; i < kiBufferSize; i++)
			{
				average += intervalBuffer.getValueAt(i);
			}
			average /= kiBufferSize;
			
			float totalTimePerCycle = 60.0f;
			// Bar width scales the average against 60 ms per cycle; 15 ms on an 800-pixel screen
			// gives 200 pixels.
			int width = (int)((average / totalTimePerCycle) * screenWidth);
			CGRect rect = new CGRect(xOffset,yOffset,width,20.0f);
			Graphics.setColor(inColor);
			Graphics.drawRect(rect, true);
			Bliss.glColor4f(1, 1, 1, 1); 
			CGPoint textPos = new CGPoint(xOffset + 12 + nameTexture.width,yOffset + 2);
			int liMsWidth = text.drawNumberAsFloat(average, 1, textPos);
			
			if (msText == null)
			{
				msText = new Texture2D("ms", textPaint);
			}
			
			msText.drawFromPoint(new CGPoint(xOffset + 14+ liMsWidth + nameTexture.width,yOffset + 2)); 
			
			Bliss.glColor4f(1, 1, 1, 1); 
			// Removes the offset added when textPos was built, so the name is drawn at the left of
			// the row.
			textPos.x -= (nameTexture.width  + xOffset + 12);
			nameTexture.drawFromPoint(textPos);
			
			xOffset += width;
			
		}	
	}
	private static Texture2D FPStitle;
	private static Texture2D FPSAvgTitle;
	private static Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private static int frameCounterForAvg = 0;
	private static float frameTimeForAvg = 0.0f;
	private static float frameCountAvg = 0.0f;
	public static void updateAndDrawFPS(CustomText text, float x, float y )
	{
		if (enabled)
		{
			
			if (fpsInitialized == false)
			{
				
				fpsEndTime = System.currentTimeMillis();
				fpsInitialized = true;
			
				FPStitle = new Texture2D("FPS: ", textPaint);
				FPSAvgTitle = new Texture2D("Avg: ", textPaint);
			}
			
			fpsStartTime = fpsEndTime;
			fpsEndTime = System.currentTimeMillis();
			
			// On the very first call fpsEndTime was just set, so frameTime is 0 and 1000/frameTime
			// shows float infinity.
			float frameTime = fpsEndTime - fpsStartTime;
			
			Bliss.glColor4f(1, 1, 1, 1); 
			CGPoint position = new CGPoint(x,y);
			FPStitle.drawFromPoint(position); 
			position.x += FPStitle.width;
			text.drawNumberAsFloat(1000/frameTime, 2, position);
			
			// Calculate average over 32 frames at a time
			position.x -= FPStitle.width;
			position.y -= 20;
			frameCounterForAvg++;
			frameTimeForAvg += frameTime;
			// The average is refreshed every 32 frames in frames per second; 32 frames over 640 ms
			// gives 50. Between refreshes the previous value is drawn, which is 0 before the first
			// refresh.
			if (frameCounterForAvg >= 32)
			{
				frameCountAvg =  (1000.0f * (float)frameCounterForAvg)/ frameTimeForAvg; 
				frameCounterForAvg = 0;
				frameTimeForAvg = 0;
			}	
			FPSAvgTitle.drawFromPoint(position); 
			position.x += FPSAvgTitle.width;
			text.drawNumberAsFloat(frameCountAvg, 2, position);
		}
	}
	
	public static void  ClearAverageCounter()
	{
		frameCounterForAvg = 0;
		frameTimeForAvg = 0.0f;
		frameCountAvg =  0.0f; 
		// Restarting fpsEndTime keeps the pause before the next call out of the next measured
		// frame time.
		fpsEndTime = System.currentTimeMillis();
	}
}
