/*
 * Represents one catalogue star that can be selected on the chart. The constructor remaps the
 * given position into the chart's axes, then derives right ascension, declination and apparent
 * magnitude from that vector; its length is treated as the distance in parsecs. makeDataBox turns
 * catalogue fields and derived values into a stack of labelled lines for an info box.
 * retrieveBayerFlamsteed parses the packed designation string using lookup maps the caller
 * supplies. StarCell.addStar files the star into a cell and sets the back-reference that
 * getStarCell returns.
 */
package com.welratec.starchart;

import android.content.Context;

import com.welratec.android.opengl.CGSize;
import com.welratec.android.opengl.Color3D;
import com.welratec.android.opengl.Vector2D;
import com.welratec.android.opengl.Vector3D;
import com.welratec.starchart.components2.stars.StarColorDictionary;
import com.welratec.starchart.ui.AndroidUIManager;

import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Map;
import java.util.StringTokenizer;

public class Star extends SelectableObject {
    private StarCell starCell;
	int StarID;
	public int Hip;
	public int HD;
	public String Gliese;
	public String bayerFlamsteed;
	public float AbsMag;
	public String Spectrum;
	public float appMag;
	
	@Override
	protected int GetLabelFontSize()
	{
		return kLabelFontSize;
	}
	
	/**
	 * A star counts as named only when GetName() is non-null. This decides the info-box title and
	 * whether the star can be app indexed.
	 */
	public boolean HasName() {

		return GetName() != null;
	}
    public Star(int inStarID, int inHip, int inHD, int inHR, String inGliese, String inBayerFlamsteed, String inName, float inAbsMag,
            String inSpectrum, float inPositionX, float inPositionY, float inPositionZ, long hash) {
        super(inName, null, hash);
        StarID = inStarID;
        Hip = inHip;
        HD = inHD;

        Gliese = inGliese;
        bayerFlamsteed = inBayerFlamsteed;

        AbsMag = inAbsMag;
        Spectrum = inSpectrum;

        // Input x, y, z become (-x, z, -y). This must come before calculateRa, calculateDec and
        // apparentMagnitude, because all three read position.
        position = new Vector3D(-(inPositionX), inPositionZ, -(inPositionY));
        ra = calculateRa();
        dec = calculateDec();
        // Computed once here; makeDataBox and StarCell.addStar call apparentMagnitude() again
        // rather than reading this field.
        appMag = apparentMagnitude();

        hasThumbnail = false;
        hasDataImage = false;
    }

    /**
     * @return The color of the star - using star's spectral type to decide.
     */
    public Color3D GetColor() {
        return StarColorDictionary.GetColor(Spectrum);
    }

    /**
     * @return The spectral index for this star's spectrum.
     */
    public int GetSpectralIndex() {
        return StarColorDictionary.GetSpectralIndex(Spectrum);
    }
		

    public static float brightestStar() {
        return brightestStar;
    }

    public static float dimmestStar() {
        return dimmestStar;
    }

    private float CalculateDistanceInParsecs() {
        return (float) this.position.length();
    }

    public float apparentMagnitude() {
        // Distance modulus m = M + 5(log10 d - 1). M 4.83 at 10 pc stays 4.83, and at 1.3 pc it
        // gives about 0.40. A zero-length position makes log10 return negative infinity, so the
        // result is negative infinity.
        return (float) (this.AbsMag + (5 * (Math.log10(CalculateDistanceInParsecs()) - 1)));
    }

    public boolean matchesStarID(int ID) {
        return StarID == ID;
    }

    private float calculateDec() {
        float p = (float) position.length();
        // theta is the angle from the +y axis, so declination is 90 minus theta: a star on +y gets
        // 90 and one in the x-z plane gets 0. At the origin, y/p is NaN and so is the result.
        float theta = (float) Math.acos(position.y / p);
        return (float) -(Math.toDegrees(theta) - 90);
    }

    private float calculateRa() {

        double phi;
        // A hand-built atan2 on (x, z). Plain atan covers x > 0, adding pi covers x < 0, and x = 0
        // picks plus or minus 90 degrees by the sign of z, with z = 0 falling to -90.
        if (position.x < 0)
            phi = Math.atan(position.z / position.x) + Math.PI;
        else if (position.x > 0)
            phi = Math.atan(position.z / position.x);
        else if (position.z > 0) {
            phi = Math.PI / 2;
        } else {
            phi = -Math.PI / 2;
        }

        float phiDegrees = (float) Math.toDegrees(phi);
        if (phiDegrees < 0)
            phiDegrees += 360;
        // After mapping into [0, 360), the angle is turned by 180 and wrapped only when above 360,
        // so results lie in (0, 360]. For example, x = 1, z = 1 gives 45 then 225, and x = -1, z =
        // 0 gives 180 then exactly 360.
        phiDegrees += 180;
        if (phiDegrees > 360)
            phiDegrees -= 360;

        return phiDegrees;
    }

