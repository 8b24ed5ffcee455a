// Stands in for Sharp's SharpDrawable (com.pixplicity.sharp, not served): a PictureDrawable of a rendered SVG.
package com.pixplicity.sharp;

import android.graphics.Picture;
import android.graphics.drawable.PictureDrawable;
import android.view.View;

public class SharpDrawable extends PictureDrawable {
    public SharpDrawable(Picture picture) {
        super(picture);
    }

    /** Pictures are drawn in software only, so the view gets a software layer. */
    public static void prepareView(View view) {
        view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }
}
