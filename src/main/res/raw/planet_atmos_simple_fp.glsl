precision mediump float;
uniform sampler2D atmos_frontcolor;
varying vec2 vAtmosphereCoord;

void main()
{
	gl_FragColor = texture2D(atmos_frontcolor, vAtmosphereCoord);
}
