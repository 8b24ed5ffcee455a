package graphics

import app.billing2.CroppedPictureDrawer
import com.pixplicity.sharp.SharpPicture

/** A drawable of this SVG that can later be cropped through its cropRect. */
fun SharpPicture.toCroppedPictureDrawer() = CroppedPictureDrawer(picture)
