/*
 * Styles a Picasso request for a social account's image: scaled to fill its view, center-cropped,
 * passed through CircleTransformation, with one drawable used as both placeholder and error image.
 */
package com.dorderio.app.activity.main

import app.model.SocialAccount
import app.search.CircleTransformation
import com.dorderio.certificates.R
import com.dorderio.core.base.recycler.Recycler
import com.dorderio.core.util.placeholderAndError
import com.squareup.picasso.RequestCreator

internal class NetworkItemImageLoader(private val account: SocialAccount) : (Recycler<*>, RequestCreator) -> Unit {
    override fun invoke(recycler: Recycler<*>, creator: RequestCreator) {
        creator.fit().centerCrop().transform(CircleTransformation("network_$account")).placeholderAndError(R.drawable.profile_bike_circle)
    }
}
