package com.dorderio.app.utilities

import com.dorderio.core.util.optStringOrDefault
import org.json.JSONObject
import app.model.SocialAccount

/**
 * A parser for a page accessible via the user's credentials. Only pages that allow creating content yield an account.
 */
internal class SocialNetworkAuthenticatorPageParser(private val expires: Long) : (JSONObject) -> Any? {
    override fun invoke(page: JSONObject): Any? {
        val id = page.getString("id")

        // A page yields an account only if its tasks list contains CREATE_CONTENT; a missing tasks
        // array gives null.
        return if (page.optJSONArray("tasks")?.let { tasks -> (0 until tasks.length()).map { tasks.getString(it) } }?.contains("CREATE_CONTENT") == true) {
            // Mask 32: a page account has no secret.
            SocialAccount(
                App.FACEBOOK,
                id,
                page.optString("name", id),
                page.optJSONObject("picture")?.optJSONObject("data")?.let { optStringOrDefault("url", null, it) },
                page.getString("access_token"),
                null,
                expires,
                true,
                32
            )
        } else null
    }
}
