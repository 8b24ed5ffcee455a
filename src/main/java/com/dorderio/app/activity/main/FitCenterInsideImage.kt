/*
 * Configures a Picasso request to scale the image to fit its target view using centerInside.
 */
package com.dorderio.app.activity.main

import com.dorderio.core.base.recycler.Recycler
import com.squareup.picasso.RequestCreator

internal object FitCenterInsideImage : (Recycler<*>, RequestCreator) -> Unit {
    override fun invoke(recycler: Recycler<*>, rc: RequestCreator) {
        rc.fit().centerInside()
    }
}
