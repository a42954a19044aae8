attribute vec3 position;
attribute vec2 texcoord0;
uniform mat4 modelViewProjectionMatrix;
uniform mat3 texCoordMatrix;
varying vec2 vTexcoord;
varying vec2 vMaskcoord;

void main() {
	gl_Position = modelViewProjectionMatrix * vec4(position, 1.0);
	vTexcoord = (texCoordMatrix * vec3(texcoord0, 1.0)).xy;
	vMaskcoord = texcoord0;
}
