package web

import android.webkit.WebView
import org.json.JSONObject

/**
 * Calls [function] of a module of the web editor's JavaScript bridge,
 * `AppBridge.<module>.call(function, args...)`. An argument that is a JSON object or array literal
 * goes as it is, any other as a string.
 */
fun WebView.invoke(module: String, function: String, vararg args: String) =
    evaluateJavascript("AppBridge.$module.call(${(listOf(function) + args).joinToString { it.asJsArgument() }})", null)

/**
 * Only literals go trimmed: " [1]" is sent as [1], while "a " is quoted as "a ".
 */
fun String.asJsArgument(): String =
    trim().let { if (it.startsWith("{") || it.startsWith("[")) it else JSONObject.quote(this) }
