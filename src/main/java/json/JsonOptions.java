/*
 * Settings that decide how strings are written. quoteCheck decides whether a string needs quotes,
 * and escaper writes its characters. DEFAULT is one shared instance set to always-quote with
 * HTML-safe escaping.
 */
package json;

public final class JsonOptions {
    public static final JsonOptions DEFAULT = new JsonOptions();
    public JsonStrings.QuoteCheck defaultQuoteCheck;
    public JsonStrings.StringEscaper escaper;
    public boolean strict;
    public JsonStrings.QuoteCheck quoteCheck;

    public JsonOptions() {
        this.quoteCheck = JsonStrings.alwaysQuote;
        this.escaper = JsonStrings.htmlSafeEscaper;
        this.strict = false;
        this.defaultQuoteCheck = JsonStrings.alwaysQuote;
    }

    /**
     * Strings the quote check clears are appended raw, with no escaping. Otherwise a null string
     * becomes "" rather than the word null.
     */
    public final void appendString(StringBuilder sb, String str) {
        if (!this.quoteCheck.requiresQuotes(str)) {
            sb.append(str);
            return;
        }
        sb.append('\"');
        JsonOptions jsonOptions = JsonValueWriter.options;
        if (str != null) {
            this.escaper.escape(sb, str);
        }
        sb.append('\"');
    }
}
