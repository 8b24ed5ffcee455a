package webeditor

/** The screen that the shared editor WebView reports to while attached to it. */
interface EditorDelegate {
    /** A message the editor script sends through the Android bridge (a JSON object). */
    fun onTrigger(jsonString: String)

    /** A file the editor produced, as a data URL, to be saved under [name]. */
    fun downloadFile(name: String, dataUrl: String)

    fun onWebViewPreparing()

    fun onWebViewPrepared()
}
