/*
 * Draws the view's drawable as a round picture inside a ring. onDraw first fills a disc of the
 * largest radius that fits the view with the border paint, then fills a smaller disc, radius minus
 * border width, with a bitmap shader, so the border shows as the ring between them. setBorderColor
 * and setBorderWidth change the state onDraw reads and call invalidate so the next draw uses it.
 * toBitmap turns the current drawable into a bitmap for the shader, and a null drawable or a
 * zero-sized view falls back to plain ImageView drawing.
 */
package com.ixnorex.Helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that draws its drawable cropped to a circle inside a border ring.
 */
public class CircularImageView extends ImageView {

    /**
     * Fill paint for the outer disc; in this class its colour is set only through setBorderColor.
     */
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Ring thickness in pixels; while it is 0 the picture disc has the full radius and no ring
     * shows.
     */
    private int borderWidth;

    public CircularImageView(Context context) {
        super(context);
    }

    public CircularImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircularImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setBorderColor(int color) {
        borderPaint.setColor(color);
        invalidate();
    }

    public void setBorderWidth(int width) {
        borderWidth = width;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Bitmap bitmap = toBitmap(getDrawable());
        if (bitmap == null || getWidth() == 0 || getHeight() == 0) {
            super.onDraw(canvas);
            return;
        }
        // The radius comes from the shorter side so the circle fits: a 200×120 view gives radius
        // 60, centred at (100, 60).
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        canvas.drawCircle(cx, cy, radius, borderPaint);

        // The picture is scaled to cover the circle inside the border, centred.
        float inner = Math.max(radius - borderWidth, 0);
        // The bitmap's shorter side is scaled to the inner diameter so the picture covers the
        // disc: a border of 10 in the 200×120 view gives inner 50, and a 400×300 bitmap gives
        // 100/300 ≈ 0.333, so it draws as about 133×100.
        float scale = 2 * inner / Math.min(bitmap.getWidth(), bitmap.getHeight());
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        // The translation is applied after the scale so the scaled bitmap's centre lands on the
        // view centre: (100 − 66.7, 60 − 50) = (33.3, 10) for the example above.
        matrix.postTranslate(cx - bitmap.getWidth() * scale / 2, cy - bitmap.getHeight() * scale / 2);
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        shader.setLocalMatrix(matrix);
        Paint picturePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        picturePaint.setShader(shader);
        canvas.drawCircle(cx, cy, inner, picturePaint);
    }

    private static Bitmap toBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // getIntrinsicWidth and getIntrinsicHeight return -1 for drawables without a natural size,
        // so each side is kept at least 1 for createBitmap.
        int width = Math.max(drawable.getIntrinsicWidth(), 1);
        int height = Math.max(drawable.getIntrinsicHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Bounds are set to the whole bitmap before draw so the drawable fills it.
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }
}
