/*
 * Handles the editor's print failure: it logs the payload, calls tryOrderPrint and shows an error
 * snackbar worded by the result. When tryOrderPrint returns true, the title is terrible_failure
 * followed by tap_to_try_again, and a retry action is offered. When it returns false, the second
 * line is please_try_again_soon and no action text is given.
 */
package com.dorderio.app.activity.main

import com.dorderio.certificates.R
import logging.logWarning
import org.json.JSONArray
import org.json.JSONObject
import app.util.ThemeUtils.getColor
import resources.getString

import app.util.ThemeUtils.getString
/**
 * Print-failure listener that logs the error payload and shows an error snackbar.
 */
internal class DesignEditorActivityPrintingError(private val activity: DesignEditorActivity) : (JSONObject?, JSONArray?, String?) -> Unit {
    override fun invoke(error: JSONObject?, @Suppress("NAME_SHADOWING") ignore2: JSONArray?, @Suppress("NAME_SHADOWING") ignore3: String?) {
        logWarning("editor.printing.error: $error")

        // The return value decides both the message wording and whether a retry action is offered.
        val mayTryAgain = activity.tryOrderPrint()

        // With no retry possible, the action text is null, so no action button is shown.
        activity.showSnackbar(
                title = "${getString(R.string.terrible_failure)}\n${getString(if (mayTryAgain) R.string.tap_to_try_again else R.string.please_try_again_soon)}",
                color = getColor(R.color.error, activity),
                action = if (mayTryAgain) getString(R.string.retry) else null,
                callback = DesignEditorActivityPrintingErrorRetryClick(activity)
        )
    }
}
