/*
 * Draws numbers and a few symbols as rows of glyph textures, each rendered once from a Paint, one
 * texture per character. Values are turned into strings with DecimalFormat, and each character is
 * matched to a glyph and drawn at a running x offset. The summed widths are returned or added to
 * the caller's CGPoint, which most methods move in place. Two pieces of state are shared across
 * calls: workingPoint, reused for each glyph position, and df, which most formatting methods
 * replace before use.
 */
package com.welratec.android.opengl;

import android.graphics.Paint;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class CustomText {
	
	public enum Alignment {
		LEFT,
		CENTER,
		RIGHT
	}
	
	public enum Units {
		MKm,
		BKm,
		Km,
		MMi,
		BMi,
		Mi
	}
	
	
	/**
	 * Scratch position for the glyph being drawn; every drawing loop overwrites it, so it carries
	 * nothing between calls.
	 */
	private CGPoint workingPoint = new CGPoint(0,0);
	
	// The glyphs have '.' for the decimal point whatever the device's language
	private static final DecimalFormatSymbols DRAWN_SYMBOLS = DecimalFormatSymbols.getInstance(Locale.US);
	private static final String DRAWN_PATTERN = "#,##0.###";
	
    /**
     * Initial formatter; most methods replace it with a fresh one set to the decimal places they
     * need.
     */
    DecimalFormat df = new DecimalFormat(DRAWN_PATTERN, DRAWN_SYMBOLS);

	private Paint	textPaint;
	
	/**
	 * Index i holds the glyph for the character '0' + i, which lets drawing loops index it by the
	 * character minus '0'.
	 */
	private Texture2D[] digits;
	private int[] digitWidth;
	
	private Texture2D minusSign;
	private int minusSignWidth;
	private Texture2D decimalPoint;
	private int decimalPointWidth;

	private Texture2D degreesSymbol;
	private Texture2D minuteSymbol;
	private Texture2D secondSymbol;
	
	private Texture2D degreesWest;
	private Texture2D degreesEast;
	private Texture2D degreesNorth;
	private Texture2D degreesSouth;
	
	private Texture2D colonSymbol;
	
	private Texture2D textureP;
	private Texture2D textureA;
	private Texture2D textureM;
	
	private Texture2D Km;
	private Texture2D MKm;
	private Texture2D BKm;
	private Texture2D Mi;
	private Texture2D MMi;
	private Texture2D BMi;
	
	
	/**
	 * Set by each drawNumberWithUnits call to pick the suffix texture.
	 */
	private Units unit;
	
	public CustomText(Paint inTextPaint) {
		String tempString;
		CGSize tempSize;
		
		textPaint = inTextPaint;
		// The caller's Paint is changed in place, so these settings stay on it after construction.
		textPaint.setAntiAlias(true);
		textPaint.setTextAlign(Paint.Align.LEFT);
		
		tempSize = new CGSize();
		
		digits = new Texture2D[10];
		digitWidth = new int[10];
		
		for (int i = 0; i < 10; i++) {
			tempString = new String("" + i);
			digits[i] = new Texture2D(tempString, textPaint);
			CGSize tempDigitSize = new CGSize(digits[i].width + 1, digits[i].height + 1);
			// The digit advance is the texture width + 1 - 2, so a 12-pixel-wide digit texture
			// steps 11.
			digitWidth[i] = (int) tempDigitSize.width - 2;
		}
		
		tempString = new String("-");
		minusSign = new Texture2D (tempString, textPaint);
		CGSize tempSign = new CGSize(minusSign.width + 1, minusSign.height + 1);
		// The minus sign and decimal point keep width + 1, one pixel wider than their textures.
		minusSignWidth = (int) tempSign.width;
		
		tempString = new String(".");
		decimalPoint = new Texture2D(tempString, textPaint);
		CGSize temp = new CGSize(decimalPoint.width + 1, decimalPoint.height + 1);
		decimalPointWidth = (int) temp.width;
		
		degreesSymbol = new Texture2D("\u00B0", textPaint);
		
		minuteSymbol = new Texture2D("'", textPaint);
		secondSymbol = new Texture2D("\"", textPaint);
		
		degreesWest = new Texture2D("\u00B0W", textPaint);
		degreesEast = new Texture2D("\u00B0E", textPaint);
		degreesNorth = new Texture2D("\u00B0N", textPaint);
		degreesSouth = new Texture2D("\u00B0S", textPaint);
		
		colonSymbol = new Texture2D(":", textPaint);

		textureP = new Texture2D("P", textPaint);
		textureA = new Texture2D("A", textPaint);
		textureM = new Texture2D("M", textPaint);

		Km = new Texture2D(" Km", textPaint);
		MKm = new Texture2D(" Million Km", textPaint);
		BKm = new Texture2D(" Billion Km", textPaint);
		Mi = new Texture2D(" Mi", textPaint);
		MMi = new Texture2D(" Million Mi", textPaint);
		BMi = new Texture2D(" Billion Mi", textPaint);
	}
	
	/**
	 * Draw an integer at the given point and return how much space it used.
	 */
	public int drawNumberAsInt(int inInt, CGPoint inPoint) {
		// Integer string form, so a negative value starts with '-', which drawNumber maps to the
		// minus glyph.
		String tempString = new String(""+ inInt);
		int tempWidth = drawNumber(tempString, inPoint);
		return tempWidth;
	}
	
	/**
	 * Draw an integer, aligned at the given point inPoint and return how much space it used.
	 */
	public int drawNumberAsInt(int inInt, CGPoint inPoint, Alignment inAlign) {
		String tempString = new String(""+ inInt);
		
		int tempDrawSize = 0;
		int tempCharInt;
		
		// Measures first with the same mapping as drawNumber: '-' (45) minus '0' (48) is -3 and
		// '.' is -2.
		for (int i = 0; i < tempString.length(); i++) {
			char tempChar = tempString.charAt(i);
			tempCharInt = ((int) tempChar) - ((int) '0');
			if ((tempCharInt >= 0) && (tempCharInt <= 9)) {
				tempDrawSize += digitWidth[tempCharInt];
			} else if (tempCharInt == -3) {
				tempDrawSize += minusSignWidth;
			} else if (tempCharInt == -2) {
				tempDrawSize += decimalPointWidth;
			}
		}
		
		// For RIGHT and CENTER the caller's point is shifted in place before drawing, so
		// afterwards it holds the number's start rather than the anchor.
		if (inAlign == Alignment.LEFT) {
			drawNumber(tempString, inPoint);

		} else if (inAlign == Alignment.RIGHT) {
			inPoint.x -= tempDrawSize;
			drawNumber(tempString, inPoint);
			
		} else if (inAlign == Alignment.CENTER) {
			// Integer halving: a width of 25 moves the point 12 to the left.
			inPoint.x -= tempDrawSize / 2;
			drawNumber(tempString, inPoint);
		}
		return tempDrawSize;
	}
	
	/**
	 * Get width of an int if it were drawn
	 */
	public int getWidthOfInt(int inInt) {
		String tempString = new String(""+ inInt);
		
		int tempDrawSize = 0;
		int tempCharInt;
		
		// Same measuring loop as the aligned drawNumberAsInt, with nothing drawn.
		for (int i = 0; i < tempString.length(); i++) {
			char tempChar = tempString.charAt(i);
			tempCharInt = ((int) tempChar) - ((int) '0');
			if ((tempCharInt >= 0) && (tempCharInt <= 9)) {
				tempDrawSize += digitWidth[tempCharInt];
			} else if (tempCharInt == -3) {
				tempDrawSize += minusSignWidth;
			} else if (tempCharInt == -2) {
				tempDrawSize += decimalPointWidth;
			}
		}
		return tempDrawSize;
	}
	
	/**
	 * Draws one point glyph with the same alignment shifts as drawNumberAsInt and returns
	 * decimalPointWidth whatever the alignment; a null alignment draws nothing but still returns
	 * the width.
	 */
	public int drawDecimalPoint(CGPoint inPoint, Alignment inAlign) {
		int toReturn;
		String tempString = ".";
		toReturn = decimalPointWidth;
		
		if (inAlign == Alignment.LEFT) {
			drawNumber(tempString, inPoint);
			
		} else if (inAlign == Alignment.RIGHT) {
			inPoint.x -= toReturn;
			drawNumber(tempString, inPoint);
			
		} else if (inAlign == Alignment.CENTER) {
			inPoint.x -= toReturn / 2;
			drawNumber(tempString, inPoint);
		}
		return toReturn;
	}
	
	/**
	 * Minus-sign counterpart of drawDecimalPoint, returning minusSignWidth.
	 */
	public int drawMinusSign(CGPoint inPoint, Alignment inAlign) {
		int toReturn;
		String tempString = "-";
		toReturn = minusSignWidth;
		
		if (inAlign == Alignment.LEFT) {
			drawNumber(tempString, inPoint);
			
		} else if (inAlign == Alignment.RIGHT) {
			inPoint.x -= toReturn;
			drawNumber(tempString, inPoint);
			
		} else if (inAlign == Alignment.CENTER) {
			inPoint.x -= toReturn / 2;
			drawNumber(tempString, inPoint);
		}
		return toReturn;
	}
	
	/**
	 * Draw a float at the specified point.
	 */
	public int drawNumberAsFloat(float inFloat, int inDecPlaces, CGPoint inPoint) {
		String tempString;
    	// Fixed fraction digits: with 2 places, 3.14159f becomes "3.14" and 5f becomes "5.00";
    	// values of 1000 or more get a ',' that drawNumber skips.
    	df = new DecimalFormat(DRAWN_PATTERN, DRAWN_SYMBOLS);
    	df.setMinimumFractionDigits(inDecPlaces);
    	df.setMaximumFractionDigits(inDecPlaces);
		tempString = df.format(inFloat);
		int tempWidth = drawNumber(tempString, inPoint);
		return tempWidth;
	}
	
	public void drawVector(Vector2D inVector, CGPoint inPoint) {
		drawVector(inVector, 2, inPoint);
	}
	
	public void drawVector(Vector2D inVector, int inDecPlaces, CGPoint inPoint) {
		String tempString;
    	df = new DecimalFormat(DRAWN_PATTERN, DRAWN_SYMBOLS);
    	df.setMinimumFractionDigits(inDecPlaces);
    	df.setMaximumFractionDigits(inDecPlaces);
		tempString = df.format(inVector.x);
		// A 10-pixel gap separates components; inPoint is left just after the x value, not after
		// y.
		inPoint.x += drawNumber(tempString, inPoint) + 10;
		tempString = df.format(inVector.y);
		drawNumber(tempString, inPoint);
	}
	
	public void drawVector3D(Vector3D inVector, CGPoint inPoint) {
		drawVector3D(inVector, 2, inPoint);
	}
	
	public void drawVector3D(Vector3D inVector, int inDecPlaces, CGPoint inPoint) {
		String tempString;
    	df = new DecimalFormat(DRAWN_PATTERN, DRAWN_SYMBOLS);
    	df.setMinimumFractionDigits(inDecPlaces);
    	df.setMaximumFractionDigits(inDecPlaces);
		tempString = df.format(inVector.x);
		inPoint.x += drawNumber(tempString, inPoint) + 10;
		tempString = df.format(inVector.y);
		inPoint.x += drawNumber(tempString, inPoint) + 10;
		tempString = df.format(inVector.z);
		drawNumber(tempString, inPoint);
	}
	
	public void drawMatrix(float[] inMatrix, CGPoint inPoint) {
		int columns = 4;
		int rows = 4;
		int inDecPlaces = 1;
		String tempString;
		CGPoint drawPoint = inPoint;
		// drawPoint is the same object as inPoint, so the row start is kept separately
		float startX = inPoint.x;
		
    	df = new DecimalFormat(DRAWN_PATTERN, DRAWN_SYMBOLS);
    	df.setMinimumFractionDigits(inDecPlaces);
    	df.setMaximumFractionDigits(inDecPlaces);
		
		for (int j = 0; j < rows; j++) {
			for (int i = 0; i < columns; i++) {
				// Reads the array row by row at index j * 4 + i, so elements 0 to 3 form the first
				// line; each value is followed by a 10-pixel gap.
				tempString = df.format(inMatrix[(j * rows) + i]);
				drawPoint.x += drawNumber(tempString, drawPoint) + 10;
			}
			// After the four rows, the caller's point ends back at startX and 48 pixels further
			// along y.
			drawPoint.x = startX;
			drawPoint.y += 12;
		}
	}
	
	public void drawCGPoint(CGPoint inCGPoint, CGPoint drawPoint) {
		String tempString;
		
    	df = new DecimalFormat(DRAWN_PATTERN, DRAWN_SYMBOLS);
    	// Zero fraction digits, so coordinates draw rounded to whole numbers with DecimalFormat's
    	// default half-even rounding.
    	df.setMinimumFractionDigits(0);
    	df.setMaximumFractionDigits(0);
    	
    	tempString = df.format(inCGPoint.x);
    	
		drawPoint.x += drawNumber(tempString, drawPoint) + 10;
		
		tempString = df.format(inCGPoint.y);
		drawNumber(tempString, drawPoint);
	}
	
	/**
	 * Returns text instead of drawing it, and uses a DecimalFormat built for the default locale,
	 * so its separators follow the device language, unlike the drawn formats.
	 */
	public static String floatWithDecimalPlaces(float inFloat, int inDecPlaces) {
		DecimalFormat df;
    	df = new DecimalFormat();
    	df.setMinimumFractionDigits(inDecPlaces);
    	df.setMaximumFractionDigits(inDecPlaces);
		String tempString = df.format(inFloat);
		return tempString;
	}

	/**
	 * Draw a float followed by a degrees symbol at the specified point.
	 */
	public void drawDegreesAsFloat(float inFloat, int inDecPlaces, CGPoint inPoint) {
		String tempString;
    	df = new DecimalFormat(DRAWN_PATTERN, DRAWN_SYMBOLS);
    	df.setMinimumFractionDigits(inDecPlaces);
    	df.setMaximumFractionDigits(inDecPlaces);
		tempString = df.format(inFloat);
		// The degrees glyph is drawn right after the number with no gap, and inPoint is left at
		// the glyph's start.
		inPoint.x += drawNumber(tempString, inPoint);
		degreesSymbol.drawFromPoint(inPoint);
	}
	
	/**
	 * Draw a rotated float followed by a degrees symbol at the specified point.
	 */
	public void drawRotatedDegreesAsFloat(float inFloat, int inDecPlaces, CGPoint inPoint, float inAngle) {
		String tempString;
    	df = new DecimalFormat(DRAWN_PATTERN, DRAWN_SYMBOLS);
    	df.setMinimumFractionDigits(inDecPlaces);
    	df.setMaximumFractionDigits(inDecPlaces);
		tempString = df.format(inFloat);
		float cosAngle = (float) Math.cos(Math.toRadians(inAngle));
		float sinAngle = (float) Math.sin(Math.toRadians(inAngle));
		// Rotated glyphs advance along the direction (cos, sin) of inAngle; at 90 degrees the
		// whole width goes into y and none into x.
		int tempWidth = drawNumberRotated(tempString, inPoint, inAngle, cosAngle, sinAngle);
		inPoint.x += tempWidth * cosAngle;
		inPoint.y += tempWidth * sinAngle;
		degreesSymbol.drawRotatedFromPoint(inPoint, inAngle);
	}
	
	/**
	 * @param isLatitude if false, is longitude
	 */
	public void drawRotatedGPS(float inFloat, int inDecPlaces, CGPoint inPoint, float inAngle, boolean isLatitude) {
		String tempString;
    	df = new DecimalFormat(DRAWN_PATTERN, DRAWN_SYMBOLS);
    	df.setMinimumFractionDigits(inDecPlaces);
    	df.setMaximumFractionDigits(inDecPlaces);
		// The magnitude is drawn and the sign becomes the hemisphere suffix: -33.5 as a latitude
		// draws 33.5 and then °S. Zero counts as north or east.
		tempString = df.format(Math.abs(inFloat));
		float cosAngle = (float) Math.cos(Math.toRadians(inAngle));
		float sinAngle = (float) Math.sin(Math.toRadians(inAngle));
		int tempWidth = drawNumberRotated(tempString, inPoint, inAngle, cosAngle, sinAngle);
		inPoint.x += tempWidth * cosAngle;
		inPoint.y += tempWidth * sinAngle;
		
		if (isLatitude) {
			if (inFloat < 0) {
				degreesSouth.drawRotatedFromPoint(inPoint, inAngle);
			} else {
				degreesNorth.drawRotatedFromPoint(inPoint, inAngle);
			}
		} else {
			if (inFloat < 0) {
				degreesWest.drawRotatedFromPoint(inPoint, inAngle);
			} else {
				degreesEast.drawRotatedFromPoint(inPoint, inAngle);
			}
		}
	}
	
	/**
	 * Draw a floating point number as degrees, minutes and seconds
	 */
	public void drawNumberAsDMS(double inDegrees, CGPoint inPoint) {
		// One minus sign, in front of the degrees
		String sign = inDegrees < 0 ? "-" : "";
		inDegrees = Math.abs(inDegrees);
		// Each part is truncated, not rounded: 10.75 gives 10 degrees, 0.75 * 60 = 45 minutes and
		// 0 seconds.
		int degrees = (int) inDegrees;
		inDegrees = inDegrees - degrees;
		inDegrees = inDegrees * 60.0;
		int minutes = (int) inDegrees;
		inDegrees = inDegrees - minutes;
		inDegrees = inDegrees * 60.0;
		int seconds = (int) inDegrees;
				
		String tempString = new String(sign + degrees);
		inPoint.x += drawNumber(tempString, inPoint);
		degreesSymbol.drawFromPoint(inPoint);
		// Steps past each symbol by its texture width plus one pixel; there is no step after the
		// seconds symbol, so inPoint ends at its start.
		inPoint.x += degreesSymbol.width + 1;
		
		tempString = new String(""+ minutes);
		inPoint.x += drawNumber(tempString, inPoint);
		minuteSymbol.drawFromPoint(inPoint);
		inPoint.x += minuteSymbol.width + 1;
		
		tempString = new String(""+ seconds);
		inPoint.x += drawNumber(tempString, inPoint);
		secondSymbol.drawFromPoint(inPoint);
	}
	
	
	public void drawTimeRotated(CGPoint inPoint, float inAngle) {
		String dateString = new String(""+ 5);
		float cosAngle = (float) Math.cos(Math.toRadians(inAngle));
		float sinAngle = (float) Math.sin(Math.toRadians(inAngle));
		drawNumberRotated(dateString, inPoint, inAngle, cosAngle, sinAngle);
	}
	
	
	/**
	 * Draw a String of numbers at the given point and return the width
	 */
	public int drawNumber(String inString, CGPoint inPoint) {
		int charWidth = 0;
		int tempCharInt;
		// Characters map by their offset from '0': digits draw their glyph, '-' gives -3 and '.'
		// gives -2. Anything else, such as a ',' grouping separator (-4), is skipped and takes no
		// width, so "1,234.5" draws as 1234.5.
		for (int i = 0; i < inString.length(); i++) {
			char tempChar = inString.charAt(i);
			tempCharInt = ((int) tempChar) - ((int) '0');
			// Each glyph is placed from the unmoved inPoint plus the width so far; this method
			// never changes inPoint itself.
			workingPoint.set(inPoint.x + charWidth, inPoint.y);
			if ((tempCharInt >= 0) && (tempCharInt <= 9)) {
				digits[tempCharInt].drawFromPoint(workingPoint);
				charWidth += digitWidth[tempCharInt];
			} else if (tempCharInt == -3) {
				minusSign.drawFromPoint(workingPoint);
				charWidth += minusSignWidth;
			} else if (tempCharInt == -2) {
				decimalPoint.drawFromPoint(workingPoint);
				charWidth += decimalPointWidth;
			}
		}
		return charWidth;
	}
	
	public int drawNumberWithUnits(String inString, CGPoint inPoint, boolean useMiles) {
		int charWidth = 0;
		float distance;
		float temp;
		int tempCharInt;
		// The string must parse as a float, or Float.parseFloat throws NumberFormatException.
		temp = Float.parseFloat(inString);
		// Strictly greater thresholds: 2500000 becomes 2.5 with the million suffix, while exactly
		// 1000000 stays in the base unit as 1000000.0. Negative values never pass either test.
		if (temp > 1000000000.0f) {
			distance = temp / 1000000000.0f;
			if (useMiles) {
				unit = Units.BMi;
			} else {
				unit = Units.BKm;
			}
		} else if (temp > 1000000.0f) {
			distance = temp / 1000000.0f;
			if (useMiles) {
				unit = Units.MMi;
			} else {
				unit = Units.MKm;
			}
		} else {
			distance = temp;
			if (useMiles) {
				unit = Units.Mi;
			} else {
				unit = Units.Km;
			}
		}

		// One fixed decimal and no grouping, so the string holds only digits, '.' and possibly
		// '-'.
		DecimalFormat decimalFormat = new DecimalFormat("#0.0", DRAWN_SYMBOLS);
		String distReportStr = decimalFormat.format(distance);

		for (int i = 0; i < distReportStr.length(); i++) {
			char tempChar = distReportStr.charAt(i);
			tempCharInt = ((int) tempChar) - ((int) '0');
			workingPoint.set(inPoint.x + charWidth, inPoint.y);
			if ((tempCharInt >= 0) && (tempCharInt <= 9)) {
				digits[tempCharInt].drawFromPoint(workingPoint);
				charWidth += digitWidth[tempCharInt];
			} else if (tempCharInt == -3) {
				minusSign.drawFromPoint(workingPoint);
				charWidth += minusSignWidth;
			} else if (tempCharInt == -2) {
				decimalPoint.drawFromPoint(workingPoint);
				charWidth += decimalPointWidth;
			}
		}
		
		if (unit != null) {
			workingPoint.set(inPoint.x + charWidth, inPoint.y);
			
			// The suffix textures begin with a space, so the number and unit are drawn touching
			// and the gap comes from the texture.
			switch (unit) {
				case Km:
					Km.drawFromPoint(workingPoint);
					charWidth += Km.width;
					break;
				case MKm:
					MKm.drawFromPoint(workingPoint);
					charWidth += MKm.width;
					break;
				case BKm:
					BKm.drawFromPoint(workingPoint);
					charWidth += BKm.width;
					break;
				case Mi:
					Mi.drawFromPoint(workingPoint);
					charWidth += Mi.width;
					break;
				case MMi:
					MMi.drawFromPoint(workingPoint);
					charWidth += MMi.width;
					break;
				case BMi:
					BMi.drawFromPoint(workingPoint);
					charWidth += BMi.width;
					break;
				default:
					break;
			}
		}
		return charWidth;
	}
	
	
	
	/**
	 * Draw a String of numbers rotated at the given point and return the width
	 */
	public int drawNumberRotated(String inString, CGPoint inPoint, float inRotDegrees, float inCos, float inSin) {
		float drawX = inPoint.x;
		float drawY = inPoint.y;
		int charWidth = 0;
		int tempCharInt;
		// Besides digits, '-' and '.', this handles ':' and the letters P, A and M; the colon
		// steps by the point width and the letters by the width of '0'. Any other character draws
		// nothing and adds no width.
		for (int i = 0; i < inString.length(); i++) {
			workingPoint.set(drawX, drawY);
			char tempChar = inString.charAt(i);
			if (tempChar == '-') {
				minusSign.drawRotatedFromPoint(workingPoint, inRotDegrees);
				charWidth += minusSignWidth;
			} else if (tempChar == '.') {
				decimalPoint.drawRotatedFromPoint(workingPoint, inRotDegrees);
				charWidth += decimalPointWidth;
			} else if (tempChar == ':') {
				colonSymbol.drawRotatedFromPoint(workingPoint, inRotDegrees);
				charWidth += decimalPointWidth;
			} else if (tempChar == 'P') {
				textureP.drawRotatedFromPoint(workingPoint, inRotDegrees);
				charWidth += digitWidth[0];
			} else if (tempChar == 'A') {
				textureA.drawRotatedFromPoint(workingPoint, inRotDegrees);
				charWidth += digitWidth[0];
			} else if (tempChar == 'M') {
				textureM.drawRotatedFromPoint(workingPoint, inRotDegrees);
				charWidth += digitWidth[0];
			} else {
				tempCharInt = ((int) tempChar) - ((int) '0');
				if ((tempCharInt >= 0) && (tempCharInt <= 9)) {
					digits[tempCharInt].drawRotatedFromPoint(workingPoint, inRotDegrees);
					charWidth += digitWidth[tempCharInt];
				}
			}
			// The next position comes from the start point and the total width, not from the
			// previous glyph: a width of 20 at 30 degrees puts it about 17.3 along x and 10 along
			// y.
			drawX = inPoint.x + (charWidth * inCos);
			drawY = inPoint.y + (charWidth * inSin);

			
		}
		return charWidth;
	}
	
	
    public void drawRectData(CGRect rect, int inDecPlaces, CGPoint drawPoint) {  
    	String tempString;

		// df is not rebuilt here, so it keeps the pattern and symbols of whichever formatting call
		// ran last, or the field's initial ones.
		df.setMinimumFractionDigits(inDecPlaces);
    	df.setMaximumFractionDigits(inDecPlaces);
		
		tempString = df.format(rect.origin.x);
		drawPoint.x += drawNumber(tempString, drawPoint) + 10;
		tempString = df.format(rect.origin.y);
		drawPoint.x += drawNumber(tempString, drawPoint) + 10;
		tempString = df.format(rect.size.width);
		drawPoint.x += drawNumber(tempString, drawPoint) + 10;
		tempString = df.format(rect.size.height);
		drawNumber(tempString, drawPoint);
    }
	
	/**
	 * Returns the advance of the '0' glyph, which drawNumberRotated also uses as the step for P, A
	 * and M.
	 */
	public int getCharMaxWidth() {
		return digitWidth[0];
	}
}
