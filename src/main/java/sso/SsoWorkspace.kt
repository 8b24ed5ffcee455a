package sso

import com.google.gson.annotations.SerializedName

/** The workspace that the SSO log-in endpoint answers with; [url] is the page to log in on. */
class SsoWorkspace {
    /**
     * Stays null when the answer has no url field.
     */
    @SerializedName("url")
    var url: String? = null
}
