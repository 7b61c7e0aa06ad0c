/*
 * Skews the input picture over time by shifting each fragment's texture lookup in proportion to
 * the other axis. initProgramHandle parses two fixed sets of four corners into startPoint and
 * endPoint, and checkSetUp looks up the gifAngle uniform. Each onDraw then interpolates the
 * corners by the shared static GlFilter.frameTimeNs, turns them into shear factors and uploads
 * them. getShear reads both arrays whenever the frame time is in range, so initProgramHandle must
 * have run by then.
 */
package com.daasuu.epf.filter;

import android.content.Context;
import android.opengl.GLES20;

public class GlXYfilter2 extends GlFilter {
    private Context context;
    private static final String VERTEX_SHADER =
            "uniform mat4 uMVPMatrix;                                   \n" +
                    "attribute vec4 aPosition;                                  \n" +
                    "attribute vec4 aTextureCoord;                              \n" +
                    "varying vec2 textureCoordinate;                            \n" +
                    "void main() {                                              \n" +
                    "    gl_Position = uMVPMatrix * aPosition;                  \n" +
                    "    textureCoordinate = aTextureCoord.xy;                  \n" +
                    "}                                                          \n";

    /**
     * Samples at (x + gifAngle.r * y, y + gifAngle.g * x); with r = 0 and g = 0.5, the fragment at
     * (0.4, 0.2) reads texel (0.4, 0.4).
     */
    private static final String FRAGMENT_SHADER = "precision highp float;\n" +
            "varying highp vec2 textureCoordinate;\n" +
            "uniform sampler2D inputTexture;\n" +
            "uniform vec2 gifAngle;\n" +
            "\n" +
            "void main()\n" +
            "{\n" +
            "    vec2 toTexture = vec2(((textureCoordinate.x+gifAngle.r*textureCoordinate.y)),((textureCoordinate.y)+gifAngle.g*textureCoordinate.x));\n" +
            "    vec4 mipColor = texture2D(inputTexture, toTexture);\n" +
            "    gl_FragColor = mipColor;\n" +
            "}";
    private int shearHandle;
    /**
     * Eight values, the x and y of four corners in getPoint's order; null until initProgramHandle
     * runs.
     */
    private float[] startPoint;
    private float[] endPoint;

    public GlXYfilter2(Context context) {
        this(context, VERTEX_SHADER, FRAGMENT_SHADER);
        this.context = context;
    }

    public GlXYfilter2(Context context, String vertexShader, String fragmentShader) {
        super(context, vertexShader, fragmentShader);
    }

    private float[] getImagePoint(String startPoint) {
        float[] startCoords = {0, 0, 0, 0};
        String[] points = startPoint.split(";");
        String[] endPoint1 = points[0].split(",");
        float x1 = Float.parseFloat(endPoint1[0]);
        float y1 = Float.parseFloat(endPoint1[1]);
        String[] endPoint2 = points[1].split(",");
        float x2 = Float.parseFloat(endPoint2[0]);
        float y2 = Float.parseFloat(endPoint2[1]);

        startCoords[0] = 720 / (x2 - x1);
        startCoords[1] = 1280 / (y2 - y1);

        startCoords[2] = (x1 / 720);
        startCoords[3] = (y1 / 1280);


        return startCoords;
    }

    /**
     * Splits on ';' then ',' and returns the first four pairs as x1, y1 through x4, y4. Fewer than
     * four pairs, or a pair without a comma, throws ArrayIndexOutOfBoundsException, a non-number
     * throws NumberFormatException, and pairs after the fourth are ignored.
     */
    private float[] getPoint(String corners) {
        String[] points = corners.split(";");
        String[] startCoord1 = points[0].split(",");
        float x1 = Float.parseFloat(startCoord1[0]);
        float y1 = Float.parseFloat(startCoord1[1]);

        String[] startCoord2 = points[1].split(",");
        float x2 = Float.parseFloat(startCoord2[0]);
        float y2 = Float.parseFloat(startCoord2[1]);

        String[] startCoord3 = points[2].split(",");
        float x3 = Float.parseFloat(startCoord3[0]);
        float y3 = Float.parseFloat(startCoord3[1]);

        String[] startCoord4 = points[3].split(",");
        float x4 = Float.parseFloat(startCoord4[0]);
        float y4 = Float.parseFloat(startCoord4[1]);
        return new float[]{x1, y1, x2, y2, x3, y3, x4, y4};
    }

    // Interpolates the four corner points for the current frame time and derives the shear factors.
    private float[] getShear(float[] startPoint, float[] endPoint, long startTime, long endTime) {
        // Integer division truncates, so 10,999,999 ns gives 10 ms.
        long timeMs = GlFilter.frameTimeNs / 1000000;

        float[] pointValue = new float[]{0, 0, 0, 0, 0, 0, 0, 0};
        float[] newPoint = new float[]{0, 0};

        // Computed before the range check, so it can fall outside 0..1, but it is only used inside
        // the window; at 5000 ms in 0..10000 it is 0.5.
        float progress = (float) (timeMs - startTime) / (endTime - startTime);
        // Outside the window pointValue stays all zero, both differences below are 0, and the
        // method returns {0, 0}, so the image is not sheared.
        if (timeMs >= startTime && timeMs <= endTime) {
            for (int j = 0; j < pointValue.length; j++) {
                pointValue[j] = (startPoint[j] + (endPoint[j] - startPoint[j]) * progress);
            }
        }

        // At 5000 ms the corners are (360,0), (1080,320), (0,1280), (720,1600), so the x factor is
        // (360 - 0) / (0 - 1280) / 0.5625 = -0.5.
        if (pointValue[1] - pointValue[5] != 0) {
            newPoint[0] = (pointValue[0] - pointValue[4]) / (pointValue[1] - pointValue[5]) / 0.5625f;
        }
        if (pointValue[7] - pointValue[5] != 0) {
            // At 5000 ms this gives (1600 - 1280) / (720 - 0) / 0.5625 ≈ 0.79, and at 10000 ms 640
            // / 720 / 0.5625 ≈ 1.58. At 0 ms the numerator is 0, so the value stays 0.
            newPoint[1] = (pointValue[7] - pointValue[5]) / (pointValue[6] - pointValue[4]) / 0.5625f;

        }


        return newPoint;
    }

    @Override
    public FilterType getFilterType() {
        return FilterType.DEFAULT;
    }

    @Override
    public void initProgramHandle() {
        super.initProgramHandle();
        // These are the corner sets getShear interpolates between. Each must hold four pairs,
        // since getShear reads all eight values of both arrays.
        startPoint = getPoint("0,0;720,0;0,1280;720,1280");
        endPoint = getPoint("720,0;1440,640;0,1280;720,1920");

    }

    @Override
    protected void checkSetUp() {
        shearHandle = GLES20.glGetUniformLocation(mProgramHandle, "gifAngle");
        super.checkSetUp();
    }

    @Override
    protected void onDraw() {
        super.onDraw();
        // The range 0..10000 is compared against GlFilter.frameTimeNs divided by 1,000,000. Only the
        // y shear is applied; the x factor is always sent as 0.
        float[] shear = getShear(startPoint, endPoint, 0, 10000);
        GLES20.glUniform2f(shearHandle, 0, shear[1]);

    }
}
