package app.drawable;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;

import b.a.a.b_2;
import b.a.a.d_2;
import b.a.a.f_2;
import b.a.a.g;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class ImageAnimator extends f_2 {

    public static String basePath;
    public static String assetName;
    private static ImageAnimator instance;
    private View view;
    private float scale;
    private boolean autoPlay;
    private long duration;
    private int order;

    /**
     * The static paths are overwritten on every call, but the instance is created only once and
     * then reused.
     */
    public static ImageAnimator initialize(String basePath, String assetName) {
        ImageAnimator.basePath = basePath;
        ImageAnimator.assetName = assetName;

        if (instance == null) {
            instance = new ImageAnimator();
        }

        return instance;
    }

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

    public void loadComposition() {
        d_2 composition = d_2.a_2.a(assetName);
        // When no composition is returned, the instance is left unchanged.
        if (composition != null) {
            // Works on the shared instance, which is this object only when it was obtained through
            // initialize.
            instance.setCallback(this.view);
            instance.a();
            instance.a(0.0f);
            instance.a(composition);
        }
    }

    public void setImageLoader() {
        b_2 imageLoader = new b_2() {
            @Override
            public Bitmap a(g asset) {
                Bitmap bitmap = null;
                FileInputStream inputStream = null;
                try {
                    // basePath is read at load time, so a later initialize call changes where
                    // images are loaded from.
                    inputStream = new FileInputStream(basePath + File.separator + asset.b());
                    bitmap = BitmapFactory.decodeStream(inputStream);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Falls back to an empty 1x1 bitmap when the image could not be loaded.
                    if (bitmap == null) {
                        bitmap = Bitmap.createBitmap(1 ,1 , Bitmap.Config.ALPHA_8);
                    }
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (IOException e2) {
                            e2.printStackTrace();
                        }
                    }
                }
                return bitmap;
            }
        };
        instance.a(imageLoader);
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public void setRepeatCount(int repeatCount) {

    }
}
