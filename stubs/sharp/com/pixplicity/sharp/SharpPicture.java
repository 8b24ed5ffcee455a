// Stands in for Sharp's SharpPicture (com.pixplicity.sharp, not served): a rendered SVG and its bounds.
package com.pixplicity.sharp;

import android.graphics.Picture;
import android.graphics.RectF;

public class SharpPicture {
    private final Picture picture;
    private final RectF bounds;

    SharpPicture(Picture picture, RectF bounds) {
        this.picture = picture;
        this.bounds = bounds;
    }

    public Picture getPicture() {
        return picture;
    }

    public RectF getBounds() {
        return bounds;
    }

    public SharpDrawable getDrawable() {
        return new SharpDrawable(picture);
    }
}
