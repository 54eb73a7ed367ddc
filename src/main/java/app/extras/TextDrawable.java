/*
 * Drawable that paints one line of text centered in its bounds, used by ExtraRes.Height to put a
 * number over its icon. The constructor fixes color, size and typeface in a Paint and measures the
 * text once, which gives the intrinsic width and height. draw places the text at the center of the
 * current bounds. Alpha and color filter changes are applied to the same Paint.
 */
package app.extras;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

public final class TextDrawable extends Drawable {
    private final int color;

    private final String text;

    private final int width;

    private final int height;
    private final Paint paint;

    @Override
    public void draw(Canvas canvas) {
        float x = this.getBounds().exactCenterX();
        // Places the baseline so the glyphs are centered vertically. Ascent is negative, so
        // subtracting (descent+ascent)/2 moves the baseline down by half the text height.
        // Horizontal centering comes from Align.CENTER.
        float y = this.getBounds().exactCenterY() - (this.paint.descent() + this.paint.ascent()) / 2;
        canvas.drawText(this.text, 0, this.text.length(), x, y, this.paint);
    }

    @Override
    public int getIntrinsicHeight() {
        return this.height;
    }

    @Override
    public int getIntrinsicWidth() {
        return this.width;
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void setAlpha(int alpha) {
        this.paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        this.paint.setColorFilter(colorFilter);
    }

    public TextDrawable(Resources res, String text, int color, int textSize) {
        super();
        this.text = text;
        this.color = color;
        // The size is in sp, so it follows the user's font scale.
        float textSizePx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSize, res.getDisplayMetrics());
        Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(this.color);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(textSizePx);
        textPaint.setTypeface(Typeface.SANS_SERIF);
        this.paint = textPaint;
        // Adding 0.5 before the int cast rounds the measured width to the nearest pixel, so 20.6
        // becomes 21.
        this.width = (int)(this.paint.measureText(this.text, 0, this.text.length()) + 0.5D);
        // The height is the font's recommended line spacing from getFontMetricsInt, not the tight
        // bounds of this particular text.
        this.height = this.paint.getFontMetricsInt(null);
    }
}
