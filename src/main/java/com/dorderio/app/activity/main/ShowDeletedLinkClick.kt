/*
 * Opens a tapped link string in WebContainerActivity, started from the given text view's context.
 */
package com.dorderio.app.activity.main

import android.widget.TextView
import com.dorderio.app.activity.WebContainerActivity
import org.jetbrains.anko.startActivity

class ShowDeletedLinkClick(private val tv: TextView) : (String) -> Unit {
    override fun invoke(link: String) {
        tv.context?.startActivity<WebContainerActivity>("text" to link)
    }
}
