/*
 * Composites frames of an ImageAnimator animation onto the input through a second texture. On each
 * call, checkSetUp renders the drawable at the shared GlFilter.frameTimeNs and uploads the bitmap
 * as frameTexture. initProgramHandle finds the textTexture sampler, and onDraw binds frameTexture
 * to texture unit 1 for it. onFinish deletes whichever texture id is current.
 */
package com.daasuu.epf.filter;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES30;
import android.util.Log;

import app.gl.texture.TextureLoader;
import app.drawable.DrawableBitmaps;
import app.drawable.ImageAnimator;

import java.util.Map;

public class LottieFilter extends GlFilter {
    private int textTextureHandle;

    /**
     * Latest uploaded overlay texture id; it is 0, the int default, until the first upload
     * succeeds.
     */
    public int frameTexture;
    private Context context;
    private boolean isPreview;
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
     * The input's left half is the picture, and its right half, read at x + 0.5, gives a mask in
     * its red channel. Red 0 shows the overlay, red 1 shows the input, and 0.5 blends them evenly.
     */
    private static final String FRAGMENT_SHADER =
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
                    "    gl_FragColor = mix(fromColor,textColor,textColor2.r);\n" +
                    "}";

    private ImageAnimator lottieImageDrawable;
    private int i = 0;

    public LottieFilter(Context context, ImageAnimator lottieImageDrawable) {
        // Chains to the three-argument constructor, then stores the drawable and sets isPreview
        // from isAutoPlay, so a null drawable throws here.
        this(context, VERTEX_SHADER, FRAGMENT_SHADER);
        this.context = context;
        this.lottieImageDrawable = lottieImageDrawable;
        isPreview = lottieImageDrawable.isAutoPlay();
    }

    public LottieFilter(Context context, String vertexShader, String fragmentShader) {
        super(context, vertexShader, fragmentShader);

    }

    /**
     * Used by subclasses with their own shaders; isPreview is not set here and stays false.
     */
    public LottieFilter(Context context, String vertexShader, String fragmentShader, ImageAnimator lottieImageDrawable) {
        super(context, vertexShader, fragmentShader);
        this.context = context;
        this.lottieImageDrawable = lottieImageDrawable;
    }

    @Override
    public FilterType getFilterType() {
        return FilterType.LOTTIE;
    }

    @Override
    public void initProgramHandle() {
        super.initProgramHandle();
        // Looked up once per program; onDraw points this sampler at unit 1.
        textTextureHandle = GLES30.glGetUniformLocation(mProgramHandle, "textTexture");
    }

    @Override
    public void checkSetUp() {
        try {
            // 2,500,000,000 ns becomes 2500 ms after the cast.
            int timeMs = (int) (GlFilter.frameTimeNs / 1000000);
            Log.i("TAG", "draw: time" + timeMs + "++++" + GlFilter.frameTimeNs / 1000000);
            // Each call renders the drawable for the current time and uploads it as a new texture.
            // Any failure, including a null drawable from the three-argument constructor, is only
            // printed, and frameTexture keeps its previous id.
            Bitmap bitmap = DrawableBitmaps.drawableToBitmapAtTime(lottieImageDrawable, timeMs / lottieImageDrawable.getScale());
            frameTexture = TextureLoader.loadTexture(context, bitmap);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        super.checkSetUp();

    }

    @Override
    protected void onDraw(Map<String, Integer> handles) {
        super.onDraw(handles);

        Log.i("TAG", "onDraw: " + frameTexture);

        // Unit 1 is made active first so the bind lands there, and the sampler index 1 below must
        // name the same unit.
        GLES30.glActiveTexture(GLES30.GL_TEXTURE1);
        GLES30.glBindTexture(getTextureType(), frameTexture);

        GLES30.glUniform1i(textTextureHandle, 1);

    }

    @Override
    protected void onFinish() {
        super.onFinish();
        // Deletes only the id held now, after the base class has finished.
        int[] textures = {frameTexture};
        GLES30.glDeleteTextures(textures.length, textures, 0);
    }

    @Override
    public void release() {

        super.release();
    }
}
