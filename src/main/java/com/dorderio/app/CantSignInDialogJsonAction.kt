/*
 * Writes sign-in failure details into the given JSON object; the token and error keys are added
 * only when those values are non-null.
 */
package com.dorderio.app

import com.dorderio.app.utilities.formatError
import com.dorderio.core.util.stackTraceOf
import org.json.JSONObject

class CantSignInDialogJsonAction(
    private val flow: String,
    private val newUser: Boolean,
    private val reason: String,
    private val token: String?,
    private val error: Throwable?
) : (JSONObject) -> Unit {
    override fun invoke(json: JSONObject) {
        // Flow "email", a new user and reason "x" give "email_register_x".
        json.put("reason", "${flow}_${if (newUser) "register" else "sign_in"}_$reason")
        token?.let { json.put("token", token) }
        error?.let { json.put("error", error.stackTraceOf.formatError) }
    }
}
