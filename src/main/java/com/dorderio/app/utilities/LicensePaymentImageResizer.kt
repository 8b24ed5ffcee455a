/*
 * Bitmap callback that, once the image at url has loaded, loads the same url again at a reduced
 * size. The crop is anchored at the top start corner, and the new bitmap goes to the resized-image
 * setter.
 */
package com.dorderio.app.utilities

import android.graphics.Bitmap
import android.view.Gravity
import androidx.core.view.GravityCompat
import com.dorderio.app.model.Size
import com.dorderio.core.util.fetchBitmap
import com.dorderio.core.util.loadPath
import com.dorderio.core.util.resizeToFloatSize

internal class LicensePaymentImageResizer(
    private val url: String
) : (LicensePayment.ViewHolder, Bitmap?) -> Unit {

    override fun invoke(vh: LicensePayment.ViewHolder, bitmap: Bitmap?) {
        // Crop the longer side down to 4/5 of its length
        val size = bitmap?.let {
            // A taller image loses a fifth of its width, otherwise of its height: 1000×1500 gives
            // 800×1500, and 1000×1000 gives 1000×800.
            if (it.height > it.width)
                Size(it.width * 4 / 5, it.height)
            else
                Size(it.width, it.height * 4 / 5)
        }
        // A null bitmap yields no size, so nothing is reloaded.
        if (size != null) {
            loadPath(url).resizeToFloatSize(size.width, size.height).centerCrop(Gravity.TOP or GravityCompat.START)
                .fetchBitmap(vh, LicensePaymentResizedImageSetter)
        }
    }

}
