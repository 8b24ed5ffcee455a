/*
 * Builds time formats pinned to UTC and, unless ThemeUtils.enabled is set, rewritten to a 24-hour
 * pattern. The static block creates a US and a default-locale medium time format through that
 * conversion. formatTimeTruncated formats with the local format and drops the leading hours when
 * every given duration is under an hour.
 */
package app.model;

import app.util.ThemeUtils;
import com.dorderio.app.utilities.UsageKt;
import kotlin.text.Regex;
import kotlin.text.StringsKt;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**Contains constants related to time formatting, e.g. a standard {@link DateFormat}. */
public final class TimeFormats {
    public static final DateFormat usTimeFormat;
    /**
     * Not final, so it can be replaced after class load; formatTimeTruncated reads it on each
     * call.
     */
    public static DateFormat localTimeFormat;
    public static final Regex nonTimeChars = new Regex("[^0-9:\\p{Digit}]+");
    public static final Regex digits = new Regex("[0-9\\p{Digit}]+");
    public static final Regex nonDigits = new Regex("[^0-9\\p{Digit}]+");
    public static final Regex repeatedSeparators = new Regex("([^0-9\\p{Digit}])[^0-9\\p{Digit}]+");


    public static String formatTimeTruncated(Date time, long bestPracticeTime, long... additionalTimes){
        DateFormat format = localTimeFormat;
        // The time is formatted unchanged, and the durations only decide truncation: "00:05:30"
        // with every duration below 3600000 ms becomes "05:30".
        String formattedTime = format.format(time);
        boolean truncateHours = false;

        // Hours are dropped only when none of the given durations reaches an hour
        if (TimeUnit.MILLISECONDS.toHours(bestPracticeTime) == (long) 0) {
             truncateHours = true;
             int count = additionalTimes.length;

             // Any extra duration of an hour or more stops the truncation; with no extras,
             // bestPracticeTime alone decides.
             for (int index = 0; index < count; ++index) {
                 long element = additionalTimes[index];
                 if (TimeUnit.MILLISECONDS.toHours(element) == (long) 0) {
                     continue;
                 }
                     truncateHours = false;
                     break;
             }
        }
        if (truncateHours) {
             // Strips the first run of digits (the hours) and then the separator that follows it.
             String withoutHours = digits.replaceFirst(formattedTime, "");
             formattedTime = nonDigits.replaceFirst(withoutHours, "");
        }

        return formattedTime;
    }

    public static DateFormat DateFormat(DateFormat df) {
        DateFormat result = df;
        // Only SimpleDateFormat patterns can be rewritten; other formats keep their pattern but
        // still get UTC.
        if (!ThemeUtils.enabled && df instanceof SimpleDateFormat) {
            String pattern = ((SimpleDateFormat) df).toPattern();
            // Removes the AM/PM marker with its spaces, then maps hh and h to HH, so "h:mm:ss a"
            // becomes "HH:mm:ss".
            String withMargins = StringsKt.replace(StringsKt.replace((new Regex(" ?a ?")).replace(pattern, ""), "hh", "h", false),
                    "h", "HH", false);

            Locale locale = UsageKt.getLocale();
            SimpleDateFormat format = new SimpleDateFormat(withMargins, locale);
            // Copying the number format and symbols keeps the source format's digits and names
            // while the pattern changes.
            format.setNumberFormat(((SimpleDateFormat) df).getNumberFormat());
            format.setDateFormatSymbols(((SimpleDateFormat) df).getDateFormatSymbols());
            result = format;
        }
        // When no rewrite happens, the passed-in object itself gets the UTC zone and is returned.
        result.setTimeZone(TimeZone.getTimeZone("UTC"));
        return result;
    }

    static {
        // The US format goes through the same conversion, so it too may lose its AM/PM marker.
        DateFormat usFormat = java.text.DateFormat.getTimeInstance(DateFormat.MEDIUM, Locale.US);
        usTimeFormat = DateFormat(usFormat);
        DateFormat localFormat = java.text.DateFormat.getTimeInstance(DateFormat.MEDIUM);

        localTimeFormat = DateFormat(localFormat);
    }


}
