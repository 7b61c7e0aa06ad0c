package app.drawable;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.Log;

import b.a.a.f_2;

public class DrawableBitmaps {
    public static Bitmap drawableToBitmapWithScale(f_2 lottieDrawable, float scale) {
        // Any failure while scaling or drawing yields null, so callers must check the result.
        try {
            lottieDrawable.a(scale);
            Bitmap drawableToBitmap = drawableToBitmap(lottieDrawable);
            return drawableToBitmap;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static Bitmap drawableToBitmap(f_2 drawable) {
        Bitmap bitmap;
        int intrinsicWidth = drawable.getIntrinsicWidth();
        int intrinsicHeight = drawable.getIntrinsicHeight();
        // -1 is PixelFormat.OPAQUE. Only opaque drawables get RGB_565 without alpha, and all
        // others get ARGB_8888.
        if (drawable.getOpacity() != -1) {
            // Zero or negative intrinsic size throws here; through drawableToBitmapWithScale this
            // becomes null.
            bitmap = Bitmap.createBitmap(intrinsicWidth, intrinsicHeight, Bitmap.Config.ARGB_8888);
        } else {
            bitmap = Bitmap.createBitmap(intrinsicWidth, intrinsicHeight, Bitmap.Config.RGB_565);
        }
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, intrinsicWidth, intrinsicHeight);
        Log.i("TAG", "drawableToBitmap: 11111" + System.currentTimeMillis());
        drawable.draw(canvas);
        Log.i("TAG", "drawableToBitmap: 22222" + System.currentTimeMillis());
        return bitmap;
    }
}
