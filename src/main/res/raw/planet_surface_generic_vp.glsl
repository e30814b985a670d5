uniform mat4 uMVPMatrix;
uniform mat4 uMMatrix;
uniform vec3 uLightDirection;
attribute vec4 aPosition;
attribute vec2 aTextureCoord0;
varying vec2 vTextureCoord;
varying float vLight;

void main()
{
	gl_Position = uMVPMatrix * aPosition;
	vTextureCoord = aTextureCoord0;
	vec3 normal = normalize((uMMatrix * vec4(aPosition.xyz, 0.0)).xyz);
	vLight = dot(normal, uLightDirection) * 0.5 + 0.5;
}
