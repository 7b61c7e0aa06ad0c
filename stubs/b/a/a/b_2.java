package b.a.a;

import android.graphics.Bitmap;

/**
 * Stand-in for Lottie's image loader (com.airbnb.lottie.ImageAssetDelegate).
 */
public interface b_2 {
    Bitmap a(g asset);
}
