uniform mat4 uMVPMatrix;
uniform mat4 uMMatrix;
uniform vec3 uLightDirection;
uniform vec3 uEyePos;
attribute vec4 aPosition;
attribute vec3 aNormal;
attribute vec2 aTextureCoord;
varying vec2 vTextureCoord;
varying vec3 vPosition;
varying float vLight;

void main()
{
	gl_Position = uMVPMatrix * aPosition;
	vTextureCoord = aTextureCoord;
	vPosition = aPosition.xyz;
	vec3 normal = normalize((uMMatrix * vec4(aNormal, 0.0)).xyz);
	vLight = abs(dot(normal, uLightDirection)) * 0.5 + 0.5;
}