    @Override
    public CGSize makeDataBox(ArrayList<DataDisplay> arrDataDisplays,
                              Context context,
                              boolean displayAsParsecs, boolean displayKMAsMiles, boolean displayAUasKMorMiles) {

        // NOTE: all line sizes are now in ACTUAL (real) pixels !

        int nLineHeight = (int) -AndroidUIManager.getActualFontSize(22);    // height of a line
        // nLineHeight is negative, so each row sits one line further along negative y. yVal starts
        // at one line and is bumped before every row, so the first row is two lines out.
        int yVal = nLineHeight;                                                         // Y offset from top
        boolean isTitleNext = true;

        Vector2D v = new Vector2D(0, -AndroidUIManager
                .getActualFontSize(10));

        // The name, when present, is the title. Otherwise a nonzero Hip number takes the title
        // slot instead of a row. HD and Gliese always go in as rows.
        if (HasName()) {
            isTitleNext = false;
            DataDisplay data1 = new DataDisplay(GetName(), v, spxTypeface);
            data1.lineType = DataDisplay.LineType.TITLE;
            arrDataDisplays.add(data1);
        }

        if (Hip != 0) {
            String title = "Hip";
            String temp = Integer.toString(Hip);

            if (isTitleNext) {
                DataDisplay data1 = new DataDisplay(title, temp, v, spxTypeface);
                data1.lineType = DataDisplay.LineType.TITLE;
                arrDataDisplays.add(data1);
            } else {
                yVal += nLineHeight;
                arrDataDisplays.add(new DataDisplay(title, temp, new Vector2D(0, yVal), spxTypeface));
            }
        }

        if (HD != 0) {
            String title = "HD";
            String temp = Integer.toString(HD);

            yVal += nLineHeight;

            arrDataDisplays.add(new DataDisplay(title, temp, new Vector2D(0, yVal), spxTypeface));
        }

        if (Gliese != null) {
            String title = "Gliese:";
            String temp = Gliese;

            yVal += nLineHeight;

            arrDataDisplays.add(new DataDisplay(title, temp, new Vector2D(0, yVal), spxTypeface));
        }

        // The position length is in parsecs, and 3.26156 converts it to light years, so 10 pc
        // becomes 32.6 ly. That is why LY is passed as the source unit.
        float distY = CalculateDistanceInParsecs() * 3.26156f;

		/*
		 * Distances are either ly or parsecs
		 */
		DistanceUnits source_units = DistanceUnits.LY;
        DistanceUnits target_units = displayAsParsecs ? DistanceUnits.Parsec : DistanceUnits.LY;

        String temp = super.distanceFormatted(distY, source_units, target_units, context);

        yVal += nLineHeight;
        arrDataDisplays.add(new DataDisplay(context.getString(R.string.Distance), temp,
                new Vector2D(0, yVal), spxTypeface));

        yVal += nLineHeight;
        arrDataDisplays.add(new DataDisplay(context.getString(R.string.Spectral_Class), Spectrum,
                new Vector2D(0, yVal), spxTypeface));

        // One decimal place, so 4.83 shows as 4.8.
        DecimalFormat df = new DecimalFormat("#0.0");
        String magAbs = df.format(AbsMag);
        String magVis = df.format(apparentMagnitude());
        yVal += nLineHeight;
        arrDataDisplays.add(new DataDisplay(context.getString(R.string.Absolute_Magnitude), magAbs,
                new Vector2D(0, yVal), spxTypeface));
        yVal += nLineHeight;
        arrDataDisplays.add(new DataDisplay(context.getString(R.string.Apparent_Magnitude), magVis,
                new Vector2D(0, yVal), spxTypeface));

        Vector2D lvRaDec = new Vector2D(ra, dec);

        yVal += nLineHeight;
        arrDataDisplays.add(new DataDisplay(context.getString(R.string.Right_Ascension),
                Coordinates.degreesDecimalToHMS(lvRaDec.x), new Vector2D(0, yVal),
                spxTypeface));
        yVal += nLineHeight;
        arrDataDisplays.add(new DataDisplay(context.getString(R.string.Declination),
                Coordinates.degreesDecimalToD_arcM_arcS(lvRaDec.y), new Vector2D(0, yVal),
                spxTypeface));

        yVal += nLineHeight;
        // The azimuth and altitude rows carry no value here; only their line type marks them.
        DataDisplay lAzimuth = new DataDisplay(context.getString(R.string.Azimuth), null,
                new Vector2D(0, yVal), spxTypeface);
        lAzimuth.lineType = DataDisplay.LineType.AZIMUTH;
        arrDataDisplays.add(lAzimuth);

        yVal += nLineHeight;
        DataDisplay lAltitude = new DataDisplay(context.getString(R.string.Altitude), null,
                new Vector2D(0, yVal), spxTypeface);
        lAltitude.lineType = DataDisplay.LineType.ALTITUDE;
        arrDataDisplays.add(lAltitude);


        // The total height is recomputed from the list size, which also counts any entries already
        // in arrDataDisplays when this method was called.
        yVal = (arrDataDisplays.size() * nLineHeight);

        return determineDataBoxSize(arrDataDisplays, yVal);

    }

