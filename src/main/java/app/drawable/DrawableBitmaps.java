package app.drawable;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.util.Log;

import com.airbnb.lottie.LottieDrawable;

public class DrawableBitmaps {
    public static Bitmap drawableToBitmapAtTime(LottieDrawable lottieDrawable, float timeMs) {
        // Any failure while seeking or drawing yields null, so callers must check the result.
        try {
            lottieDrawable.setProgress(timeMs / lottieDrawable.getComposition().getDuration());
            return drawableToBitmap(lottieDrawable);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static Bitmap drawableToBitmap(LottieDrawable drawable) {
        Bitmap bitmap;
        int intrinsicWidth = drawable.getIntrinsicWidth();
        int intrinsicHeight = drawable.getIntrinsicHeight();
        // Only opaque drawables get RGB_565 without alpha, and all others get ARGB_8888.
        if (drawable.getOpacity() != PixelFormat.OPAQUE) {
            // Zero or negative intrinsic size throws here; through drawableToBitmapAtTime this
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
