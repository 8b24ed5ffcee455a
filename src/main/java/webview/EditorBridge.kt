package webview

import android.webkit.WebView
import web.asJsArgument
import web.invoke
import org.json.JSONTokener

/**
 * Calls [function] of the editor module of the web editor's JavaScript bridge.
 */
fun WebView.call(function: String, vararg args: String) = invoke("editor", function, *args)

/**
 * Merges [changes], a JSON object literal, into the element [id] of the open page.
 */
fun WebView.updateElement(id: String, changes: String) = call("update_element", id, changes)

/**
 * Goes through asJsArgument: "1.5" is sent as the string "1.5", "{...}" as an object.
 */
fun WebView.setTextSpacing(id: String, spacing: String) = call("set_text_spacing", id, spacing)

/**
 * Adds an element of [type] built from [params], a JSON object literal, to the open page; the
 * editor answers with the new element's id, which goes to [onAdded], or with nothing, which is an
 * error for [onError].
 */
fun WebView.addElement(type: String, params: String, onError: (Throwable) -> Unit, onAdded: (String) -> Unit) =
    evaluateJavascript("AppBridge.editor.call('add', ${type.asJsArgument()}, $params)") { result ->
        val id = try {
            // The callback gets the result JSON-encoded: a string comes back as "\"abc\"" and
            // decodes to abc; "null" or a number is no String and gives null.
            result?.let { JSONTokener(it).nextValue() as? String }
        } catch (t: Throwable) {
            null
        }

        // An empty id counts as a failure too.
        if (id.isNullOrEmpty())
            onError(IllegalStateException("The editor added no $type: $result"))
        else
            onAdded(id)
    }
