/*
 * Drawable that paints a rounded rectangle or a circle with a blurred shadow behind it. The fill
 * is one color, or a horizontal gradient when several colors are supplied. Builder collects the
 * settings, and the private constructor prepares a transparent shadow paint that carries a shadow
 * layer. setBounds insets the drawing rect so the shadow fits inside the bounds, and draw paints
 * the shadow shape first and the fill over it. apply builds one with given settings and installs
 * it as a view's background.
 */
package ui.shadow;

import androidx.core.view.ViewCompat;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.view.View;

public class ShadowDrawable extends Drawable {

    private int[] colors;
    private RectF rect;
    private Paint shadowPaint;
    private int radius, shadowRadius, offsetX, offsetY, shape;

    public static void apply(View view, int color, int radius, int shadowColor, int shadowRadius, int offsetX, int offsetY) {
        // No shape setter exists, so the result always uses the Builder's default shape 1, a
        // rounded rectangle.
        ShadowDrawable drawable = new ShadowDrawable.Builder().color(color).radius(radius).shadowColor(shadowColor).shadowRadius(shadowRadius).offsetX(offsetX).offsetY(offsetY).build();
        // the paint's shadow layer is only drawn with software rendering
        view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        ViewCompat.setBackground(view, drawable);
    }

    @Override
    public void draw(Canvas canvas) {
        // A new fill paint is built on every draw, so setAlpha and setColorFilter never reach it.
        Paint colorPaint = new Paint();
        if (colors != null) {
            // A single color gives a solid fill; two or more colors give a gradient.
            if (colors.length == 1) {
                colorPaint.setColor(colors[0]);
            } else {
                // Both gradient points share one y value, so the colors change only from rect's
                // left edge to its right edge.
                Shader mShader = new LinearGradient(rect.left, rect.height() / 2, rect.right, rect.height() / 2, colors, null, Shader.TileMode.CLAMP);
                colorPaint.setShader(mShader);
            }
        }
        colorPaint.setAntiAlias(true);
        // Shape 1 draws a rounded rectangle; any other value draws a circle whose diameter is the
        // shorter side of rect.
        if (shape == 1) {
            // The shadow is drawn first so the fill covers it. The shadow paint's own color is
            // transparent, so only its shadow layer shows.
            canvas.drawRoundRect(rect, radius, radius, shadowPaint);
            canvas.drawRoundRect(rect, radius, radius, colorPaint);
        } else {
            canvas.drawCircle(rect.centerX(), rect.centerY(), Math.min(rect.width(), rect.height()) / 2, shadowPaint);
            canvas.drawCircle(rect.centerX(), rect.centerY(), Math.min(rect.width(), rect.height()) / 2, colorPaint);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        // Only the shadow paint is affected.
        shadowPaint.setAlpha(alpha);
    }

    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        super.setBounds(left, top, right, bottom);
        // Insets each side by shadowRadius and shifts against the offset so the offset shadow
        // stays inside the bounds. For example, bounds 0 to 100 with shadowRadius 18 and offsetX 4
        // give left 14 and right 78, and the shadow, shifted by 4 and blurred by 18, spans 0 to
        // 100. draw relies on rect having been set here first.
        rect = new RectF(left + shadowRadius - offsetX, top + shadowRadius - offsetY, right - shadowRadius - offsetX, bottom - shadowRadius - offsetY);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        shadowPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Reported as translucent because the shadow and rounded corners leave partly transparent
        // pixels.
        return PixelFormat.TRANSLUCENT;
    }

    public static class Builder {
        /**
         * The defaults are used unless overridden: shape 1, corner radius 12, shadow blur 18, and
         * no offset.
         */
        private int shape = 1, radius = 12, shadowRadius = 18, offsetX = 0, offsetY = 0;
        /**
         * A single-slot array that color() overwrites. build passes this same array to the
         * drawable, so calling color() after build changes the built drawable's fill.
         */
        private int[] colors = new int[1];
        /**
         * The default shadow color is parsed from an ARGB hex string.
         */
        private int shadowColor = Color.parseColor("#4d000000");

        public Builder() {
            colors[0] = Color.TRANSPARENT;
        }

        public Builder color(int color) {
            colors[0] = color;
            return this;
        }

        public Builder offsetX(int offsetX) {
            this.offsetX = offsetX;
            return this;
        }

        public Builder offsetY(int offsetY) {
            this.offsetY = offsetY;
            return this;
        }

        public Builder shadowColor(int shadowColor) {
            this.shadowColor = shadowColor;
            return this;
        }

        public Builder shadowRadius(int shadowRadius) {
            this.shadowRadius = shadowRadius;
            return this;
        }

        public Builder radius(int radius) {
            this.radius = radius;
            return this;
        }

        public ShadowDrawable build() {
            return new ShadowDrawable(shape, colors, radius, shadowColor, shadowRadius, offsetX, offsetY);
        }
    }

    private ShadowDrawable(int shape, int[] colors, int radius, int shadowColor, int shadowRadius, int offsetX, int offsetY) {
        this.shape = shape;
        this.colors = colors;
        this.radius = radius;
        this.shadowRadius = shadowRadius;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        shadowPaint = new Paint();
        // A transparent base color makes only the shadow layer visible.
        shadowPaint.setColor(Color.TRANSPARENT);
        shadowPaint.setAntiAlias(true);
        // Blur radius and offsets match the values setBounds used to inset rect.
        shadowPaint.setShadowLayer(shadowRadius, offsetX, offsetY, shadowColor);
        // The shadow paint draws with the DST_ATOP transfer mode.
        PorterDuffXfermode porterDuffXfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_ATOP);
        shadowPaint.setXfermode(porterDuffXfermode);
    }
}
