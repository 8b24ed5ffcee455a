/*
 * Shows a blocking update screen. The text names the app, the button opens the app's store page,
 * and going back ends the whole process rather than returning to an earlier screen. When updates
 * are blocked or the app is offline-only, the logo is hidden and the app name is shown instead.
 */
package com.dorderio.app

import android.annotation.SuppressLint
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import app.billing2.Defaults
import app.util.ThemeUtils
import com.dorderio.app.utilities.isOfflineOnly
import com.dorderio.app.utilities.isUpdateBlocked
import com.dorderio.certificates.R
import com.dorderio.core.activity.ToolbarActivity
import com.dorderio.core.util.showToastRes
import com.dorderio.core.util.toast
import com.dorderio.core.view.Button
import com.dorderio.core.view.TextView
import kotlin.system.exitProcess

class ForceUpdateActivity : ToolbarActivity() {

    companion object {
        const val FLAG_NONE = 0
    }

    /**
     * Filled by findCachedView and keyed by view id.
     */
    val viewCache = mutableMapOf<Int, View>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        (findCachedView(R.id.tvDescription) as TextView).text =
            ThemeUtils.formatString(R.string.update_text_s, Defaults.appName)

        (findCachedView(R.id.bUpdate) as Button).setOnClickListener {
            // If no app can open the store link, a toast is shown and the screen stays open.
            try {
                startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=$packageName")
                    )
                )
            } catch (e: ActivityNotFoundException) {
                toast(R.string.we_could_not_process_your_request_at_this_time)
            }
        }

        if (isUpdateBlocked || isOfflineOnly) {
            (findCachedView(R.id.ivAppLogo) as ImageView).visibility = View.GONE
            (findCachedView(R.id.tvAppName) as TextView).visibility = View.VISIBLE
        }
    }

    // Views found once are kept; missing ones are looked up again on the next call
    fun findCachedView(id: Int): View? {
        var view = viewCache[id]
        if (view == null) {
            view = findViewById<View>(id)
            if (view != null) viewCache[id] = view
        }
        return view
    }

    @SuppressLint("MissingSuperCall")
    override fun handleBackPress() {
        // exitProcess(0) stops the whole process, so back leaves the app entirely. super is never
        // called, which is why the lint check is suppressed.
        exitProcess(0)
    }

    override fun getLayoutRes(): Int = R.layout.activity_force_update
}
