/*
 * Acts on the silent sign-in outcome: success repeats the web view call with the same JSON,
 * parameter and action, and failure shows the failure toast through eatAllToasts.
 */
package com.dorderio.app.activity.main

import com.dorderio.core.util.eatAllToasts

internal class SafeEditorCallResult(
    private val activity: DesignEditorActivity,
    private val jsonParam: String,
    private val param: String,
    private val action: String
) : (Boolean) -> Unit {

    override fun invoke(success: Boolean) {
        if (success) {
            activity.callWebViewFunction(jsonParam, param, action)
        } else {
            activity.eatAllToasts(SafeEditorCallFailureToast(activity))
        }
    }
}
