/*
 * Names three scale modes and computes x and y scale factors that crop or fit a source of width by
 * height into a view. For 90 or 270 degree rotations, the source's width and height are swapped
 * first. Each method returns a two-element array of x and y factors, and the factor it does not
 * change stays 1.
 */
package app.scale;

public enum ScaleType {
    PRESERVE_ASPECT_FIT,
    PRESERVE_ASPECT_CROP,
    CUSTOM;

    /**
     * Example: a 1920x1080 source in a 1080x1080 view has an aspect of 1.7778, which is above 1.
     * The result is x = 1080 * 1.7778 / 1080 = 1.7778 and y = 1.
     */
    public static float[] computeCropScale(int rotation, int width, int height, int viewWidth, int viewHeight) {
        int height2 = height;
        float[] scale = new float[] {1.0f, 1.0f};
        scale[0] = 1.0f;
        scale[1] = 1.0f;
        if (rotation == 90 || rotation == 270) {
            height2 = width;
            width = height;
        }
        float f = (float)width / (float)height2;
        float viewAspect = (float)viewWidth / (float)viewHeight;
        if (f > viewAspect) {
            scale[0] = (float)viewHeight * f / (float)viewWidth;
        } else {
            scale[1] = ((float)viewWidth / f) / (float)viewHeight;
        }
        return scale;
    }

    /**
     * Example: a 1920x1080 source in a 1080x1080 view gives f = 1080 / 1.7778 = 607.5, which is
     * below 1080. The result is y = 607.5 / 1080 = 0.5625 and x = 1.
     */
    public static float[] computeFitScale(int rotation, int width, int height, int viewWidth, int viewHeight) {
        int height2 = height;
        float[] scale = new float[] {1.0f, 1.0f};
        scale[1] = 1.0f;
        scale[0] = 1.0f;
        if (rotation == 90 || rotation == 270) {
            height2 = width;
            width = height;
        }
        float f = (float)viewWidth / ((float)width / (float)height2);
        float viewHeightF = (float)viewHeight;
        if (f < viewHeightF) {
            scale[1] = f / viewHeightF;
        } else {
            scale[0] = (float)viewHeight * (((float)width / (float)height2)) / (float)viewWidth;
        }
        return scale;
    }

}
