precision mediump float;
uniform sampler2D ringDiffuseTex;
uniform float uPlanetRadius2;
uniform float distance2PlanetRadius2;
varying vec2 vTextureCoord;
varying vec3 vPosition;
varying float vLight;

void main()
{
	// The planet's shadow falls on the ring where the ring lies within the planet's radius of the shadow line
	float inShadow = step(dot(vPosition.xz, vPosition.xz), uPlanetRadius2 * distance2PlanetRadius2);
	vec4 colour = texture2D(ringDiffuseTex, vTextureCoord);
	gl_FragColor = vec4(colour.rgb * vLight * (1.0 - 0.5 * inShadow), colour.a);
}
