/*
 * Maps a star's spectral-type string to an RGB colour. The first letter, or the second if the
 * first is not a known class, picks an index into a colour table. Unknown or out-of-range indices
 * fall back to the white entry at index 2.
 */
package com.welratec.starchart.components2.stars;

import com.welratec.android.opengl.Color3D;

public class StarColorDictionary
{
    private static Color3D[] saxSpectralColours = {
        new Color3D(154, 175, 255),
        new Color3D(202, 215, 255),
        new Color3D(255, 255, 255),
        new Color3D(252, 255, 211),
        new Color3D(255, 242, 161),
        new Color3D(255, 163, 81),
        new Color3D(255, 97, 81),
        new Color3D(246, 79, 62),
        new Color3D(228, 36, 17), 
        new Color3D(245, 56, 37), 
        new Color3D(104, 135, 251)
    };
	
	public static Color3D GetColor(String strSpectrum)
	{
		int index = GetSpectralIndex(strSpectrum);
		return lookupSpectralColor(index);
	}
	
	public static int GetSpectralIndex(String strSpectrum)
	{
		int index;
		// An empty spectrum is treated as class G, index 4.
		if(strSpectrum.isEmpty())
			index = getSpectralIndex('G');
		else		
		{
			char c = strSpectrum.charAt(0);
			index = getSpectralIndex(c);
			if(index == -1)
			{
				// For example, "dM3" has an unknown first character, so 'M' gives 6. A single
				// unknown character stays at -1.
				if(strSpectrum.length() > 1) // fall back to the second character
				{
					char c2 = strSpectrum.charAt(1);
					index = getSpectralIndex(c2);
				}
				else
					index = -1;
			}
		}
		
		return index;
	}
	
	/**
	 * Several letters share an index: W shares index 0 with O, while C, S and N share index 6 with
	 * M.
	 */
	private static int getSpectralIndex(char chSpectrum)
	{
		int iSpectralIndex = 0;
		
		switch(chSpectrum)
		{
		case 'O':
			iSpectralIndex = 0; break;
		case 'B':
			iSpectralIndex = 1; break;
		case 'A':
			iSpectralIndex = 2; break;
		case 'F':
			iSpectralIndex = 3; break;
		case 'G':
			iSpectralIndex = 4; break;
		case 'K':
			iSpectralIndex = 5; break;
		case 'M':
			iSpectralIndex = 6; break;
		case 'C':
			iSpectralIndex = 6; break;
		case 'S':
			iSpectralIndex = 6; break;
		case 'W':
			iSpectralIndex = 0; break;
		case 'N':
			iSpectralIndex = 6; break;
		default:
			iSpectralIndex = -1; // unknown class
		}
		
		return iSpectralIndex;
	}
	
	private static Color3D lookupSpectralColor(int index)
	{
		Color3D xColor;
		
		// An index of -1, or any index beyond the table, gives the white colour at index 2.
		if(index < 0 || index >= saxSpectralColours.length)
			xColor = saxSpectralColours[2]; // plain old white.
		else
			xColor = saxSpectralColours[index];
		
		return xColor;
	}

}
