precision mediump float;
varying highp vec2 textureCoordinate;
uniform sampler2D inputTexture;
void main() {
    gl_FragColor = texture2D(inputTexture, textureCoordinate);
}
