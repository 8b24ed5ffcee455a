package webeditor

import android.webkit.ConsoleMessage
import android.webkit.WebChromeClient
import com.dorderio.core.util.Logger2

/** Chrome client of the editor WebView: the editor script's console goes to the app's log. */
class EditorChromeClient : WebChromeClient() {
    override fun onConsoleMessage(consoleMessage: ConsoleMessage): Boolean {
        // E.g. "Editor console: x is not defined -- 12 : editor.js".
        val line = "Editor console: ${consoleMessage.message()} -- ${consoleMessage.lineNumber()} : ${consoleMessage.sourceId()}"
        // Only errors are logged as warnings; every other level, warnings included, goes to debug.
        if (consoleMessage.messageLevel() == ConsoleMessage.MessageLevel.ERROR)
            Logger2.warn(line)
        else
            Logger2.debug(line)
        // Handled here, so the messages do not also reach the default log.
        return true
    }
}
