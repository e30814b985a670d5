precision mediump float;
uniform sampler2D diffuseTexture;
uniform sampler2D normalTexture;
uniform sampler2D gradientShadeTexture;
varying vec2 vTextureCoord;
varying vec3 vLightTangent;
varying float vLight;

void main()
{
	vec3 normal = normalize(texture2D(normalTexture, vTextureCoord).rgb * 2.0 - 1.0);
	float relief = clamp(dot(normal, normalize(vLightTangent)), 0.0, 1.0);
	vec4 shade = texture2D(gradientShadeTexture, vec2(vLight, 0.5));
	gl_FragColor = texture2D(diffuseTexture, vTextureCoord) * shade * (0.5 + 0.5 * relief);
}
