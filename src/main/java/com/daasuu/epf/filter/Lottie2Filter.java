/*
 * Variant of LottieFilter that keeps its per-frame overlay texture and its texture unit 1 binding
 * but uses its own shaders. The overlay is laid over the input using the overlay's own alpha
 * rather than a mask taken from the input.
 */
package com.daasuu.epf.filter;

import android.content.Context;

import app.drawable.ImageAnimator;

public class Lottie2Filter extends LottieFilter {
    /**
     * Halves the x texture coordinate, so textureCoordinate.x runs 0..0.5 and an unscaled lookup
     * sees only the left half of inputTexture.
     */
    private static final String VERTEX_SHADER =
            "uniform mat4 uMVPMatrix;                                   \n" +
                    "attribute vec4 aPosition;                                  \n" +
                    "attribute vec4 aTextureCoord;                              \n" +
                    "varying vec2 textureCoordinate;                            \n" +
                    "void main() {                                              \n" +
                    "    gl_Position = uMVPMatrix * aPosition;                  \n" +
                    "    textureCoordinate = vec2(aTextureCoord.x/2.0,aTextureCoord.y);                  \n" +
                    "}                                                          \n";

    /**
     * The overlay is read at (2x, 1 - y), covering it fully but flipped vertically, and the input
     * at (x, y). mix weights by overlay alpha, so alpha 0.25 yields 75% input and 25% overlay, and
     * a transparent overlay leaves the input unchanged.
     */
    private static final String FRAGMENT_SHADER2 =
            "precision highp float;\n" +
                    "varying highp vec2 textureCoordinate;\n" +
                    "uniform sampler2D inputTexture;\n" +
                    "uniform sampler2D textTexture;\n" +
                    "\n" +
                    "void main()\n" +
                    "{\n" +
                    "    vec2 toinputTexture = vec2(textureCoordinate.x*2.0,1.0-textureCoordinate.y);\n" +
                    "    vec4 fromColor = texture2D(textTexture, toinputTexture);\n" +
                    "    vec2 toTextTexture = vec2(textureCoordinate.x,textureCoordinate.y);\n" +
                    "    vec4 textColor = texture2D(inputTexture, toTextTexture);\n" +
                    "    vec2 toTextTexture2 = vec2(0.5+textureCoordinate.x,textureCoordinate.y);\n" +
                    "    vec4 textColor2 = texture2D(inputTexture, toTextTexture2);\n" +
                    "    gl_FragColor = mix(textColor,fromColor,fromColor.a);\n" +
                    "}";

    public Lottie2Filter(Context context, ImageAnimator lottieImageDrawable) {
        // The textTexture lookup, per-frame overlay upload and unit-1 binding all come from
        // LottieFilter; only the shaders differ.
        super(context, VERTEX_SHADER, FRAGMENT_SHADER2, lottieImageDrawable);

    }

    @Override
    public FilterType getFilterType() {
        return FilterType.LOTTIE2;
    }


}
