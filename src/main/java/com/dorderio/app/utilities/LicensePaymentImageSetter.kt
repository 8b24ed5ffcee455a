/*
 * Bitmap callback that puts the loaded bitmap, null included, into the view holder's image view.
 */
package com.dorderio.app.utilities

import android.graphics.Bitmap

internal object LicensePaymentImageSetter : (LicensePayment.ViewHolder, Bitmap?) -> Unit {
    override fun invoke(vh: LicensePayment.ViewHolder, bitmap: Bitmap?) {
        vh.imageView.setImageBitmap(bitmap)
    }
}
