precision mediump float;
uniform sampler2D diffuseTexture;
uniform sampler2D flowTexture;
uniform sampler2D mathTexture;
uniform float uCloudAnimPhase;
uniform vec4 uFresnelColor;
varying vec2 vTextureCoord;

void main()
{
	vec2 flow = (texture2D(flowTexture, vTextureCoord).rg - 0.5) * 0.02;
	float wave = texture2D(mathTexture, vec2(uCloudAnimPhase, 0.5)).r;
	vec4 colour = texture2D(diffuseTexture, vTextureCoord + flow * wave);
	gl_FragColor = mix(colour, uFresnelColor, 0.3);
}
