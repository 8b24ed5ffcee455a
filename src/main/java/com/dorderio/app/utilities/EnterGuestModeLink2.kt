package com.dorderio.app.utilities

import android.widget.TextView
import com.dorderio.app.activity.WebContainerActivity
import e3.g_2

/**
 * Opens the tapped link in WebContainerActivity; does nothing without a context.
 */
class EnterGuestModeLink2(private val tv: TextView) : (String) -> Unit {
    override fun invoke(url: String) {
        tv.context?.let { g_2.i0(it, WebContainerActivity::class.java, arrayOf("text" to url)) }
    }
}
