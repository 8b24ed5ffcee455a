// Stands in for Android-Image-Cropper's CropImageView (com.theartofdev.edmodo:android-image-cropper, not served): shows a bitmap under a movable crop window and crops, rotates, flips and saves it.
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.io.OutputStream;

/**
 * This stub draws the bitmap and crop window itself as a plain View. The library's view is a
 * FrameLayout that holds an ImageView under a separate crop overlay, and it also loads images from
 * a uri, zooms and draws guidelines, none of which this stub does.
 */
public class CropImageView extends View {
    /**
     * Only two of the library's request size options exist here; the library also has SAMPLING,
     * RESIZE_FIT and RESIZE_EXACT.
     */
    public enum RequestSizeOptions { NONE, RESIZE_INSIDE }

    public interface OnSetImageUriCompleteListener {
        void onSetImageUriComplete(CropImageView view, Uri uri, Exception error);
    }

    public interface OnCropImageCompleteListener {
        void onCropImageComplete(CropImageView view, CropResult result);
    }

    /** Outcome of a crop: where the image was written (if it was), or the error, and the crop geometry in image pixels. */
    public static class CropResult {
        private final Uri originalUri;
        private final Uri uri;
        private final Exception error;
        private final float[] cropPoints;
        private final Rect cropRect;
        private final int rotation;
        private final Rect wholeImageRect;
        private final int sampleSize;

        public CropResult(Uri originalUri, Uri uri, Exception error, float[] cropPoints, Rect cropRect,
                          int rotation, Rect wholeImageRect, int sampleSize) {
            this.originalUri = originalUri;
            this.uri = uri;
            this.error = error;
            this.cropPoints = cropPoints;
            this.cropRect = cropRect;
            this.rotation = rotation;
            this.wholeImageRect = wholeImageRect;
            this.sampleSize = sampleSize;
        }

        public Uri getOriginalUri() { return originalUri; }
        public Uri getUri() { return uri; }
        public Exception getError() { return error; }
        public float[] getCropPoints() { return cropPoints; }
        public Rect getCropRect() { return cropRect; }
        public int getRotation() { return rotation; }
        public Rect getWholeImageRect() { return wholeImageRect; }
        public int getSampleSize() { return sampleSize; }
    }

