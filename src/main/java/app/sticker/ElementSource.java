package app.sticker;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;

import androidx.annotation.FloatRange;
import androidx.annotation.IntRange;
import kotlin.jvm.internal.Intrinsics;


/**
 * A sticker with rotation, translation, and scale held in a matrix.
 */
public abstract class ElementSource {
    /**
     * Transform status of this sticker.
     */
    public Matrix matrix = new Matrix();

    /**
     * Width and height of this sticker.
     */
    public int width;
    public int height;

    public long timestamp;

    public Long createdTime;
    public Long modifiedTime;

    public boolean visible = true;

    /**
     * Whether this {@link ElementSource} has been flipped horizontally or not.
     */
    public boolean flippedHorizontally;

    /**
     * Whether this {@link ElementSource} has been flipped vertically or not.
     */
    public boolean flippedVertically;

    public boolean flipped;

    /**
     * 透明度：0~1
     */
    @FloatRange(from = 0.0, to = 1.0)
    public float opacity = 1f;

    /**
     * 透明度：0~255
     */
    @IntRange(from = 0, to = 255)
    public int alpha = 255;

    public String stickerId;

    /** Whether the element is locked against moving and editing (EditorElement.locked). */
    public boolean locked;

    /** When a timed element appears and disappears, in ms (EditorElement.startTime/endTime); null for always. */
    public Long startTime;
    public Long endTime;

    /** Duration of the element's fade in and out, in ms (EditorElement.fadeTime). */
    public long fadeTime;

    public final void setMatrix(Matrix value) {
        Intrinsics.checkNotNullParameter(value, "value");
        // Copies the values into the held matrix, so later changes to value do not move this
        // sticker.
        matrix.set(value);
    }

    public int getAlpha() { return alpha; }
    public void setAlpha(int value) {
        alpha = value;
    }

    //region Drawing

    public abstract void draw(Canvas canvas);

    //endregion

    //region Matrix helpers

    public final float[] matrixValues = new float[9];

    public final float[] boundPoints = new float[]{ 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f };

    /**
     * Writes the corners as x,y pairs in the order top-left, top-right, bottom-left, bottom-right,
     * swapped per flip. For example, width 100 and height 50 flipped horizontally puts 100,0
     * first. dst needs at least 8 slots.
     */
    public final void getBoundPoints(float[] dst) {
        Intrinsics.checkNotNullParameter(dst, "dst");

        if (!flippedHorizontally) {
            if (!flippedVertically) {
                dst[0] = 0f;
                dst[1] = 0f;
                dst[2] = width;
                dst[3] = 0f;
                dst[4] = 0f;
                dst[5] = height;
                dst[6] = width;
                dst[7] = height;
            } else {
                // only vertically flipped
                dst[0] = 0f;
                dst[1] = height;
                dst[2] = width;
                dst[3] = height;
                dst[4] = 0f;
                dst[5] = 0f;
                dst[6] = width;
                dst[7] = 0f;
            }
        } else {
            if (!flippedVertically) {
                // only horizontally flipped
                dst[0] = width;
                dst[1] = 0f;
                dst[2] = 0f;
                dst[3] = 0f;
                dst[4] = width;
                dst[5] = height;
                dst[6] = 0f;
                dst[7] = height;
            } else {
                // both vertically and horizontally flipped
                dst[0] = width;
                dst[1] = height;
                dst[2] = 0f;
                dst[3] = height;
                dst[4] = width;
                dst[5] = 0f;
                dst[6] = 0f;
                dst[7] = 0f;
            }
        }
    }

    public final float[] centerPoint = new float[]{0f, 0f};

    public final float[] mappedBoundPoints = new float[8];

    public final float[] mappedPoints = new float[8];

    public final RectF bounds = new RectF();

    public final void mapPoints(float[] boundPoints, float[] dst) {
        Intrinsics.checkNotNullParameter(boundPoints, "boundPoints");
        Intrinsics.checkNotNullParameter(dst, "dst");
        matrix.mapPoints(dst, boundPoints);
    }

    /**
     * Maps the local center through the matrix. For example, width 100 and height 50 maps the
     * point 50,25. Both arrays need at least 2 slots.
     */
    public final void getMappedCenterPoint(PointF dst, float[] mappedPointsDst, float[] centerPointDst) {
        Intrinsics.checkNotNullParameter(dst, "dst");
        Intrinsics.checkNotNullParameter(mappedPointsDst, "mappedPointsDst");
        Intrinsics.checkNotNullParameter(centerPointDst, "centerPointDst");

        dst.set(width / 2.0f, height / 2.0f);
        centerPointDst[0] = dst.x;
        centerPointDst[1] = dst.y;

        mapPoints(centerPointDst, mappedPointsDst);

        dst.set(mappedPointsDst[0], mappedPointsDst[1]);
    }

    public final float getRotationAngle() {
        // For a pure rotation by d degrees, MSCALE_X is cos d and MSKEW_X is -sin d, so negating
        // atan2 gives back d, in -180 to 180.
        double radian = -Math.atan2(getMatrixValue(Matrix.MSKEW_X), getMatrixValue(Matrix.MSCALE_X));
        float rotationAngle = (float) Math.toDegrees(radian);
        // Sanitize invalid degrees.
        if (Float.isNaN(rotationAngle) || Float.isInfinite(rotationAngle)) {
            return 0f;
        }
        return rotationAngle;
    }

    public final String getId() {
        // Derived once from hashCode and then kept, so the id stays the same afterwards.
        if (stickerId == null)
            stickerId = String.valueOf(hashCode());
        return stickerId;
    }

    /**
     * @param index 0~9
     */
    public final float getMatrixValue(@IntRange(from = 0, to = 9) int index) {
        // The shared matrixValues buffer is overwritten on every call.
        matrix.getValues(matrixValues);
        return matrixValues[index];
    }

    public final float getScale() {
        // The result is never negative. For example, scale 2 rotated 90 degrees has MSCALE_X 0 and
        // MSKEW_Y 2, which gives 2.
        return (float) Math.sqrt((float) Math.pow(getMatrixValue(Matrix.MSCALE_X), 2) + (float) Math.pow(getMatrixValue(Matrix.MSKEW_Y), 2));
    }

    /** The scale the element is shown at now, as the editor's undo steps read it. */
    public final float getCurrentScale() {
        return getScale();
    }

    //endregion

    public void onRelease() {
    }

    //region Flipping

    // Bit 1 flips horizontally, bit 2 vertically, both around the sticker's center
    public static void flip(ElementSource sticker, int state) {
        // preScale flips in local coordinates before the existing transform. Only the matrix
        // changes; the flipped flags are left as they are.
        PointF center = new PointF();
        center.set(sticker.width / 2f, sticker.height / 2f);

        if ((state & 1) > 0)
            sticker.matrix.preScale(-1f, 1f, center.x, center.y);

        if ((state & 2) > 0)
            sticker.matrix.preScale(1f, -1f, center.x, center.y);
    }

    public static PointF getCenterPoint(ElementSource sticker) {
        PointF center = new PointF();
        float[] mappedPoints = new float[2];
        float[] points = new float[2];
        sticker.mapPoints(points, mappedPoints);
        center.set(mappedPoints[0], mappedPoints[1]);
        return center;
    }

    //endregion

}
