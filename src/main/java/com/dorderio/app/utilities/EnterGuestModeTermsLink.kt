/*
 * Tap handler for the terms of service line of the guest mode dialog. The address is passed as
 * WebContainerActivity's "text" extra.
 */
package com.dorderio.app.utilities

import android.widget.TextView
import com.dorderio.app.activity.WebContainerActivity
import org.jetbrains.anko.startActivity

/**
 * Opens the tapped link in WebContainerActivity; does nothing without a context.
 */
class EnterGuestModeTermsLink(private val tv: TextView) : (String) -> Unit {
    override fun invoke(url: String) {
        tv.context?.let { it.startActivity<WebContainerActivity>("text" to url) }
    }
}
