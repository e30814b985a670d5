precision mediump float;
uniform sampler2D diffuseTexture;
uniform sampler2D flowTexture;
uniform sampler2D gradientShadeTexture;
uniform sampler2D mathTexture;
uniform float uCloudAnimPhase;
varying vec2 vTextureCoord;
varying float vLight;

void main()
{
	vec2 flow = (texture2D(flowTexture, vTextureCoord).rg - 0.5) * 0.01;
	float wave = texture2D(mathTexture, vec2(uCloudAnimPhase, 0.5)).r;
	vec4 colour = texture2D(diffuseTexture, vTextureCoord + flow * wave);
	gl_FragColor = colour * texture2D(gradientShadeTexture, vec2(vLight, 0.5));
}
