/*
 * Opens the web container screen from the view's context, passing the given action tag under the
 * "text" extra.
 */
package com.dorderio.app

import android.widget.TextView
import com.dorderio.app.activity.WebContainerActivity
import org.jetbrains.anko.startActivity

class OpenWebLinkAction(private val tv: TextView) : (String) -> Unit {
    override fun invoke(actionTag: String) {
        tv.context?.startActivity<WebContainerActivity>("text" to actionTag)
    }
}
