/*
 * Picasso transformation that scales a bitmap and draws it with rounded corners. The scale is
 * chosen from the optional maximum width and height, and the result is drawn through a bitmap
 * shader onto a new ARGB_8888 bitmap. The source is recycled once it is replaced. On any failure
 * the source is returned unchanged.
 */
package app.billing2;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

import com.dorderio.core.util.Logger2;

public final class RoundedBitmapTransform implements Transformation {
    public final int cornerRadius;
    public final float maxWidth;
    public final float maxHeight;
    public final int margin;

    @Override
    public final Bitmap transform(Bitmap source) {
        try {
            Paint paint = new Paint();
            paint.setAntiAlias(true);

            float sourceWidth = source.getWidth();
            float sourceHeight = source.getHeight();
            // The larger ratio wins, so the image covers both bounds. For example, a 100x50 source
            // with maxWidth 200 and maxHeight 0 gives max(2, 0) = 2 and a 200x100 output; with
            // both bounds at 0 the size stays the same.
            float scale = maxWidth > 0f || maxHeight > 0f ? Math.max(maxWidth / sourceWidth, maxHeight / sourceHeight) : 1f;

            // Filtering smooths the pixels only when upscaling.
            if (scale > 1f)
                paint.setFilterBitmap(true);

            paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));

            Bitmap output = Bitmap.createBitmap((int) (sourceWidth * scale), (int) (sourceHeight * scale), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(output);

            if (scale != 1f)
                canvas.scale(scale, scale);

            // Margin and radius are divided by the scale because the canvas is scaled. A radius of
            // 20 at scale 2 becomes 10 in source units and is drawn as 20 output pixels.
            float margin = (float) this.margin / scale;
            float cornerRadius = (float) this.cornerRadius / scale;

            canvas.drawRoundRect(new RectF(margin, margin, sourceWidth - margin, sourceHeight - margin), cornerRadius, cornerRadius, paint);

            // Picasso expects the input to be recycled when a different bitmap is returned.
            if (source != output)
                source.recycle();

            source = output;
        } catch (Throwable t) {
            Logger2.logException(t);
        }

        return source;
    }

    @Override
    public final String key() {
        // Every parameter is part of the key, so Picasso caches the results of different
        // configurations separately.
        return "rounded_r" + cornerRadius + "_sw" + maxWidth + "_sh_" + maxHeight + "_m" + margin;
    }

    /** Rounds the corners only, at any size. */
    public RoundedBitmapTransform(int cornerRadius) {
        this(cornerRadius, 0f, 0f, 6);
    }

    // Bits 2 and 4 of defaultsMask reset maxWidth and maxHeight to 0; the margin is always 0
    public RoundedBitmapTransform(int cornerRadius, float maxWidth, float maxHeight, int defaultsMask) {
        this.cornerRadius = cornerRadius;
        this.maxWidth = (defaultsMask & 2) != 0 ? 0f : maxWidth;
        this.maxHeight = (defaultsMask & 4) != 0 ? 0f : maxHeight;
        this.margin = 0;
    }
}
