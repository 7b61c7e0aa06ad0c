precision mediump float;
varying highp vec2 textureCoordinate;
uniform sampler2D inputTexture;
// the whole frame, shrunk, in each of the four quarters
void main() {
    gl_FragColor = texture2D(inputTexture, fract(textureCoordinate * 2.0));
}
