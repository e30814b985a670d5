/*
 * Reads little-endian binary fields from a wrapped InputStream, one call per field, so callers
 * must call the readers in the same order the fields appear in the data. Numeric readers fill a
 * small byte array and decode it through a ByteBuffer. If a read throws or returns fewer bytes,
 * the unfilled bytes stay zero and are decoded as they are. The string readers either take a
 * one-byte length prefix, a fixed count, or read up to a zero terminator. The vector, vertex and
 * color readers are built from the scalar ones.
 */
package com.welratec.android.opengl;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class BinaryReader {

	private InputStream stream;
	/**
	 * readString reuses this buffer. A length prefix is one unsigned byte from read(), at most
	 * 255, so 256 bytes always holds it.
	 */
	private byte[] charBuffer;
	
	public BinaryReader(InputStream fileStream) {
		stream = fileStream;
		charBuffer = new byte[256];		
	}
	
	public int readInt32() {
		byte[] bytes = new byte[4];
		try {
			stream.read(bytes, 0, 4);
		}
		catch(Exception e) {

		}
		
		ByteBuffer buffer = ByteBuffer.wrap(bytes);
		buffer.order(ByteOrder.LITTLE_ENDIAN);
		return buffer.getInt();
	}
	
	public long readUInt32() {
		byte[] bytes = new byte[4];
		try {
			stream.read(bytes, 0, 4);
		}
		catch(Exception e) {

		}
		
		ByteBuffer buffer = ByteBuffer.wrap(bytes);
		buffer.order(ByteOrder.LITTLE_ENDIAN);
		// The mask widens to long without sign extension, so bytes FF FF FF FF give 4294967295
		// rather than -1.
		return buffer.getInt() & 0xFFFFFFFFL;
	}
	
	public int readUShort() {
		byte[] bytes = new byte[2];
		try {
			stream.read(bytes, 0, 2);
		}
		catch(Exception e) {

		}
		
		ByteBuffer buffer = ByteBuffer.wrap(bytes);
		buffer.order(ByteOrder.LITTLE_ENDIAN);
		// Bytes FE FF read little-endian form the short -2, and the mask turns it into 65534.
		return buffer.getShort() & 0xFFFF;
	}
	
	public String readString() {
		try {
			// read() returns -1 at end of stream, and a zero length is also possible; both skip
			// the branch, so the method returns null.
			int length = stream.read();
						
			if(length > 0)
			{				
				stream.read(charBuffer, 0, length);
				
				char[] chars = new char[length]; 
				for(int i=0; i<length; ++i) {
					chars[i] = (char) charBuffer[i];
				}
				return new String(chars);
			}
		}
		catch(Exception e) {
			Log.e("Android OpenGL", e.getMessage());
		}
		
		return null;
	}
	
	/**
	 * Reads a null-terminated string.
	 * 
	 * @param readInEvenBytes - if true and the number of bytes read (including the terminator) is odd, one extra byte is read so the read ends on an even byte count
	 * @return the string read, without the terminator
	 */
	public String readASCIIString(boolean readInEvenBytes) {
		String fileText = new String();
		int charCount = 0;
		boolean readFile = true;
		while(readFile) {
			try {				
				char currentChar = (char)readChar();
				
				// The count includes the terminator. "abc" plus its zero byte is 4 bytes and needs
				// no pad, while "ab" plus its zero byte is 3 bytes and reads one pad byte.
				charCount++;
				
				if((currentChar != '\0')) {
					String cChar = String.valueOf(currentChar);
					fileText = fileText.concat(cChar);
					
				}
				else {
					readFile = false;
					
					if(charCount % 2 != 0 && readInEvenBytes)
						readByte();
				}
			}
			catch(Exception e) {
				Log.e("Android OpenGL", e.getMessage());
				break;
			}
		}
		
		return fileText;
	}
	
	public String readCharsAsString(int charCount) {
		String fileText = "";

		try {
		
			byte[] buffer = new byte[charCount];
			stream.read(buffer);
			// The bytes are decoded with the platform default charset.
			fileText = new String(buffer);
		} catch (IOException e) {
			Log.e("Android OpenGL", "ERROR READING " + charCount + " chars: " + e.getMessage());
		}
		
		return fileText;
	}

	public float readSingle() {
		byte[] bytes = new byte[4];
		try {
			stream.read(bytes, 0, 4);
		}
		catch(Exception e) {

		}
		
		ByteBuffer buffer = ByteBuffer.wrap(bytes);
		buffer.order(ByteOrder.LITTLE_ENDIAN);
		return buffer.getFloat();
	}
	
	public Vector3D readVector3D() {
		float x = readSingle();
		float y = readSingle();
		float z = readSingle();
		
		return new Vector3D(x,y,z);
	}
	
	public Vertex3D readVertex3D() {
		float x = readSingle();
		float y = readSingle();
		float z = readSingle();
		
		return new Vertex3D(x,y,z);
	}
	
	public char readChar() {
		byte[] bytes = new byte[1];
		try {
			stream.read(bytes, 0, 1);
		}
		catch(Exception e) {

		}
		
		// The mask keeps byte values 128 to 255 positive before the cast, so 0xE9 becomes char
		// 233.
		return (char) (bytes[0] & 0xFF);
	}
	
	public int readByte() {
		byte[] bytes = new byte[1];
		try {
			stream.read(bytes, 0, 1);
		}
		catch(Exception e) {
			Log.e("Android OpenGL", "ERROR READING BYTE: " + e.getMessage());
		}
		
		// Unlike readChar, the byte here is sign-extended, so 0xFF comes back as -1.
		return bytes[0];
	}
	
	public boolean readBoolean() {
		try {
			int value = stream.read();
			
			// Only the exact byte 1 counts as true. Zero, any other value, end of stream (-1) or
			// an exception all return false.
			if(value == 1)
				return true;
		}
		catch(Exception e) {
		}
		
		return false;
	}
	
	public short readShort() {
		byte[] bytes = new byte[2];
		try {
			stream.read(bytes, 0, 2);
		}
		catch(Exception e) {
			
		}
		
		ByteBuffer buffer = ByteBuffer.wrap(bytes);
		buffer.order(ByteOrder.LITTLE_ENDIAN);
		return buffer.getShort();
	}
	
	/**
	 * Reads four signed 16-bit channels in the order red, green, blue, alpha.
	 */
	public Color readColor() {
		Color color = new Color();
		
		color.red = readShort();
		color.green = readShort();
		color.blue = readShort();
		color.alpha = readShort();
		
		return color;
	}
	
	public void close() {
		try {
			stream.close();
		} catch (IOException e) {
			Log.e("Android OpenGL", e.getMessage());
		}
	}
}