    private static final int NONE = 0, MOVE = 1, LEFT = 2, TOP = 4, RIGHT = 8, BOTTOM = 16;

    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint dimPaint = new Paint();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix imageMatrix = new Matrix();
    private final RectF imageBounds = new RectF();
    private final RectF cropWindow = new RectF();
    private final float touchRadius;
    private final float minWindowSize;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private Bitmap bitmap;
    private Uri imageUri;
    private int degreesRotated;
    private boolean flipHorizontally;
    private boolean flipVertically;
    private boolean fixAspectRatio;
    private int aspectRatioX = 1;
    private int aspectRatioY = 1;
    private Rect pendingCropRect;
    private boolean cropRectPending;
    private int dragEdges = NONE;
    private float lastX;
    private float lastY;
    private OnSetImageUriCompleteListener onSetImageUriCompleteListener;
    private OnCropImageCompleteListener onCropImageCompleteListener;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics());
        minWindowSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 42, getResources().getDisplayMetrics());
        dimPaint.setColor(Color.argb(119, 0, 0, 0));
        borderPaint.setColor(Color.argb(170, 255, 255, 255));
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics()));
    }

    /**
     * The listener is stored but never called, because this stub cannot load an image from a uri.
     * The library calls it once setImageUriAsync has finished.
     */
    public void setOnSetImageUriCompleteListener(OnSetImageUriCompleteListener listener) {
        onSetImageUriCompleteListener = listener;
    }

    public void setOnCropImageCompleteListener(OnCropImageCompleteListener listener) {
        onCropImageCompleteListener = listener;
    }

    public OnCropImageCompleteListener getOnCropImageCompleteListener() {
        return onCropImageCompleteListener;
    }

    /** Shows the bitmap unrotated and unflipped, with the crop window over the whole of it. */
    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        imageUri = null;
        degreesRotated = 0;
        flipHorizontally = false;
        flipVertically = false;
        applyImageMatrix(getWidth(), getHeight(), true, false);
        setCropRect(null);
    }

    public Uri getImageUri() {
        return imageUri;
    }

    public Rect getWholeImageRect() {
        return bitmap == null ? null : new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
    }

    /** The four corners of the crop window in image pixels, as x,y pairs (top-left, top-right, bottom-right, bottom-left). */
    public float[] getCropPoints() {
        float[] points = {cropWindow.left, cropWindow.top, cropWindow.right, cropWindow.top,
                cropWindow.right, cropWindow.bottom, cropWindow.left, cropWindow.bottom};
        Matrix inverse = new Matrix();
        imageMatrix.invert(inverse);
        inverse.mapPoints(points);
        return points;
    }

    public Rect getCropRect() {
        if (bitmap == null) return null;
        float[] p = getCropPoints();
        float left = Math.min(Math.min(p[0], p[2]), Math.min(p[4], p[6]));
        float top = Math.min(Math.min(p[1], p[3]), Math.min(p[5], p[7]));
        float right = Math.max(Math.max(p[0], p[2]), Math.max(p[4], p[6]));
        float bottom = Math.max(Math.max(p[1], p[3]), Math.max(p[5], p[7]));
        return new Rect(Math.max(0, Math.round(left)), Math.max(0, Math.round(top)),
                Math.min(bitmap.getWidth(), Math.round(right)), Math.min(bitmap.getHeight(), Math.round(bottom)));
    }

    /** Sets the crop window to the given rect in image pixels; null selects the whole image. */
    public void setCropRect(Rect rect) {
        pendingCropRect = rect;
        cropRectPending = true;
        if (getWidth() > 0 && getHeight() > 0) {
            applyPendingCropRect();
        }
    }

    public int getRotatedDegrees() {
        return degreesRotated;
    }

    public void setRotatedDegrees(int degrees) {
        if (degreesRotated != degrees) {
            rotateImage(degrees - degreesRotated);
        }
    }

    /** Rotates by the given degrees (a multiple of 90 keeps the image upright); the crop window goes back to the whole image. */
    public void rotateImage(int degrees) {
        if (bitmap == null) return;
        degreesRotated = ((degreesRotated + degrees) % 360 + 360) % 360;
        applyImageMatrix(getWidth(), getHeight(), true, false);
        // This resets the crop window to the whole image. The library instead turns the current
        // crop window along with the image.
        setCropRect(null);
    }

    public boolean isFlippedHorizontally() {
        return flipHorizontally;
    }

    public void setFlippedHorizontally(boolean flipHorizontally) {
        // Only the flag is stored; nothing is remapped or redrawn. The library reapplies the image
        // matrix at once when the flag changes. Here the flip shows only after the next
        // applyImageMatrix call, for example from a rotation or a size change.
        this.flipHorizontally = flipHorizontally;
    }

    public boolean isFlippedVertically() {
        return flipVertically;
    }

    public void setFlippedVertically(boolean flipVertically) {
        // Like setFlippedHorizontally, this only stores the flag. The library remaps and redraws
        // at once.
        this.flipVertically = flipVertically;
    }

    public void setAspectRatio(int aspectRatioX, int aspectRatioY) {
        if (aspectRatioX <= 0 || aspectRatioY <= 0) {
            throw new IllegalArgumentException("Cannot set aspect ratio value to a number less than or equal to 0.");
        }
        this.aspectRatioX = aspectRatioX;
        this.aspectRatioY = aspectRatioY;
        // This leaves fixAspectRatio as it was. The library's setAspectRatio also turns the fixed
        // ratio on.
        if (fixAspectRatio) fitWindowToAspectRatio();
    }

    public boolean isFixAspectRatio() {
        return fixAspectRatio;
    }

    public void setFixedAspectRatio(boolean fixAspectRatio) {
        this.fixAspectRatio = fixAspectRatio;
        if (fixAspectRatio) fitWindowToAspectRatio();
    }

    /**
     * Maps the image into a width x height box: rotated and flipped about its centre, scaled to fit and centred.
     * The crop window keeps its place relative to the image.
     */
    public void applyImageMatrix(int width, int height, boolean center, boolean animate) {
        if (bitmap == null || width <= 0 || height <= 0) return;
        Matrix inverse = new Matrix();
        imageMatrix.invert(inverse);
        float[] window = {cropWindow.left, cropWindow.top, cropWindow.right, cropWindow.bottom};
        inverse.mapPoints(window);
        boolean hadWindow = !cropWindow.isEmpty();

        float bw = bitmap.getWidth(), bh = bitmap.getHeight();
        boolean sideways = degreesRotated % 180 != 0;
        float rw = sideways ? bh : bw, rh = sideways ? bw : bh;
        float scale = Math.min(width / rw, height / rh);
        imageMatrix.reset();
        imageMatrix.postTranslate(-bw / 2f, -bh / 2f);
        imageMatrix.postRotate(degreesRotated);
        imageMatrix.postScale(flipHorizontally ? -scale : scale, flipVertically ? -scale : scale);
        imageMatrix.postTranslate(center ? width / 2f : rw * scale / 2f, center ? height / 2f : rh * scale / 2f);
        imageBounds.set(0, 0, bw, bh);
        imageMatrix.mapRect(imageBounds);

        if (hadWindow) {
            imageMatrix.mapPoints(window);
            cropWindow.set(Math.min(window[0], window[2]), Math.min(window[1], window[3]),
                    Math.max(window[0], window[2]), Math.max(window[1], window[3]));
            clampWindow();
        }
        invalidate();
    }

    /**
     * Crops in the background: the image rotated and flipped as shown, cut to the crop window, scaled into
     * reqWidth x reqHeight when sizeOptions is RESIZE_INSIDE, written to saveUri; the result goes to the
     * OnCropImageCompleteListener on the main thread.
     */
    public void startCropWorkerTask(int reqWidth, int reqHeight, int saveCompressQuality,
                                    Bitmap.CompressFormat saveCompressFormat, Uri saveUri, RequestSizeOptions sizeOptions) {
        final Bitmap source = bitmap;
        final float[] points = getCropPoints();
        final Rect cropRect = getCropRect();
        final Rect wholeImageRect = getWholeImageRect();
        final int rotation = degreesRotated;
        final Matrix orientation = new Matrix();
        orientation.postRotate(rotation);
        orientation.postScale(flipHorizontally ? -1 : 1, flipVertically ? -1 : 1);
        final Context context = getContext().getApplicationContext();
        new Thread(() -> {
            Exception error = null;
            try {
                if (source == null) throw new IllegalStateException("No image to crop");
                Bitmap cut = Bitmap.createBitmap(source, cropRect.left, cropRect.top,
                        Math.max(1, cropRect.width()), Math.max(1, cropRect.height()), orientation, true);
                if (sizeOptions == RequestSizeOptions.RESIZE_INSIDE && reqWidth > 0 && reqHeight > 0
                        && (cut.getWidth() > reqWidth || cut.getHeight() > reqHeight)) {
                    float scale = Math.min(reqWidth / (float) cut.getWidth(), reqHeight / (float) cut.getHeight());
                    cut = Bitmap.createScaledBitmap(cut, Math.max(1, Math.round(cut.getWidth() * scale)),
                            Math.max(1, Math.round(cut.getHeight() * scale)), true);
                }
                try (OutputStream out = context.getContentResolver().openOutputStream(saveUri)) {
                    if (out == null) throw new IllegalStateException("Cannot write " + saveUri);
                    cut.compress(saveCompressFormat, saveCompressQuality, out);
                }
            } catch (Exception e) {
                error = e;
            }
            final CropResult result = new CropResult(imageUri, error == null ? saveUri : null, error, points, cropRect,
                    rotation, wholeImageRect, 1);
            mainHandler.post(() -> {
                OnCropImageCompleteListener listener = onCropImageCompleteListener;
                if (listener != null) listener.onCropImageComplete(CropImageView.this, result);
            });
        }).start();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        applyImageMatrix(w, h, true, false);
        if (cropRectPending) applyPendingCropRect();
    }

    private void applyPendingCropRect() {
        cropRectPending = false;
        if (bitmap == null) {
            cropWindow.setEmpty();
        } else if (pendingCropRect == null) {
            cropWindow.set(imageBounds);
        } else {
            RectF r = new RectF(pendingCropRect);
            imageMatrix.mapRect(r);
            cropWindow.set(r);
            clampWindow();
        }
        if (fixAspectRatio && pendingCropRect == null) fitWindowToAspectRatio();
        invalidate();
    }

    /** The largest window of the fixed ratio that fits in the image, centred on the current window. */
    private void fitWindowToAspectRatio() {
        if (bitmap == null || imageBounds.isEmpty()) return;
        float ratio = aspectRatioX / (float) aspectRatioY;
        float w = imageBounds.width(), h = w / ratio;
        if (h > imageBounds.height()) {
            h = imageBounds.height();
            w = h * ratio;
        }
        float cx = cropWindow.isEmpty() ? imageBounds.centerX() : cropWindow.centerX();
        float cy = cropWindow.isEmpty() ? imageBounds.centerY() : cropWindow.centerY();
        cropWindow.set(cx - w / 2, cy - h / 2, cx + w / 2, cy + h / 2);
        cropWindow.offset(Math.max(0, imageBounds.left - cropWindow.left) - Math.max(0, cropWindow.right - imageBounds.right),
                Math.max(0, imageBounds.top - cropWindow.top) - Math.max(0, cropWindow.bottom - imageBounds.bottom));
        invalidate();
    }

    private void clampWindow() {
        if (!cropWindow.intersect(imageBounds)) cropWindow.set(imageBounds);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null) return;
        canvas.drawBitmap(bitmap, imageMatrix, bitmapPaint);
        canvas.drawRect(imageBounds.left, imageBounds.top, imageBounds.right, cropWindow.top, dimPaint);
        canvas.drawRect(imageBounds.left, cropWindow.bottom, imageBounds.right, imageBounds.bottom, dimPaint);
        canvas.drawRect(imageBounds.left, cropWindow.top, cropWindow.left, cropWindow.bottom, dimPaint);
        canvas.drawRect(cropWindow.right, cropWindow.top, imageBounds.right, cropWindow.bottom, dimPaint);
        canvas.drawRect(cropWindow, borderPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || bitmap == null) return false;
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragEdges = edgesAt(x, y);
                lastX = x;
                lastY = y;
                if (dragEdges != NONE) getParent().requestDisallowInterceptTouchEvent(true);
                return dragEdges != NONE;
            case MotionEvent.ACTION_MOVE:
                if (dragEdges == NONE) return false;
                drag(x - lastX, y - lastY);
                lastX = x;
                lastY = y;
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragEdges = NONE;
                getParent().requestDisallowInterceptTouchEvent(false);
                return true;
            default:
                return false;
        }
    }

    private int edgesAt(float x, float y) {
        boolean inY = y > cropWindow.top - touchRadius && y < cropWindow.bottom + touchRadius;
        boolean inX = x > cropWindow.left - touchRadius && x < cropWindow.right + touchRadius;
        int edges = NONE;
        if (inY && Math.abs(x - cropWindow.left) < touchRadius) edges |= LEFT;
        else if (inY && Math.abs(x - cropWindow.right) < touchRadius) edges |= RIGHT;
        if (inX && Math.abs(y - cropWindow.top) < touchRadius) edges |= TOP;
        else if (inX && Math.abs(y - cropWindow.bottom) < touchRadius) edges |= BOTTOM;
        if (edges == NONE && cropWindow.contains(x, y)) edges = MOVE;
        return edges;
    }

    private void drag(float dx, float dy) {
        if (dragEdges == MOVE) {
            dx = Math.max(imageBounds.left - cropWindow.left, Math.min(imageBounds.right - cropWindow.right, dx));
            dy = Math.max(imageBounds.top - cropWindow.top, Math.min(imageBounds.bottom - cropWindow.bottom, dy));
            cropWindow.offset(dx, dy);
            return;
        }
        RectF w = new RectF(cropWindow);
        if ((dragEdges & LEFT) != 0) w.left = Math.max(imageBounds.left, Math.min(w.right - minWindowSize, w.left + dx));
        if ((dragEdges & RIGHT) != 0) w.right = Math.min(imageBounds.right, Math.max(w.left + minWindowSize, w.right + dx));
        if ((dragEdges & TOP) != 0) w.top = Math.max(imageBounds.top, Math.min(w.bottom - minWindowSize, w.top + dy));
        if ((dragEdges & BOTTOM) != 0) w.bottom = Math.min(imageBounds.bottom, Math.max(w.top + minWindowSize, w.bottom + dy));
        if (fixAspectRatio) {
            float ratio = aspectRatioX / (float) aspectRatioY;
            boolean horizontal = (dragEdges & (LEFT | RIGHT)) != 0;
            float width = horizontal ? w.width() : w.height() * ratio;
            float height = width / ratio;
            if (height > imageBounds.height()) {
                height = imageBounds.height();
                width = height * ratio;
            }
            if (width > imageBounds.width()) {
                width = imageBounds.width();
                height = width / ratio;
            }
            if ((dragEdges & LEFT) != 0) w.left = w.right - width; else w.right = w.left + width;
            if ((dragEdges & TOP) != 0) w.top = w.bottom - height; else w.bottom = w.top + height;
            if (!imageBounds.contains(w)) return;
        }
        cropWindow.set(w);
    }
}
