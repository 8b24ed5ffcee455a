/*
 * Holds a default mode constant and a mutable scale-and-pivot value that CroppedPictureDrawer
 * fills in each time it transforms a picture. The value type compares its four floats with
 * Float.compare, so NaN equals NaN while 0.0 and -0.0 differ. Its hash follows the same bit-level
 * view, so equal instances hash alike.
 */
package app.billing2;

import android.graphics.Matrix;
import android.graphics.RectF;

public final class CropDefaults {
    public static final int DEFAULT_MODE;

    static {
        DEFAULT_MODE = 0;
        new Matrix();
        new RectF(0.0f, 0.0f, 0.0f, 0.0f);
        new RectF(0.0f, 0.0f, 0.0f, 0.0f);
    }

    public static final class CropTransformation2 {
        public float scaleX;
        public float scaleY;
        public float pivotX;
        public float pivotY;

        @Override
        public String toString() {
            return "CropTransformation(scaleX=" + this.scaleX + ", scaleY=" + this.scaleY + ", " +
                    "pivotX=" + this.pivotX + ", pivotY=" + this.pivotY + ')';
        }

        public CropTransformation2(float scaleX, float scaleY, float pivotX, float pivotY) {
            this.scaleX = scaleX;
            this.scaleY = scaleY;
            this.pivotX = pivotX;
            this.pivotY = pivotY;
        }

        /**
         * The flags argument is not read. Every instance built this way is the identity transform:
         * scale 1 on both axes, pivot at the origin.
         */
        public CropTransformation2(int flags) {
            this(1.0f, 1.0f, 0.0f, 0.0f);
        }

        /**
         * Delegates to the int constructor, so it also yields the identity transform.
         */
        public CropTransformation2() {
            this(0);
        }

        @Override
        public boolean equals(Object other) {
            if (this == other) return true;
            if (!(other instanceof CropTransformation2)) return false;
            CropTransformation2 cropTransformation = (CropTransformation2) other;
            if (Float.compare(this.scaleX, cropTransformation.scaleX) != 0) return false;
            if (Float.compare(this.scaleY, cropTransformation.scaleY) != 0) return false;
            if (Float.compare(this.pivotX, cropTransformation.pivotX) != 0) return false;
            if (Float.compare(this.pivotY, cropTransformation.pivotY) != 0) return false;
            return true;
        }

        @Override
        public int hashCode() {
            // Folds the four floats into one int with the usual multiplier of 31, in field order.
            // floatToIntBits keeps this in line with the Float.compare checks in equals, so two
            // NaN fields hash the same.
            int result = Float.floatToIntBits(this.scaleX) * 31;
            result = (Float.floatToIntBits(this.scaleY) + result) * 31;
            result = (Float.floatToIntBits(this.pivotX) + result) * 31;
            return Float.floatToIntBits(this.pivotY) + result;
        }
    }
}
