uniform mat4 uMVPMatrix;
uniform mat4 uMMatrix;
uniform mat3 uIMMatrix;
uniform vec3 uLightPos;
attribute vec4 aPosition;
attribute vec3 aNormal;
attribute vec3 aTangent;
attribute vec3 aBitangent;
attribute vec2 aTextureCoord;
varying vec2 vTextureCoord;
varying vec3 vLightTangent;
varying float vLight;

void main()
{
	gl_Position = uMVPMatrix * aPosition;
	vTextureCoord = aTextureCoord;
	vec3 worldPosition = (uMMatrix * aPosition).xyz;
	vec3 toLight = uIMMatrix * normalize(uLightPos - worldPosition);
	vLightTangent = vec3(dot(toLight, aTangent), dot(toLight, aBitangent), dot(toLight, aNormal));
	vLight = dot(aNormal, toLight) * 0.5 + 0.5;
}
