/*
 * Keeps one shared LottieDrawable that loads an animation and reads its image assets from files
 * under a base directory. initialize stores basePath and assetName in static fields on every call,
 * but creates the instance only on the first call. play installs the file-based image delegate and
 * then builds and sets the composition. setView should come before play, because loadComposition
 * uses the view as the drawable's callback. Scale, duration, order and autoPlay are only stored
 * and returned here.
 */
package app.drawable;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;

import com.airbnb.lottie.ImageAssetDelegate;
import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieDrawable;
import com.airbnb.lottie.LottieImageAsset;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class ImageAnimator extends LottieDrawable {

    /**
     * These paths are static, so all holders of the class share them. The image loader reads
     * basePath each time it fetches an image, so a later initialize call changes where images are
     * loaded from.
     */
    public static String basePath;
    public static String assetName;
    private static ImageAnimator instance;
    private View view;
    private float scale;
    private boolean autoPlay;
    private long duration;
    private int order;

    /**
     * A second call keeps the existing instance and only replaces both paths.
     */
    public static ImageAnimator initialize(String basePath, String assetName) {
        ImageAnimator.basePath = basePath;
        ImageAnimator.assetName = assetName;

        if (instance == null) {
            instance = new ImageAnimator();
        }

        return instance;
    }

    /**
     * Returns null until initialize has run once.
     */
    public static ImageAnimator getInstance() {
        return instance;
    }

    public void setView(View view) {
        this.view = view;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    /**
     * The image delegate is installed before the composition is set, so it is already in place
     * when the composition's images are requested.
     */
    public void play() {
        setImageLoader();
        loadComposition();
    }

    public float getScale() {
        return this.scale;
    }

    public boolean isAutoPlay() {
        return autoPlay;
    }

    /**
     * Acts on the static instance rather than on this object. With a null composition nothing
     * changes. Otherwise the running animation is cancelled and progress is reset to 0 before the
     * new composition replaces the old one.
     */
    public void loadComposition() {
        LottieComposition composition = LottieComposition.Factory.fromJsonSync(assetName);
        if (composition != null) {
            instance.setCallback(this.view);
            instance.cancelAnimation();
            instance.setProgress(0.0f);
            instance.setComposition(composition);
        }
    }

    public void setImageLoader() {
        ImageAssetDelegate imageLoader = new ImageAssetDelegate() {
            @Override
            public Bitmap fetchBitmap(LottieImageAsset asset) {
                Bitmap bitmap = null;
                FileInputStream inputStream = null;
                try {
                    // The image path is basePath, then the platform separator, then the asset's
                    // file name; for example "/x" and "img_0.png" give "/x/img_0.png".
                    inputStream = new FileInputStream(basePath + File.separator + asset.getFileName());
                    bitmap = BitmapFactory.decodeStream(inputStream);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Falls back to an empty 1x1 bitmap when the image could not be loaded.
                    if (bitmap == null) {
                        bitmap = Bitmap.createBitmap(1 ,1 , Bitmap.Config.ALPHA_8);
                    }
                    // The stream is closed whether or not decoding succeeded, and a failure to
                    // close is only printed.
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (IOException closeError) {
                            closeError.printStackTrace();
                        }
                    }
                }
                return bitmap;
            }
        };
        instance.setImageAssetDelegate(imageLoader);
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public void setRepeatCount(int repeatCount) {

    }
}
