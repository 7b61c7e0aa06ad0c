/*
 * Two helpers for orientation: one reads the rotation recorded in a file's EXIF data, the other
 * returns a bitmap turned by given degrees.
 */
package app.picker.core.common.support;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import androidx.exifinterface.media.ExifInterface;

import java.io.IOException;

public class ImageUtils {

    /**
     * The picture's EXIF orientation in degrees, 0 when it has none or can't be read.
     */
    public static int getRotation(String path) {
        try {
            return new ExifInterface(path).getRotationDegrees();
        } catch (IOException e) {
            e.printStackTrace();
            return 0;
        }
    }

    public static Bitmap rotateBitmap(Bitmap bitmap, int degrees, boolean recycleSource) {
        // At zero, the same object is returned and recycleSource has no effect.
        if (degrees == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        // createBitmap may hand back the source itself, so the source is recycled only when a new
        // bitmap was made.
        if (recycleSource && rotated != bitmap) {
            bitmap.recycle();
        }
        return rotated;
    }
}
