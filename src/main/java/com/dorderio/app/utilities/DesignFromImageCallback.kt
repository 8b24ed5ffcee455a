/*
 * Callback for the result of an image check: it always hides the fragment's progress first, then
 * either starts a design from the media item, passing the background-removal flag through, or
 * shows a failure toast.
 */
package com.dorderio.app.utilities

import com.dorderio.core.util.toast
import com.dorderio.app.model.Media
import com.dorderio.core.fragment.RecyclerScreenFragment

class DesignFromImageCallback(
    private val fragment: RecyclerScreenFragment<*>,
    private val item: Media,
    private val backRemoverFlow: Boolean
) : (Boolean) -> Unit {
    override fun invoke(isPngHost: Boolean) {
        fragment.hideProgress()
        if (isPngHost)
            fragment.createDesignFromImage(item, removeBackground = backRemoverFlow)
        else
            fragment.toast(com.dorderio.certificates.R.string.we_could_not_process_your_request_at_this_time)
    }
}
