/*
 * Sets up Picasso loading of a team member's avatar: a gray person icon as both placeholder and
 * error image, then fit and center crop, then a RoundedBitmapTransform whose first argument is 20
 * dp converted to pixels.
 */
package com.dorderio.app.activity.main

import com.dorderio.certificates.R
import com.dorderio.core.base.recycler.Recycler
import com.dorderio.core.util.placeholderAndError
import com.squareup.picasso.RequestCreator
import app.billing2.RoundedBitmapTransform
import app.util.ThemeUtils

object ViewHolderBindImage : (Recycler<*>, RequestCreator) -> Unit {
    override fun invoke(recycler: Recycler<*>, creator: RequestCreator) {
        creator.placeholderAndError(R.drawable.ic_person_gray_24dp)
        creator.fit().centerCrop().transform(
            RoundedBitmapTransform(ThemeUtils.dpToPxInt(20), 0f, 0f, 6)
        )
    }
}
