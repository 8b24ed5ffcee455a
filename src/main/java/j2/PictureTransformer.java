package j2;

import android.graphics.Canvas;
import android.graphics.Picture;
import android.graphics.Rect;
import android.graphics.drawable.PictureDrawable;

/**
 * Draws its picture into the drawable bounds after letting a subclass transform the canvas.
 */
public abstract class PictureTransformer extends PictureDrawable {

    public PictureTransformer(Picture picture) {
        super(picture);
    }

    /** Applies the subclass's scaling or translation before the picture is drawn. */
    public abstract void transform(Canvas canvas, Picture picture, Rect bounds);

    @Override
    public void draw(Canvas canvas) {
        Picture picture = getPicture();
        // With no picture nothing is drawn, and the canvas is left untouched.
        if (picture == null) {
            return;
        }
        Rect bounds = getBounds();
        // restoreToCount undoes the clip and the subclass transform, even if the subclass saved
        // without restoring.
        int save = canvas.save();
        // Clipping comes before the transform, so scaled content can't spill outside the bounds.
        canvas.clipRect(bounds);
        transform(canvas, picture, bounds);
        // The picture is stretched to fill bounds, in the space the transform set up.
        canvas.drawPicture(picture, bounds);
        canvas.restoreToCount(save);
    }
}
