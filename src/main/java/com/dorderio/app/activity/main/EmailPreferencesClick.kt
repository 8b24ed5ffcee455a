/*
 * Opens the email preferences web page in WebContainerActivity when a stored email token exists,
 * and shows an error otherwise.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.activity.WebContainerActivity
import com.dorderio.app.utilities.getActiveCompany
import com.dorderio.app.utilities.showEmailPreferencesError
import com.dorderio.app.utilities.usesCompanyDomain
import app.resources.EnvironmentConfig
import org.jetbrains.anko.startActivityForResult
import com.dorderio.app.utilities.prefs
import app.util.readString

class EmailPreferencesClick(private val activity: SettingsActivity) : (Map<*, *>) -> Unit {
    override fun invoke(it: Map<*, *>) {
        prefs(null).readString("email_token").let {
            // An empty token means the page cannot be built.
            if (it.isNotEmpty()) {
                val url = "${if (usesCompanyDomain) EnvironmentConfig.getWebsiteUrl().split("://").let { parts ->
                    if (parts.size >= 2) "${parts[0]}://${getActiveCompany()?.domain}.${parts[1]}"
                    else EnvironmentConfig.getWebsiteUrl()
                } else EnvironmentConfig.getWebsiteUrl()}email-preferences/$it/${prefs(null).readString("user_email")}?app=1"

                // Request code 7002 marks this launch when its result comes back to the activity.
                activity.startActivityForResult<WebContainerActivity>(
                    7002,
                    "text" to url
                )
            } else {
                activity.showEmailPreferencesError()
            }
        }
    }
}
