package text

import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.URLSpan
import android.view.View
import android.widget.TextView
import androidx.core.text.HtmlCompat
import encoding.base64Decode

/** The password in clear text from its stored (encoded) form; empty for none. */
fun decodePassword(encoded: String?): String =
    if (encoded.isNullOrEmpty()) "" else try {
        // The stored form is Base64 of the password's UTF-8 bytes.
        String(encoded.base64Decode(), Charsets.UTF_8)
    } catch (e: IllegalArgumentException) {
        // A value whose decoding throws IllegalArgumentException is returned as it is.
        encoded
    }

/** The text without its HTML markup, entities decoded. */
fun String.stripHtml(): String = HtmlCompat.fromHtml(this, HtmlCompat.FROM_HTML_MODE_LEGACY).toString()

/** Makes the links in the text of a view work. */
object LinkHandler {
    /** Links open with the default handler (the browser). */
    @JvmStatic
    fun attach(view: TextView) {
        view.movementMethod = LinkMovementMethod.getInstance()
    }

    @JvmStatic
    fun apply(view: TextView) = attach(view)

    /** A tap on a link calls [onClick] with its URL instead of opening it. */
    @JvmStatic
    fun linkify(view: TextView, onClick: (String) -> Unit) {
        // Text without spans has no links to replace, so the view is left as it is.
        val text = view.text as? Spanned ?: return
        // The text is copied into an editable builder because the view's Spanned may not allow
        // changes.
        val builder = android.text.SpannableStringBuilder(text)
        for (span in builder.getSpans(0, builder.length, URLSpan::class.java)) {
            val start = builder.getSpanStart(span)
            val end = builder.getSpanEnd(span)
            // The new span keeps the same range and flags, so it covers exactly the old link.
            val flags = builder.getSpanFlags(span)
            builder.removeSpan(span)
            builder.setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) = onClick(span.url)
            }, start, end, flags)
        }
        view.text = builder
        // ClickableSpans receive taps only with LinkMovementMethod set.
        view.movementMethod = LinkMovementMethod.getInstance()
    }
}
