/*
 * Asks for a PDF's password and stores it encoded in usage prefs under a key built from the item
 * path. When a conversion is recorded for that path, it restarts the conversion service. Otherwise
 * it imports the PDF behind a progress dialog. The activity finishes when the item is empty, when
 * the password dialog is dismissed without an import, when the progress dialog is dismissed before
 * the import callback, or on a matching cancelled-credit event.
 */
package com.dorderio.app.activity

import android.os.Bundle
import android.text.InputType
import com.dorderio.app.model.Event
import com.dorderio.app.model.FileAction
import com.dorderio.app.network.PdfConvertService
import com.dorderio.app.utilities.importPdf
import com.dorderio.app.utilities.usagePrefs
import com.dorderio.certificates.R
import com.dorderio.core.activity.ToolbarActivity
import com.dorderio.core.util.showEditTextDialog
import com.dorderio.core.util.setProgressMessage
import com.dorderio.core.util.startServiceCompat
import encoding.encode
import org.jetbrains.anko.intentFor
import helpers.setErrorVisibility
import app.util.ThemeUtils.formatString
import util.putPref

class PdfPasswordActivity : ToolbarActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val item = itemName

        setTitle(R.string.enter_password)

        // With no item, no dialog is shown at all.
        if (item.isNullOrEmpty()) {
            finish()
            return
        }

        // Both the submit handler and the dismiss listener share this flag, so dismissing the
        // password dialog after an import starts does not finish the activity.
        var importing = false

        showEditTextDialog(
            title = getString(R.string.enter_password),
            hint = getString(R.string.password),
            defaultText = null,
            inputType = InputType.TYPE_TEXT_VARIATION_PASSWORD,
            configEditor = {
                if (index == FileAction.REENTER_PASSWORD.ordinal)
                    it.setErrorVisibility(R.string.wrong_password)
            },
            onSubmit = { password ->
                if (password.isNotEmpty()) {
                    usagePrefs().putPref("prefsKeyPdfPasswordForPath_${item}", password.encode())

                    // The service branch leaves importing false, so the password dialog's
                    // dismissal then finishes the activity.
                    if (usagePrefs().contains("prefsKeyPdfConversionForPath_${item}")) {
                        startServiceCompat(
                            this,
                            intentFor<PdfConvertService>("item" to item)
                                .setData(null)
                        )
                    } else {
                        importing = true

                        showOrUpdateProgress(R.string.loading)
                        dialog?.setProgressMessage(formatString(R.string.trying_to_read_s, "PDF"))

                        // If the progress dialog closes before the import callback clears this
                        // listener, the activity finishes.
                        dialog?.setOnDismissListener { finish() }
                        importPdf(null, this, null, item) {
                            dialog?.setOnDismissListener(null)
                        }
                    }

                    // The handler returns null for a non-empty password and the please_specify
                    // string resource for an empty one.
                    null
                } else
                    R.string.please_specify
            }
        )?.apply {
            setOnDismissListener {
                if (!importing)
                    finish()
            }
        }
    }

    override fun getLayoutRes(): Int = R.layout.activity_container_no_toolbar

    fun onEventMainThread(e: Event) {
        when (e.command) {
            "cmdUseCreditCancelled" ->
                itemName?.takeIf { it.isNotEmpty() }?.let {
                    // The event identifies the item only by the hash code of its name.
                    if (e.number == it.hashCode())
                        finish()
                }
        }
    }

    companion object {
        const val defaultValue = 0
    }
}
