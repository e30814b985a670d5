uniform mat4 uMVPMatrix;
uniform mat3 uMMatrix;
uniform vec3 uLightDirection;
uniform vec3 uEyePos;
attribute vec4 aPosition;
varying vec2 vAtmosphereCoord;

void main()
{
	gl_Position = uMVPMatrix * aPosition;
	vec3 normal = normalize(uMMatrix * aPosition.xyz);
	vec3 toEye = normalize(uEyePos - aPosition.xyz);
	vAtmosphereCoord = vec2(dot(normal, uLightDirection) * 0.5 + 0.5, 1.0 - abs(dot(normal, toEye)));
}
