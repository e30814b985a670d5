/*
 * Builds, at construction, a flat mesh of `count` randomly sized solar prominence arcs spaced
 * around a circle of radius 0.5 in the z = 0 plane. Each arc is a strip of SEGMENTS quads between
 * an outer half-circle, stretched upward, and an inner half-circle at 70% of its size. Vertex
 * colours grade between a yellow and a dark red, and U coordinates advance along the arc. All
 * triangles go into one surface. Its material holds the prominence texture and a dynamic shader
 * that scrolls UVs and uses vertex colours with no lights.
 */
package com.welratec.starchart;

import android.opengl.GLES20;

import com.welratec.android.opengl.Color;
import com.welratec.android.opengl.Color3D;
import com.welratec.android.opengl.DynamicShader;
import com.welratec.android.opengl.Extensions;
import com.welratec.android.opengl.Material;
import com.welratec.android.opengl.Mesh;
import com.welratec.android.opengl.OpenGLTexture3D;
import com.welratec.android.opengl.OpenGLTexture3DSettings;
import com.welratec.android.opengl.Surface;
import com.welratec.android.opengl.TextureCoord;
import com.welratec.android.opengl.Vector2D;
import com.welratec.android.opengl.Vector3D;
import com.welratec.android.opengl.Vertex3D;

import javax.microedition.khronos.opengles.GL10;

public class SolarProminences extends Mesh {

    private static int SEGMENTS=16;

    /// Sphere radius
    private float sphereRadius=0.5f;

