/*
 * Renders a string into a transparent ARGB bitmap the size of a fixed box, and draws that bitmap
 * in onDraw. The constructor stores the text and style, then initPaint builds the paint from an
 * optional font file, a color and an opacity, and renders once. renderBitmap picks the alignment,
 * shrinks the text size one step at a time from textSize until the wrapped text fits the box
 * height, and draws the layout at the top-left. Both getBitmap and setText render again.
 */
package app.textimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

public class TextBitmapDrawable extends TextImageView {
    private TextPaint textPaint;
    private Bitmap bitmap;
    private String text;
    private int textSize;
    private float drawWidth;
    private float drawHeight;
    private String alignment;
    private String fontPath;
    private float boxWidth;
    private float boxHeight;
    private String colorHex;
    private int opacityPercent;

    public TextBitmapDrawable(Context context, String text, int textSize, String fontPath, String colorHex, boolean includeSpacingInWidth, int opacityPercent, String alignment, float boxWidth, float boxHeight) {
        super(context);


        this.text = text;
        this.textSize = textSize;
        this.fontPath = fontPath;
        this.colorHex = colorHex;
        this.opacityPercent = opacityPercent;
        this.boxWidth = boxWidth;
        this.boxHeight = boxHeight;
        this.alignment = alignment;
        initPaint();
    }

    private void initPaint() {
        textPaint = new TextPaint();
        // A null fontPath throws here; only a non-empty path loads a typeface from a file.
        if (!this.fontPath.isEmpty()) {
            Typeface typeface=Typeface.createFromFile(this.fontPath);
            textPaint.setTypeface(typeface);
        }
        // parseColor throws IllegalArgumentException for a color string it cannot parse. The
        // setAlpha call below then replaces the color's own alpha.
        textPaint.setColor(Color.parseColor(this.colorHex));
        // Integer math: 50 percent gives 50 * 255 / 100 = 127, and 100 gives 255.
        int alpha = this.opacityPercent * 255 / 100;
        textPaint.setAlpha(alpha);
        textPaint.setTextSize((float) this.textSize);

        // The bitmap is always exactly the box size, truncated to whole pixels when it is created.
        this.drawWidth = this.boxWidth;
        this.drawHeight = this.boxHeight;
        this.bitmap = renderBitmap();
    }

    private Bitmap renderBitmap() {
        Layout.Alignment align;
        String str = this.alignment;
        // "left" maps to ALIGN_NORMAL, "right" to ALIGN_OPPOSITE, and any other value to
        // ALIGN_CENTER. Each hash comparison is paired with equals, so it only short-cuts the
        // string check.
        char c = 65535;
        int hashCode = str.hashCode();
        if (hashCode != 3317767) {
            if (hashCode == 108511772 && str.equals("right")) {
                c = 1;
            }
        } else if (str.equals("left")) {
            c = 0;
        }
        if (c != 0) {
            align = c != 1 ? Layout.Alignment.ALIGN_CENTER : Layout.Alignment.ALIGN_OPPOSITE;
        } else {
            align = Layout.Alignment.ALIGN_NORMAL;
        }
        // Shrink the text size until the laid-out text fits into the box height.
        for (int i = this.textSize; i > 0; i--) {
            this.textPaint.setTextSize((float) i);
            if (this.drawHeight >= ((float) new StaticLayout(this.text, this.textPaint, (int) this.drawWidth, align, 1.0f, 0.0f, false).getHeight())) {
                break;
            }
        }
        // A box width or height below 1 after truncation makes createBitmap throw.
        Bitmap rendered = Bitmap.createBitmap((int) this.drawWidth, (int) this.drawHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(rendered);
        canvas.drawColor(Color.TRANSPARENT);
        // The layout is rebuilt with whatever size the loop left on the paint.
        StaticLayout layout = new StaticLayout(this.text, this.textPaint, (int) this.drawWidth, align, 1.0f, 0.0f, false);
        canvas.save();
        canvas.translate(0.0f, 0.0f);
        layout.draw(canvas);
        canvas.restore();
        return rendered;
    }

    @Override
    public Bitmap getBitmap() {
        // The full text size is restored before rendering, although renderBitmap's loop also
        // starts again from textSize.
        this.textPaint.setTextSize((float) this.textSize);
        this.drawWidth = this.boxWidth;
        this.drawHeight = this.boxHeight;
        this.bitmap = renderBitmap();
        return this.bitmap;
    }

    public String getText() {
        return this.text;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (this.bitmap != null) {
            canvas.save();
            // The cached bitmap is drawn through the inherited matrix, using the same paint the
            // text was rendered with.
            canvas.drawBitmap(this.bitmap, this.matrix, this.textPaint);
            canvas.restore();
        }
    }

    /**
     * The bitmap is rendered again at the box size, and invalidate schedules onDraw to show it.
     */
    public void setText(String str) {
        this.text = str;
        this.bitmap = renderBitmap();
        invalidate();
    }
}
