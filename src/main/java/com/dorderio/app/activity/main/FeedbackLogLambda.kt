/*
 * Writes a log JSON string to persistSvg.html in the root directory, then opens the feedback form
 * with that file attached. If the file is larger than 0.5 MB, the user is first asked whether to
 * attach it, and answering no opens the form without the file. The companion's showFeedback fills
 * the form data with the caller's extra JSON fields, the project and page ids, and the optional
 * reason and error.
 */
package com.dorderio.app.activity.main

import android.text.format.Formatter
import com.dorderio.app.utilities.Support
import com.dorderio.app.utilities.formatError
import com.dorderio.app.utilities.showFeedbackForm
import com.dorderio.app.utilities.sizeInMb
import com.dorderio.certificates.R
import com.dorderio.core.util.alertCompat
import com.dorderio.core.util.showAlertDialog
import com.dorderio.core.util.Logger2
import resources.getString
import app.util.ThemeUtils.getString
import app.util.ThemeUtils.formatString
import app.util.ThemeUtils.rootDir
import org.json.JSONObject
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

internal class FeedbackLogLambda(
    private val activity: DesignEditorActivity,
    private val reason: String?,
    private val joData: JSONObject?,
    private val error: String?
) : (String) -> Unit {
    override fun invoke(logJsonString: String) {
        // Pages are looked up at currentPage2 minus one, so currentPage2 = 3 reads pages[2]. If
        // the project, its pages or that index is missing, the page number itself is used as the
        // id.
        val pageId = activity.project?.pages?.getOrNull(activity.currentPage2 - 1)?.designId ?: activity.currentPage2.toLong()

        val f = rootDir.let { File(it, "persistSvg.html") }
        // A write failure is only logged, and the flow continues with whatever the file then
        // holds, which may be empty or partial.
        try {
            FileOutputStream(f).apply {
                write(logJsonString.toByteArray(Charsets.UTF_8))
                flush()
                close()
            }
        } catch (e: IOException) {
            Logger2.logException(e, 4)
        }

        val size = Formatter.formatShortFileSize(activity, f.length())
        if (f.sizeInMb() > 0.5) {
            activity.alertCompat(
                formatString(R.string.would_you_like_to_attach_the_design_info_incurring_s_q, size),
                getString(R.string.attach_design_info_q)
            ) {
                positiveButton(R.string.yes) {
                    showFeedback(pageId, activity, f, reason, error, joData)
                }
                negativeButton(R.string.no) {
                    showFeedback(pageId, activity, null, reason, error, joData)
                }
            }.showAlertDialog()
        } else
            showFeedback(pageId, activity, f, reason, error, joData)
    }

    companion object {
        fun showFeedback(pageId: Long, activity: DesignEditorActivity, f: File?, reason: String?, error: String?, joData: JSONObject?) {
            // A reason of bad_pdf files the report as UNHAPPY; any other reason, null included,
            // files it as LIVE_BUG.
            activity.showFeedbackForm(
                if (reason == "bad_pdf") Support.UNHAPPY else Support.LIVE_BUG,
                true, f
            ) {
                // Caller fields are copied first, so the project_id, page_id, reason and error
                // keys written after them replace any keys with the same names.
                joData?.let { joData ->
                    joData.keys()?.forEach { k ->
                        it.put(k, joData[k])
                    }
                }
                it.put("project_id", activity.projectId)
                it.put("page_id", pageId)
                reason?.let { r -> it.put("reason", r) }
                // Reason and error are added only when present; the error text is already formatted.
                error?.let { e -> it.put("error", e) }
            }
        }
    }
}