    public SolarProminences(float sizeMin, float sizeMax, int count) {

        // The capacity SEGMENTS*2*count + count*2 equals the 2*(SEGMENTS+1) vertices added for
        // each prominence. With SEGMENTS at 16 that is 34 per prominence, so 5 prominences need
        // 170.
        super(Vector3D.ZERO(), Vector3D.ZERO(), Vector3D.ONE(), SEGMENTS*2 * count + count * 2);

        super.setName( "Prominences" );

        super.setColor( new Color(0, 0, 0, 0) );

        Surface surfaceProm = new Surface( "Prominences Surface", SEGMENTS * 2 * 3 * count, 0 );
        addSurface( surfaceProm );

        float lfRotationStep = 360.0f / count;
        float rot,size,stretch,distanceFromCenter;

        Color3D colourCenter = new Color3D(1.f, 0.9f, 0.3f, 1.f);
        Color3D colourEdge = new Color3D(0.7f, 0.02f, 0.f, 1.f);

        for (int c = 0; c < count; c++) {
            // Each prominence gets its own sector of 360/count degrees plus a random angle inside
            // it, so the arcs spread around the circle without lining up. With count 8, the third
            // one (c = 2) lands between 90 and 135 degrees.
            float rotationStepOffset = (float)(Math.random() * lfRotationStep);

            rot = c * lfRotationStep + rotationStepOffset;
            size = (float)(Math.random()*(sizeMax-sizeMin) + sizeMin);
            stretch = (float)((Math.random()*1.5)+1.0);
            // The base sits just inside the sphere rim, pulled in by a fifth of the size: size 0.1
            // gives 0.5 - 0.02 = 0.48. The random enlargement further down does not change this
            // distance.
            distanceFromCenter = sphereRadius - (0.2f * size);

            Vector2D lvRotation = new Vector2D();
            lvRotation.x= (float) Math.cos( Math.toRadians(rot) );
            lvRotation.y= (float) Math.sin( Math.toRadians(rot) );

            Vector2D offsetFromCenter= new Vector2D();
            offsetFromCenter.x = lvRotation.x*distanceFromCenter;
            offsetFromCenter.y = lvRotation.y*distanceFromCenter;

            float lfUPhaseOffset= (float)Math.random();
            // The U span is random in [0.05, 0.2) and is halved below to [0.025, 0.1). It sets how
            // much texture one arc covers, while the random phase sets where along the texture the
            // arc starts.
            float lfUScale= (float)(((Math.random()*0.15f)+0.05f));
            lfUScale*=0.5f; // Only use half of the texture

            // A reversed prominence negates its U coordinates, which mirrors the texture along the
            // arc, and it runs its colour gradient from the other end.
            int reverse= 1;

            if(Math.random()<0.5) {
                reverse= -1;
            }

            if( Math.random()>0.8f )
            {
                // Occasionally enlarge a prominence
                size *= (Math.random() * 3) + 1;
            }

            float innerSize= size*0.7f;
            float outerSize= size;

            // Degrees between samples: 11.25 with 16 segments, so i from 0 to SEGMENTS sweeps a
            // half circle from (-1, 0) over (0, 1) to (1, 0) in local space.
            float udiv= 180.f/SEGMENTS;

            int []  verticesInner = new int[(SEGMENTS * 2) + 1];
            int []  verticesOuter = new int[(SEGMENTS * 2) + 1];

            float uStep= 1.f/(float)SEGMENTS;

            for (int i = 0; i <= SEGMENTS; i++) {
                float mu=i*1.0f/(SEGMENTS*1.0f);

                float rotAngle= (i*udiv);
                float XPos = (float)-Math.cos( Math.toRadians( rotAngle ) );
                float YPos = (float) Math.sin( Math.toRadians( rotAngle ) );

                Vector2D lvPosition;
                // Only the outer edge is stretched; the inner edge uses the plain arc
                float y = YPos * outerSize;
                // The lift grows with the stretch factor. With outerSize 0.1 at the top (YPos 1),
                // the result is 0.1 * 0.9^3 * stretch, about 0.146 when stretch is 2.
                y = (float)(y * (Math.pow(1-y, 3)*stretch));

                lvPosition = Vector2D.Rotate( new Vector2D( XPos * outerSize, y ), rot -90 );


                // U runs from the phase offset to phase plus lfUScale along the arc. Phase 0.3
                // with scale 0.05 gives 0.3 to 0.35, or -0.3 to -0.35 when reversed.
                float lfU= ((i*uStep)*lfUScale + lfUPhaseOffset) * reverse;

                Color3D vertexColor;

                if( reverse == 1 )
                    vertexColor = new Color3D(
                            Extensions.lerp2D( 1-mu, colourCenter.red, colourEdge.red ),
                            Extensions.lerp2D( 1-mu, colourCenter.green, colourEdge.green ),
                            Extensions.lerp2D( 1-mu, colourCenter.blue, colourEdge.blue ),
                            Extensions.lerp2D( 1-mu, colourCenter.alpha, colourEdge.alpha ) );
                else
                    vertexColor = new Color3D(
                            Extensions.lerp2D( mu, colourCenter.red, colourEdge.red ),
                            Extensions.lerp2D( mu, colourCenter.green, colourEdge.green ),
                            Extensions.lerp2D( mu, colourCenter.blue, colourEdge.blue ),
                            Extensions.lerp2D( mu, colourCenter.alpha, colourEdge.alpha ) );


                // The outer edge takes V 0 and the inner edge V 1 at the same U, so the texture's
                // V axis spans the width of the band.
                verticesOuter[i] = addVertex( new Vertex3D( offsetFromCenter.x+lvPosition.x , offsetFromCenter.y+lvPosition.y ,0.0f ) , new TextureCoord( lfU, 0.f ) );
                setColor( verticesOuter[i], vertexColor );

                lvPosition = Vector2D.Rotate( new Vector2D( XPos * innerSize, YPos * innerSize ), rot -90 );
                verticesInner[i] = addVertex( new Vertex3D(  offsetFromCenter.x+lvPosition.x , offsetFromCenter.y+lvPosition.y ,0.0f ) , new TextureCoord( lfU, 1.f ) );
                setColor( verticesInner[i], vertexColor );

                // From the second sample on, two triangles join this inner/outer pair to the
                // previous pair to form a quad. Indices are narrowed to short, so every index
                // addVertex returns must fit in a short.
                if(i>0) {
                    surfaceProm.addTriangle( (short)verticesInner[i], (short)verticesOuter[i], (short)verticesOuter[i-1]);
                    surfaceProm.addTriangle( (short)verticesInner[i], (short)verticesOuter[i-1], (short)verticesInner[i-1]);
                }

            }
        }


        OpenGLTexture3DSettings settingsProm = new OpenGLTexture3DSettings(false, GL10.GL_REPEAT, GLES20.GL_CLAMP_TO_EDGE, GL10.GL_LINEAR, GL10.GL_LINEAR);
        OpenGLTexture3D txProm = new OpenGLTexture3D(R.raw.solar_prom, StarChartBase.getContext(), settingsProm );

        // prominence material
        Material matProm = new Material( "Prominences material",  1.f, new Color3D( 0.5f, 0.5f, 0.5f, 1.f ),Color3D.BLACK(), Color3D.WHITE() );
        matProm.addTexture( txProm );

        // prominence shader
        short lsShaderFlags[]= {0,0,0,0,0,0,0,0,0,0};

        lsShaderFlags[DynamicShader.ShaderProperty_UVArray]= 1;
        lsShaderFlags[DynamicShader.ShaderProperty_ColorArray]= 1;
        // These flags turn on per-vertex UVs, per-vertex colours and UV scrolling. The scroll
        // speed set next has a zero second component.
        lsShaderFlags[DynamicShader.ShaderProperty_UVScrolling]= 1;

        DynamicShader lSunFlameShader= new DynamicShader(lsShaderFlags);
        lSunFlameShader.setUVScrollingSpeed(20.0, 0.0);

        lSunFlameShader.miTextures=1;
        lSunFlameShader.miLights=0;
        lSunFlameShader.compile();

        // Apply the shader to the material
        matProm.applyShader( lSunFlameShader );

        surfaceProm.applyMaterial( matProm );
    }

}
