/*
 * Second step of the retry chain, receiving the result of the external ping started by the Retry
 * button. On success it runs the internal ping with a CreateProjectPingResult carrying the same
 * creation arguments. On failure it hides the progress indicator and shows a connection toast.
 */
package com.dorderio.app.fragments

import android.view.View
import com.dorderio.app.model.Project
import com.dorderio.app.utilities.pingInternal
import com.dorderio.certificates.R
import com.dorderio.core.util.showFragmentToastRes
import org.json.JSONObject

class CreateProjectConnectionCheck(
        private val templates: Templates,
        private val reason: String,
        private val position: Int,
        private val templateId: Long?,
        private val formatId: Long,
        private val premium: Boolean,
        private val usingCredit: Int,
        private val joParams: JSONObject,
        private val action: (Project?, String, Long) -> Unit
) : Function1<Boolean, Unit> {
    override fun invoke(connected: Boolean) {
        if (connected)
            // If the fragment has no activity the chain stops here, and the progress indicator
            // stays visible.
            templates.activity?.pingInternal(result = CreateProjectPingResult(templates, reason, position, templateId, formatId, premium, usingCredit, joParams, action))
        else {
            templates.showProgress(View.GONE)
            templates.showFragmentToastRes(R.string.please_check_your_connection)
        }
    }
}
