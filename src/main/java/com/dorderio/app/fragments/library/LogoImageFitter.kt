/*
 * Makes a Picasso request scale the image to fit its view, centered without cropping.
 */
package com.dorderio.app.fragments.library

import com.dorderio.core.base.recycler.Recycler
import com.squareup.picasso.RequestCreator

private object LogoImageFitter : (Recycler<*>, RequestCreator) -> Unit {
    override fun invoke(recycler: Recycler<*>, rc: RequestCreator) {
        rc.fit().centerInside()
    }
}
