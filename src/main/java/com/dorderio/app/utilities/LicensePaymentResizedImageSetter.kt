/*
 * Puts the bitmap from the resized reload, null included, into the view holder's image view.
 */
package com.dorderio.app.utilities

import android.graphics.Bitmap

internal object LicensePaymentResizedImageSetter : (LicensePayment.ViewHolder, Bitmap?) -> Unit {
    override fun invoke(vh: LicensePayment.ViewHolder, bitmap: Bitmap?) {
        vh.imageView.setImageBitmap(bitmap)
    }
}
