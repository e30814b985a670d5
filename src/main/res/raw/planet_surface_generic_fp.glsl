precision mediump float;
uniform sampler2D diffuseTexture;
uniform sampler2D gradientShadeTexture;
varying vec2 vTextureCoord;
varying float vLight;

void main()
{
	vec4 shade = texture2D(gradientShadeTexture, vec2(vLight, 0.5));
	gl_FragColor = texture2D(diffuseTexture, vTextureCoord) * shade;
}
