package com.dorderio.app.utilities

import com.dorderio.certificates.R

enum class Support(val subjectId: Int, val noMinCharacters: Boolean = false) {
    CRASH(R.string.report_a_crash, true),
    LIVE_BUG(R.string.report_an_issue),
    FEATURE_REQUEST(R.string.request_a_feature),
    UNHAPPY(R.string.report_an_issue),
    PURCHASE(R.string.report_an_issue, true),
    CANCELATION(R.string.report_an_issue),
    COPYRIGHT(R.string.report_copyright_infringement, true);

    companion object {
        /** Prefills the contact email field of the next feedback form. */
        @JvmStatic
        var userTextField4: String? = null

        /** Extra report text sent with the next feedback form. */
        @JvmStatic
        var customReport: String? = null
    }
}
