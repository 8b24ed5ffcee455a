package com.dorderio.app.fragments.library

import android.view.View
import app.networkcheck.ApiResponse
import com.dorderio.app.model.BrandKitImage
import com.dorderio.certificates.R
import org.json.JSONObject

/**
 * Answer of a background removal for [item]: the server keeps the original and answers with the
 * new image without background, which is added to the list like a fresh upload.
 */
internal class RemoveBackgroundAction(
    private val images: BrandKitImages,
    private val item: BrandKitImage
) : (ApiResponse<Any?>) -> Unit {
    override fun invoke(response: ApiResponse<Any?>) {
        // Progress is hidden before the result is checked, so every outcome clears it.
        images.view?.findViewById<View>(R.id.flProgress)?.visibility = View.GONE
        images.hideProgress()

        val created = (response.result as? JSONObject)?.let { images.parseItem(it) }

        // An answer with the same source as the original means no new image was made, and it
        // counts as a failure.
        if (created == null || created.source == item.source) {
            images.showConnectionError(false)
            return
        }

        created.justCreated = true
        images.addItemAfterCreate(created)
    }
}
