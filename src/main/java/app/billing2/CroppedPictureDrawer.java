/*
 * When transform runs, scales the canvas so that a crop rectangle, given in the picture's own
 * coordinates, fills the drawing bounds. The crop rect is first mapped into bounds coordinates. A
 * per-axis scale and a pivot are derived from it, and the result is stored in one
 * CropDefaults.CropTransformation2 that is reused on later calls. With no crop rect set, the
 * canvas is left unchanged.
 */
package app.billing2;

import android.graphics.Canvas;
import android.graphics.Picture;
import android.graphics.Rect;
import android.graphics.RectF;

import kotlin.jvm.internal.Intrinsics;
import j2.PictureTransformer;

public final class CroppedPictureDrawer extends PictureTransformer {
    public RectF cropRect;
    public CropDefaults.CropTransformation2 cropTransformation;

    public CroppedPictureDrawer(Picture picture) {
        super(picture);
    }

    @Override
    public final void transform(Canvas canvas, Picture picture, Rect bounds) {
        float scaleY;
        float scaleX;
        Intrinsics.checkNotNullParameter(canvas, "canvas");
        RectF cropRect = this.cropRect;
        // With cropRect null, nothing is computed and the canvas is not scaled.
        if (cropRect != null) {
            int defaultMode = CropDefaults.DEFAULT_MODE;
            int width = bounds.width();
            int height = bounds.height();
            float pictureWidth = picture.getWidth();
            float pictureHeight = picture.getHeight();
            CropDefaults.CropTransformation2 cropTransformation = this.cropTransformation;
            float boundsWidth = width;
            // Maps crop size and centre from picture units into bounds units. Example: bounds
            // 200x100, picture 400x200 and crop (0,0,200,100) give a crop of 100x50 centred at
            // (50,25). A zero picture width or height makes these divisions infinite or NaN.
            float cropWidth = cropRect.width() * boundsWidth / pictureWidth;

            float cropHeight = cropRect.height() * height / pictureHeight;

            float pivotX = cropRect.centerX() * boundsWidth / pictureWidth;

            float pivotY = cropRect.centerY() * height / pictureHeight;

            // Scale is always 1.0 or greater than 1.0. A scale of 1.0 means no scale.
            if ( (boundsWidth >= cropWidth && height > cropHeight) || (boundsWidth > cropWidth && height >= cropHeight) ) {
                // When the bounds are at least as large as the crop on both axes and strictly
                // larger on one, each axis scales by bounds over crop. In the example this gives
                // 200/100 = 2 and 100/50 = 2.
                scaleX = boundsWidth / cropWidth;
                scaleY = height / cropHeight;
            } else if (boundsWidth < cropWidth && height < cropHeight) {
                scaleX = cropHeight / height;
                scaleY = cropWidth / boundsWidth;
            } else if (boundsWidth < cropWidth) {
                scaleY = (cropWidth / boundsWidth) / (cropHeight / height);
                scaleX = 1.0f;
            } else if (height < cropHeight) {
                scaleX = (cropHeight / height) / (cropWidth / boundsWidth);
                scaleY = 1.0f;
            } else {
                scaleX = 1.0f;
                scaleY = 1.0f;
            }

            // Skipped when the sizes match, which would otherwise divide by zero. The new pivot
            // works out to left·B/(B−w), where left is the crop's left edge, B the bounds width
            // and w the crop width. It is the fixed point that carries the crop's left edge to 0.
            // In the example, left 0 gives pivotX 0.
            if (boundsWidth != cropWidth) {
                float halfWidth = cropWidth / 2.0f;
                pivotX = (pivotX - halfWidth) * cropWidth / (boundsWidth - cropWidth) - halfWidth + pivotX;
            }
            if (height != cropHeight) {
                float halfHeight = cropHeight / 2.0f;
                // Same derivation for the vertical axis. In the example, top 0 gives pivotY 0, so
                // scale(2,2,0,0) maps the crop (0,0,100,50) onto the full bounds (0,0,200,100).
                pivotY += (pivotY - halfHeight) * cropHeight / (height - cropHeight) - halfHeight;
            }

            // Updates the held instance in place, so anyone keeping a reference sees the new
            // values. Only the first call with no instance allocates one.
            if (cropTransformation != null) {
                cropTransformation.scaleX = scaleX;
                cropTransformation.scaleY = scaleY;
                cropTransformation.pivotX = pivotX;
                cropTransformation.pivotY = pivotY;
            } else {
                cropTransformation = new CropDefaults.CropTransformation2(scaleX, scaleY, pivotX, pivotY);
            }
            this.cropTransformation = cropTransformation;
            // An identity scale is not applied to the canvas at all.
            if (cropTransformation.scaleX != 1.0f || cropTransformation.scaleY != 1.0f) {
                canvas.scale(cropTransformation.scaleX, cropTransformation.scaleY, cropTransformation.pivotX, cropTransformation.pivotY);
            }
        }
    }
}
