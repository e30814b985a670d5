package com.welratec.starchart;

import com.welratec.android.opengl.Bliss;
import com.welratec.android.opengl.CGPoint;
import com.welratec.android.opengl.CGRect;
import com.welratec.android.opengl.Texture2D;
import com.welratec.android.opengl.Vector2D;

import java.util.Random;

public class LensFlare {

    Texture2D polySpread;
    Texture2D chromaFan;

    private static final int kiPolyCount = 8;	// # of spreads

    float[] positions;
    float[] scales;
    float[] opacities;

    Vector2D screenCentre;

    float lengthMax;

    private Vector2D lightPosition;
    private Vector2D direction;
    private Vector2D position;
    private Vector2D fanPosition;

    private float opacity;

    private CGPoint point;
    private CGPoint fanPoint;


    public LensFlare(CGRect screen, Texture2D polySpread, Texture2D chromaFan) {

        // Load texture objects when creating

        this.polySpread = polySpread;
        this.chromaFan = chromaFan;


        // Generate random distribution for polygon spread

        positions = new float[kiPolyCount];
        scales = new float[kiPolyCount];
        opacities = new float[kiPolyCount];

        Random generator = new Random();

        for (int i = 0; i < kiPolyCount; i++)
        {
            // Randomly vary position multiplier along trail between sun and screen center
            positions[i] = (float)Math.abs(generator.nextInt() % 1000 / 333.3f) - 2f;

            // Randomly vary scale
            scales[i] = (float)Math.abs(generator.nextInt() % 1000 / 500.0f) + 0.1f;

            // Randomly vary opacity
            opacities[i] = (float)Math.abs(generator.nextInt() % 1000 / 2000.0f) + 0.2f;
        }


        // pre-calculate vector lengths

        screenCentre = new Vector2D(screen.size.width / 2f, screen.size.height / 2f);

        // This is the centre-to-corner distance, about 466.5 for an 800 by 480 screen.
        lengthMax = (float) screenCentre.length();

        lightPosition = new Vector2D();
        direction = new Vector2D();
        position = new Vector2D(0, 0);

        opacity = 0;

        point = new CGPoint();
        fanPoint = new CGPoint();
    }

    public void draw(CGPoint lightPoint)
    {
        lightPosition.set(lightPoint.x, lightPoint.y);

        // get vector from center to sun
        direction = Vector2D.subtract(lightPosition, screenCentre);

        // masterOpacity is 0 at the centre and 1 at a corner. It goes above 1 when the sun is off
        // screen farther out, and nothing clamps it.
        float lengthCurrent = (float) direction.length();


        // master opacity grows with the sun's distance from the screen centre
        float masterOpacity = lengthCurrent / lengthMax;


        float angle = (float) Math.toDegrees( Math.atan2(direction.y, direction.x) );


        // calculate polygon spread based on sun position and centre
        for (int i = 0; i < kiPolyCount; i++)
        {
            opacity = opacities[i] * masterOpacity;

            // Opacity drives RGB with alpha fixed at 1, so dimming comes from the colour values,
            // not from alpha.
            Bliss.glColor4f(opacity, opacity, opacity, 1f);

            // distance off screen centre * scaled random distance
            position.set(direction.x, direction.y);
            position.scalarMultiply(positions[i]);

            position.add(lightPosition);

            point.x = position.x;
            point.y = position.y;

            polySpread.drawCentredAtPoint(point,  angle, scales[i]);
        }


        // calculate chromatic fan based on sun position and centre
        fanPosition = Vector2D.scalarMultiply(direction, -2f);

        // The factor -2 mirrors the sun through the centre: with centre (400, 240) and sun (500,
        // 240), the fan lands at (300, 240).
        fanPosition.add(lightPosition);

        Bliss.glColor4f(masterOpacity, masterOpacity, masterOpacity, 1f);

        fanPoint.x = fanPosition.x;
        fanPoint.y = fanPosition.y;

        // Chromatic fan is 90 degrees out of phase with spread
        chromaFan.drawCentredAtPoint(fanPoint, angle - 90f, 10f * masterOpacity);
    }
}
