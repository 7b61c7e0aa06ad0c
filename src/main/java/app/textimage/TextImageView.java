package app.textimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.view.View;

/**
 * A view that shows a rendered text bitmap through its matrix.
 */
public class TextImageView extends View {
    protected Matrix matrix = new Matrix();
    private boolean gif;

    public TextImageView(Context context) {
        super(context);
    }

    /**
     * Always null in this class.
     */
    public Bitmap getBitmap() {
        return null;
    }

    public void setGif(boolean gif) {
        this.gif = gif;
    }
}
