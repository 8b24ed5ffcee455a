package app.billing2;

import android.graphics.Canvas;
import android.graphics.Picture;
import android.graphics.Rect;
import android.graphics.RectF;

import kotlin.jvm.internal.Intrinsics;
import j2.PictureTransformer;

/**
 * Scales the canvas so that cropRect, given in picture units, fills the drawing bounds.
 */
public final class CroppedPictureDrawer extends PictureTransformer {
    public RectF cropRect;
    public CropDefaults.CropTransformation2 cropTransformation;

    public CroppedPictureDrawer(Picture picture) {
        super(picture);
    }

    @Override
    public final void transform(Canvas canvas, Picture picture, Rect bounds) {
        float n2;
        float n;
        Intrinsics.checkNotNullParameter(canvas, "canvas");
        RectF cropRect = this.cropRect;
        if (cropRect != null) {
            int i = CropDefaults.DEFAULT_MODE;
            int width = bounds.width();
            int height = bounds.height();
            float cropRect2 = picture.getWidth();
            float width2 = picture.getHeight();
            CropDefaults.CropTransformation2 cropTransformation = this.cropTransformation;
            float dst = width;
            // Maps the crop size into bounds units. Example: a 50-wide crop of a 100-wide picture
            // drawn into 200 px gives 100 px.
            float top = cropRect.width() * dst / cropRect2;

            float height2 = cropRect.height() * height / width2;

            float pivotX = cropRect.centerX() * dst / cropRect2;

            float pivotY = cropRect.centerY() * height / width2;

            // Scale is always 1.0 or greater than 1.0. A scale of 1.0 means no scale.
            if ( (dst >= top && height > height2) || (dst > top && height >= height2) ) {
                n = dst / top;
                n2 = height / height2;
            } else if (dst < top && height < height2) {
                n = height2 / height;
                n2 = top / dst;
            } else if (dst < top) {
                n2 = (top / dst) / (height2 / height);
                n = 1.0f;
            } else if (height < height2) {
                n = (height2 / height) / (top / dst);
                n2 = 1.0f;
            } else {
                n = 1.0f;
                n2 = 1.0f;
            }

            // Moves the pivot so the crop centre ends up at the scaled position. When the sizes
            // are equal the division would be by zero, so that case is skipped.
            if (dst != top) {
                float halfWidth = top / 2.0f;
                pivotX = (pivotX - halfWidth) * top / (dst - top) - halfWidth + pivotX;
            }
            if (height != height2) {
                float halfHeight = height2 / 2.0f;
                pivotY += (pivotY - halfHeight) * height2 / (height - height2) - halfHeight;
            }

            if (cropTransformation != null) {
                cropTransformation.scaleX = n;
                cropTransformation.scaleY = n2;
                cropTransformation.pivotX = pivotX;
                cropTransformation.pivotY = pivotY;
            } else {
                cropTransformation = new CropDefaults.CropTransformation2(n, n2, pivotX, pivotY);
            }
            // The transformation object is kept and reused, so the next draw makes no new
            // allocation.
            this.cropTransformation = cropTransformation;
            // An identity scale is skipped.
            if (cropTransformation.scaleX != 1.0f || cropTransformation.scaleY != 1.0f) {
                canvas.scale(cropTransformation.scaleX, cropTransformation.scaleY, cropTransformation.pivotX, cropTransformation.pivotY);
            }
        }
    }
}
