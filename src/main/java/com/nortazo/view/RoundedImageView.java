/*
 * Draws the normal ImageView rendering into an offscreen bitmap, then paints that bitmap through a
 * shader as a filled circle centred in the view, so only the circle shows. The bitmap and its
 * canvas are reused between frames while the view size stays the same.
 */
package com.nortazo.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that shows its image clipped to the largest circle that fits the view (round
 * avatars). The image is drawn as ImageView draws it (scale type, padding), then cut to the circle.
 */
public class RoundedImageView extends ImageView {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private Bitmap buffer;
    private Canvas bufferCanvas;

    public RoundedImageView(Context context) {
        super(context);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundedImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        // With no size or no drawable, nothing is drawn at all, not even an empty circle.
        if (width <= 0 || height <= 0 || getDrawable() == null) {
            return;
        }
        if (buffer == null || buffer.getWidth() != width || buffer.getHeight() != height) {
            buffer = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bufferCanvas = new Canvas(buffer);
        }
        buffer.eraseColor(Color.TRANSPARENT);
        bufferCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        super.onDraw(bufferCanvas);

        // The shader has no matrix, so each view pixel takes the buffer pixel at the same spot.
        // For a 200x100 view the circle is centred at (100, 50) with radius 50.
        paint.setShader(new BitmapShader(buffer, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        canvas.drawCircle(width / 2f, height / 2f, Math.min(width, height) / 2f, paint);
    }
}
