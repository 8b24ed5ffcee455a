/*
 * Names a rectangle given by its four edge coordinates. Two places are equal and hash alike
 * whenever their names match, whatever their coordinates, which stay mutable.
 */
package app.model;

import kotlin.jvm.internal.Intrinsics;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class Place {
    @NotNull
    public String name;
    public double left;
    public double top;
    public double right;
    public double bottom;

    public Place(double left, double top, double right, double bottom, @NotNull String name) {
        this.name = name;
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    @Override
    public int hashCode() {
        return this.name.hashCode();
    }

    @Override
    public boolean equals(@Nullable Object other) {
        if (this == other) return true;
        // A non-Place is compared against null, so it is unequal as long as this name is non-null.
        if (!Intrinsics.areEqual(this.name, (other instanceof Place) ? ((Place)other).name : null)) return false;
        return true;
    }
}
