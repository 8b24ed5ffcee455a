/*
 * Extends the platform date-time key listener so that '.', ',' and the locale's decimal separator
 * are also accepted. Listeners are cached per locale in a shared map behind a lock. The nested
 * factory picks the listener for a TextView from its first IME hint locale on API 26 and above,
 * and uses the null-locale entry otherwise. Entries are created on first request, and nothing here
 * removes them.
 */
package app.billing2;

import android.os.Build;
import android.os.LocaleList;
import android.text.method.DateTimeKeyListener;
import android.widget.TextView;

import androidx.annotation.GuardedBy;

import java.text.DecimalFormatSymbols;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Locale;

import app.util.ThemeUtils;
import kotlin.jvm.internal.Intrinsics;

public final class DecimalKeyListener extends DateTimeKeyListener {
    /**
     * Monitor held for every read and write of cache, which is a plain LinkedHashMap with no
     * locking of its own.
     */
    public static final Object cacheLock = new Object();

    /**
     * Keyed by locale, with null as a valid key for the listener used when no locale is known.
     */
    @GuardedBy("lock")
    public static final LinkedHashMap<Locale, DateTimeKeyListener> cache = new LinkedHashMap();

    /**
     * The three extra accepted characters. For a locale whose separator is ',' (e.g. German), the
     * third slot repeats ',' and the array holds it twice.
     */
    public final char[] separatorChars;

    public DecimalKeyListener() {
        // The no-argument form is used below API 26 by forLocale and takes the separator from
        // ThemeUtils rather than from any locale.
        this.separatorChars = new char[]{'.', ',', ThemeUtils.getDecimalFormatSymbols().getDecimalSeparator()};
    }

    public DecimalKeyListener(Locale locale) {
        super(locale);
        // A null locale falls back to the same ThemeUtils symbols as the no-argument constructor.
        this.separatorChars = new char[]{'.', ',', (locale != null ? DecimalFormatSymbols.getInstance(locale) : ThemeUtils.getDecimalFormatSymbols()).getDecimalSeparator()};
    }

    @Override
    public char[] getAcceptedChars() {
        // Builds a fresh array on each call: the parent's characters followed by the three
        // separator characters. A parent array of length n gives n + 3.
        char[] acceptedChars = super.getAcceptedChars();
        Intrinsics.checkNotNullExpressionValue(acceptedChars, "super.getAcceptedChars()");
        char[] separatorChars = this.separatorChars;
        char[] plus = Arrays.copyOf(acceptedChars, acceptedChars.length + separatorChars.length);
        System.arraycopy(separatorChars, 0, plus, acceptedChars.length, separatorChars.length);
        Intrinsics.checkNotNullExpressionValue(plus, "result");
        return plus;
    }

    /**
     * Hands out listeners cached per locale.
     */
    public static final class DecimalKeyListenerFactory {

        /**
         * Returns the cached listener for the first IME hint locale of the given TextView, or for
         * no locale if there is none or the API level is below 26.
         */
        public static DateTimeKeyListener forTextView(TextView textView) {
            Object listener;
            Intrinsics.checkNotNullParameter(textView, "textView");
            if (Build.VERSION.SDK_INT < 26) {
                listener = DecimalKeyListenerFactory.forLocale(null);
            } else {
                LocaleList imeHintLocales = textView.getImeHintLocales();
                // Only the first hint locale counts. A null or empty list maps to the null key.
                listener = DecimalKeyListenerFactory.forLocale((imeHintLocales == null || imeHintLocales.isEmpty()) ? null : imeHintLocales.get(0));
            }
            return (DateTimeKeyListener) listener;
        }

        /**
         * Returns the listener cached for the given locale, creating and caching it on first use.
         */
        public static DateTimeKeyListener forLocale(Locale locale) {
            DateTimeKeyListener result;
            // Lookup and insert happen under one lock, so concurrent first calls for the same
            // locale end up sharing one listener.
            synchronized (DecimalKeyListener.cacheLock) {
                LinkedHashMap cache = DecimalKeyListener.cache;
                DateTimeKeyListener listener = (DateTimeKeyListener) cache.get(locale);
                if (listener == null) {
                    // The locale-taking DateTimeKeyListener constructor only exists from API 26.
                    // Below that, the locale is ignored, although the listener is still cached
                    // under the locale that was asked for.
                    if (Build.VERSION.SDK_INT < 26) {
                        listener = new DecimalKeyListener();
                    } else {
                        listener = new DecimalKeyListener(locale);
                    }
                    cache.put(locale, listener);
                }
                result = listener;
            }
            return result;
        }
    }
}
