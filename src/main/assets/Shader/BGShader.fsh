precision mediump float;
uniform sampler2D mainTex;
uniform sampler2D maskTex;
uniform int alphaMode;
uniform int maskReverse;
uniform float maskFade;
uniform float brightness;
varying vec2 vTexcoord;
varying vec2 vMaskcoord;

// alphaMode 0: the sprite's own alpha times maskFade; otherwise the mask (dark = shown, or light =
// shown with maskReverse) cuts it as well.
void main() {
	vec4 color = texture2D(mainTex, vTexcoord);
	float mask = texture2D(maskTex, vMaskcoord).r;
	if (maskReverse == 0) {
		mask = 1.0 - mask;
	}
	float alpha = color.a * maskFade;
	if (alphaMode != 0) {
		alpha *= mask;
	}
	gl_FragColor = vec4(color.rgb * brightness, alpha);
}
