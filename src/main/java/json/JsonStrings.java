/*
 * String helpers for a JSON writer. Quote checks decide whether a string may be written bare, and
 * escapers write its characters with JSON escapes. JsonOptions pairs one of each, defaulting to
 * alwaysQuote and htmlSafeEscaper. The strict and lenient checks share needsQuoting, isSpecialChar
 * and isUnicodeControl. The escapers also use isUnicodeControl, so changing its range changes both
 * what is quoted and what is escaped.
 */
package json;

import java.io.IOException;

public final class JsonStrings {
    /**
     * Shared instances that JsonOptions uses as its defaults.
     */
    public static final AlwaysQuote alwaysQuote;
    public static final HtmlSafeEscaper htmlSafeEscaper;

    static {
        new LenientQuoteCheck();
        alwaysQuote = new AlwaysQuote();
        new StrictQuoteCheck();
        new JsonEscaper();
        htmlSafeEscaper = new HtmlSafeEscaper();
    }

    /**
     * Quotes every string, null included.
     */
    public static final class AlwaysQuote implements QuoteCheck {
        @Override
        public final boolean requiresQuotes(String str) {
            return true;
        }
    }

    /**
     * Returning false means the caller writes the string raw, unquoted and unescaped.
     */
    public interface QuoteCheck {
        boolean requiresQuotes(String str);
    }

    /**
     * Leaves a string bare only when it cannot be read as another JSON token. It quotes empty,
     * padded, structural, control, reserved-word and number-like strings. Spaces and opening
     * brackets or quotes are allowed after the first character.
     */
    public static final class StrictQuoteCheck implements QuoteCheck {
        @Override
        public final boolean requiresQuotes(String str) {
            // Null needs no quotes; JsonOptions then appends it raw, and StringBuilder writes a
            // null String as null.
            if (str == null) {
                return false;
            }
            int length = str.length();
            if (length == 0) {
                return true;
            }
            // trim strips every char up to U+0020, so any leading or trailing space or control
            // char forces quotes.
            if (!str.equals(str.trim())) {
                return true;
            }
            char charAt = str.charAt(0);
            if (isSpecialChar(charAt) || isUnicodeControl(charAt)) {
                return true;
            }
            // After the first character only closing brackets, commas, colons and control chars
            // force quotes, so "a{b" or "a b" stays bare.
            for (int i = 1; i < length; i++) {
                char charAt2 = str.charAt(i);
                if ((charAt2 == '}' || charAt2 == ']' || charAt2 == ',' || charAt2 == ':') || isUnicodeControl(charAt2)) {
                    return true;
                }
            }
            if (needsQuoting(str)) {
                return true;
            }
            // A string starting with a digit or '-' is quoted only when it reads as a number:
            // digits, an optional '.' with digits, then an optional exponent. For example, "1e+5"
            // scans 1, sees e, skips +, reads 5 and returns true. "12a" stops at 'a' and returns
            // false, so it stays bare.
            char charAt3 = str.charAt(0);
            if (charAt3 >= '0' && charAt3 <= '9' || charAt3 == '-') {
                int i = 1;
                while (i < length) {
                    charAt3 = str.charAt(i);
                    if (charAt3 < '0' || charAt3 > '9') {
                        break;
                    }
                    i++;
                }
                // All digits after the first char, as in "42" or a lone "-", already counts as a
                // number.
                if (i == length) {
                    return true;
                }
                // A '.' is skipped once, so "12." and "1.5" both reach the end and are quoted.
                if (charAt3 == '.') {
                    i++;
                }
                while (i < length) {
                    charAt3 = str.charAt(i);
                    if (charAt3 < '0' || charAt3 > '9') {
                        break;
                    }
                    i++;
                }
                if (i == length) {
                    return true;
                }
                if (charAt3 == 'E' || charAt3 == 'e') {
                    i++;
                    // A dangling exponent such as "1e" or "1e+" is not a number and stays bare.
                    if (i == length) {
                        return false;
                    }
                    charAt3 = str.charAt(i);
                    if (charAt3 == '+' || charAt3 == '-') {
                        i++;
                        if (i == length) {
                            return false;
                        }
                        str.charAt(i);
                    }
                }
                if (i == length) {
                    return false;
                }
                for (; i < length; i++) {
                    charAt3 = str.charAt(i);
                    if (charAt3 < '0' || charAt3 > '9') {
                        break;
                    }
                }
                return i == length;
            }
            // Any other first character, such as a letter, leaves the string bare.
            return false;
        }
    }

    /**
     * Writes a string's characters with escapes but without the surrounding quotes, which the
     * caller adds.
     */
    public interface StringEscaper {
        void escape(StringBuilder sb, String str);
    }

