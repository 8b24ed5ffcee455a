package app.temporal;

import org.threeten.bp.temporal.TemporalField;

import java.util.Locale;
import java.util.concurrent.atomic.AtomicReference;

import org.threeten.bp.format.SimpleDateTimeTextProvider;
import org.threeten.bp.format.TextStyle;

/** Looks up the text of temporal field values. */
public abstract class TextProvider {

    /** Holds the installed provider. */
    public static final AtomicReference<TextProvider> PROVIDER = new AtomicReference<>();

    /**
     * Gets the text representing a temporal field value.
     *
     * @param field the field to get text for
     * @param value the value to get text for
     * @param style the style to get text for
     * @param locale the locale to get text for
     * @return the text of the value
     */
    public abstract String getText(TemporalField field, long value, TextStyle style, Locale locale);

    /** Holder class for the singleton instance. */
    public static final class ProviderHolder {
        /**
         * The first access to this holder installs the default provider unless PROVIDER is already
         * set. A provider set before then wins, and later sets do not change instance.
         */
        public static final TextProvider instance;
        static {
            AtomicReference<TextProvider> provider = PROVIDER;
            SimpleDateTimeTextProvider defaultProvider = new SimpleDateTimeTextProvider();
            // Exits once the swap succeeds or another thread has installed a provider first, so an
            // existing provider is never replaced.
            while (!provider.compareAndSet(null, defaultProvider)) {
                if (provider.get() != null) break;
            }

            instance = PROVIDER.get();
        }
    }
}
