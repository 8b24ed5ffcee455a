/*
 * Handles an editor failure event: it ignores the payload and starts a silent sign-in with stored
 * credentials, labelled with the action and parameter, and its outcome goes through
 * SilentSignInResult to SafeEditorCallResult.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.network.silentSignInWithStoredCredentialsAsync
import org.json.JSONArray
import org.json.JSONObject

internal class SafeEditorCallHandler(
        private val activity: DesignEditorActivity,
        private val action: String,
        private val param: String,
        private val jsonParam: String
) : (JSONObject?, JSONArray?, String?) -> Unit {

    override fun invoke(jsonObject: JSONObject?, jsonArray: JSONArray?, text: String?) {
        activity.silentSignInWithStoredCredentialsAsync("EDITOR $action: $param", SilentSignInResult(activity, SafeEditorCallResult(activity, jsonParam, param, action)))
    }
}