    /**
     * Writes quote, backslash and the b, f, n, r, t control chars as two-char escapes. Other chars
     * accepted by isUnicodeControl become a backslash-u escape with four hex digits. All else is
     * copied as is.
     */
    public static final class JsonEscaper implements StringEscaper {
        @Override
        public final void escape(StringBuilder sb, String str) {
            // Appendable.append declares IOException, so the catch below is needed to compile even
            // though StringBuilder never throws it.
            Appendable out = sb;
            try {
                int length = str.length();
                char c;
                for (int i = 0; i < length; i++) {
                    c = str.charAt(i);
                    if (c != '\f') {
                        if (c != '\r') {
                            if (c != '\"') {
                                if (c != '\\') {
                                    switch (c) {
                                        case '\b':
                                            out.append("\\b");
                                            break;
                                        case '\t':
                                            out.append("\\t");
                                            break;
                                        case '\n':
                                            out.append("\\n");
                                            break;
                                        default:
                                            if (isUnicodeControl(c)) {
                                                out.append("\\u");
                                                // Emits the char's four hex digits from the highest
                                                // nibble down, so U+001F becomes backslash-u 001F.
                                                out.append("0123456789ABCDEF".charAt(c >> 12 & 0xf));
                                                out.append("0123456789ABCDEF".charAt(c >> 8 & 0xf));
                                                out.append("0123456789ABCDEF".charAt(c >> 4 & 0xf));
                                                out.append("0123456789ABCDEF".charAt(c >> 0 & 0xf));
                                                break;
                                            }
                                            out.append(c);
                                            break;
                                    }
                                } else {
                                    out.append("\\\\");
                                }
                            } else {
                                out.append("\\\"");
                            }
                        } else {
                            out.append("\\r");
                        }
                    } else {
                        out.append("\\f");
                    }
                }
            } catch (IOException e) {
                throw new RuntimeException("Impossible Exception");
            }
        }
    }

    /**
     * Quotes any string that starts with a digit or '-', whether or not it is a number. It also
     * quotes any string containing whitespace, a structural or quote char, or a control char
     * anywhere. So "a b" is quoted here but left bare by StrictQuoteCheck.
     */
    public static final class LenientQuoteCheck implements QuoteCheck {
        @Override
        public final boolean requiresQuotes(String str) {
            if (str == null) {
                return false;
            }
            int length = str.length();
            if (length == 0) {
                return true;
            }
            if (!str.equals(str.trim())) {
                return true;
            }
            char charAt = str.charAt(0);
            if (charAt >= '0' && charAt <= '9' || charAt == '-') {
                return true;
            }
            for (int i = 0; i < length; i++) {
                char charAt2 = str.charAt(i);
                if ((charAt2 == '\r' || charAt2 == '\n' || charAt2 == '\t' || charAt2 == ' ') || isSpecialChar(charAt2) || ((charAt2 == '\b' || charAt2 == '\f' || charAt2 == '\n') || isUnicodeControl(charAt2))) {
                    return true;
                }
            }
            // Reserved words are checked last, after the per-character scan has passed.
            if (needsQuoting(str)) {
                return true;
            }
            return false;
        }
    }

    /**
     * Same escaping as JsonEscaper, except '/' is also written as backslash-slash. The output
     * therefore never contains "</" and cannot close an enclosing HTML script element.
     */
    public static final class HtmlSafeEscaper implements StringEscaper {
        @Override
        public final void escape(StringBuilder sb, String str) {
            Appendable out = sb;
            int length;
            char c;
            try {
                length = str.length();
                for (int i = 0; i < length; i++) {
                    c = str.charAt(i);
                    if (c != '\f') {
                        if (c != '\r') {
                            if (c != '\"') {
                                if (c != '/') {
                                    if (c != '\\') {
                                        switch (c) {
                                            case '\b':
                                                out.append("\\b");
                                                break;
                                            case '\t':
                                                out.append("\\t");
                                                break;
                                            case '\n':
                                                out.append("\\n");
                                                break;
                                            default:
                                                if (isUnicodeControl(c)) {
                                                    out.append("\\u");
                                                    out.append("0123456789ABCDEF".charAt(c >> 12 & 0xf));
                                                    out.append("0123456789ABCDEF".charAt(c >> 8 & 0xf));
                                                    out.append("0123456789ABCDEF".charAt(c >> 4 & 0xf));
                                                    out.append("0123456789ABCDEF".charAt(c >> 0 & 0xf));
                                                    break;
                                                }
                                                out.append(c);
                                                break;
                                        }
                                    } else {
                                        out.append("\\\\");
                                    }
                                } else {
                                    out.append("\\/");
                                }
                            } else {
                                out.append("\\\"");
                            }
                        } else {
                            out.append("\\r");
                        }
                    } else {
                        out.append("\\f");
                    }
                }
            } catch (IOException e) {
                // Only reachable if append throws, which StringBuilder does not.
                throw new RuntimeException("Impossible Error");
            }
        }
    }

    /**
     * Covers C0 controls with DEL, C1 controls, and the whole U+2000 to U+20FF range. That range
     * includes the U+2028 and U+2029 separators but also ordinary signs such as the em dash U+2014
     * and the euro sign U+20AC, which are therefore escaped and force quotes too.
     */
    public static boolean isUnicodeControl(char c) {
        return c >= '\0' && c <= (char) 0x1f || c >= (char) 0x7f && c <= (char) 0x9f || c >= (char) 0x2000 && c <= (char) 0x20ff;
    }

    /**
     * Detects the bare words a reader would take as literals: null, true, false and NaN, matched
     * case-sensitively. Strings under 3 chars can never match, and the first-char switch avoids
     * needless equals calls.
     */
    public static boolean needsQuoting(String str) {
        if (str.length() < 3) {
            return false;
        }
        char charAt = str.charAt(0);
        if (charAt == 'n') {
            if (str.equals("null")) {
                return true;
            }
        } else if (charAt == 't') {
            if (str.equals("true")) {
                return true;
            }
        } else if (charAt == 'f') {
            if (str.equals("false")) {
                return true;
            }
        } else if (charAt == 'N' && str.equals("NaN")) {
            return true;
        }
        return false;
    }

    /**
     * Chars that open, close or separate JSON structures, plus both quote kinds.
     */
    public static boolean isSpecialChar(char c) {
        return c == '{' || c == '[' || c == ',' || c == '}' || c == ']' || c == ':' || c == '\'' || c == '\"';
    }
}
