/*
 * Immutable snapshot of a thumbnail's rotation, opacity and flip flags. The helper methods compare
 * or relate a raw value from another state against this one. equals and hashCode use the same
 * bitwise view of the floats, so equal states hash alike.
 */
package app.model;

import app.picker.Helpers;
import com.google.android.gms.common.annotation.KeepName;

public final class ThumbState {
    /**
     * KeepName keeps the field names intact when the app is shrunk, so lookups by name still find
     * them.
     */
    @KeepName
    private final boolean flippedHorizontally;
    @KeepName
    private final boolean flippedVertically;
    @KeepName
    private final float rotation;
    @KeepName
    private final float opacity;

    public ThumbState(float rotation, float opacity, boolean flippedHorizontally, boolean flippedVertically ) {
        this.flippedHorizontally = flippedHorizontally;
        this.flippedVertically = flippedVertically;
        this.rotation = rotation;
        this.opacity = opacity;
    }

    public boolean differsHorizontalFlip( boolean that ) {
        return this.flippedHorizontally != that;
    }

    public boolean differsVerticalFlip( boolean that ) {
        return this.flippedVertically != that;
    }

    public float subtractRotation(float that ) {
        // Returns the change from this rotation to the given one: this 30 and that 90 give 60.
        return that - this.rotation;
    }

    public float divideByOpacity( float that ) {
        // Float division never throws: an opacity of 0 gives Infinity, or NaN when that is also 0.
        return that / this.opacity;
    }

    @Override
    public String toString() {
        String value =
                new StringBuilder()
                    .append("ThumbState(flippedHorizontally=")
                    .append(this.flippedHorizontally).append(", flippedVertically=" )
                    .append(this.flippedVertically).append( ", rotation=")
                    .append(this.rotation).append(", opacity=")
                    .append(this.opacity).append(')' )
                    .toString();
        return value;
    }

    @Override
    public  boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof ThumbState)) {
            return false;
        } else {
            if (this.flippedHorizontally != ((ThumbState)other).flippedHorizontally ) {
                return false;
            } else if (this.flippedVertically != ((ThumbState)other).flippedVertically) {
                return false;
            } else if (Float.compare(this.rotation, ((ThumbState)other).rotation) != 0) {
                return false;
            } else {
                return Float.compare(this.opacity, ((ThumbState)other).opacity) == 0;
            }
        }
    }

    @Override
    public int hashCode() {
        // With both flips true this gives 1*31+1 = 32, and the rotation and opacity bits are then
        // folded in with further factors of 31.
        int result = (this.flippedHorizontally ? 1 : 0) * 31 + (this.flippedVertically ? 1 : 0);
        result = (result * 31 + Float.floatToIntBits(this.rotation)) * 31;
        return result + Float.floatToIntBits(this.opacity);
    }
}