	/**
	 * A sentinel compared by reference: convert returns this exact object only when parsing fails.
	 */
	public static final Integer NULL=new Integer(0);
	
	
	private static Integer convert(String integer) {
		try {
			return Integer.valueOf(integer);
		} catch (NumberFormatException e) {
			return NULL;
		}
	}

    /**
     * @return bayer flamstead name which is a combination of greek letter (or number) and constellation name
     */
    public String retrieveBayerFlamsteed(Map<String, String> greekAlphabet, Map<String, String> constellationNames) {
        String lsBayerFlamsteed = null;
        String letter = NULL.toString();
        String constellation = null;

        String num = "";

        if (bayerFlamsteed == null)
            return lsBayerFlamsteed;
        String c = bayerFlamsteed;
        int n = c.length();
        int k = 0;
        int i;

        // Walks the string with cursor k. A digit at the front is moved into num, a digit further
        // in is dropped, and any other character advances k. The loop runs length-1 times, so the
        // last character is never examined. For "21Alp And" this leaves num "21" and c "Alp And".
        for (i = 0; i < n - 1; i++) {
            String digit = c.substring(k, k + 1);
            // A parsed "0" comes from Integer.valueOf, which is a different object from NULL, so
            // "0" also passes the reference test.
            if (!digit.equals("") && (convert(digit) != NULL || digit == "0")) {
                if (k > 0) {
                    String start = c.substring(0, k);
                    String end = c.substring(k + 1);
                    c = start + end;
                } else {
                    num += c.substring(0, 1);
                    c = c.substring(k + 1);
                }
            } else
                k++;
        }

        String newC = removeSpaces(c);

        String letterKey = null, constellationKey = null; // either greek letter or numeric

        // Six characters split 3+3 ("AlpAnd" gives Alp and And). Fewer than five are a
        // constellation only ("Cyg"). Five, or more than six, split 2 plus the rest ("MuCen" gives
        // Mu and Cen).
        if (newC.length() == 6) {
            letterKey = newC.substring(0, 3);
            constellationKey = newC.substring(3);
        } else if(newC.length() < 5) {
            constellationKey = newC.substring(0, Math.min(3, newC.length()));
        } else {
            letterKey = newC.substring(0, 2);
            constellationKey = newC.substring(2);
        }

        // An unknown letter key is shown as is. With no letter key, the leading digits stand in,
        // so "61Cyg" becomes "61 " plus the name found for Cyg. A missing constellation key yields
        // the text null.
        if(letterKey != null) {
            letter = greekAlphabet.get(letterKey);
            if(letter == null)
                letter = letterKey;
        } else {
            letter = num;
        }

        if(constellationKey != null) {
            constellation = constellationNames.get(constellationKey);
        }

        lsBayerFlamsteed = letter + " " + constellation;
        return lsBayerFlamsteed;
    }


	public int getID(){ return StarID; }
	
	private static String removeSpaces(String s){
		StringTokenizer st = new StringTokenizer(s, " ", false);
		String t = "";
		while (st.hasMoreElements())
		t += st.nextElement();
		return t;
	}

    public StarCell getStarCell() {
        return starCell;
    }

    public void setStarCell(StarCell starCell) {
        this.starCell = starCell;
    }

    @Override
    public float GetFOVSize() {
        return 4.0f;
    }

    @Override
    public int getIconResId() {
        return R.raw.star;
    }

    @Override
    public String GetLocalisedAppIndexingTitle() {
        String lsTitle = spxContext.getString( R.string.AppIndexing_Title_Stars );
        return MessageFormat.format( lsTitle, GetName() );
    }

    @Override
    public String GetLocalisedAppIndexingDescription() {
        String lsDescription = spxContext.getString( R.string.AppIndexing_Description_Stars );
        return MessageFormat.format( lsDescription, GetName() );
    }

    @Override
    public boolean CanBeAppIndexed() {
        return HasName();
    }

    private static float brightestStar=0.f;
    private static float dimmestStar=0.f;
    public static final float BRIGHTEST_STAR=15.f;
    public static final float DIMMEST_STAR=10.0F;

    public static float pixelsFromTouch=0;

    public static final int kLabelFontSize=8;
}
