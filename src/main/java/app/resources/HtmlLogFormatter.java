/*
 * Turns each log record into one italic timestamp, followed by the message and an HTML line break.
 */
package app.resources;

import com.dorderio.core.util.DateSerialization;

import java.text.DateFormat;
import java.util.Date;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;

/**
 * Formats a log record as a single HTML line with its UTC time.
 */
public final class HtmlLogFormatter extends Formatter {

    @Override public final String format(LogRecord record) {

        StringBuilder builder = new StringBuilder("<i>");
        DateFormat dateFormat = DateSerialization.dateFormat;
        // The record's millisecond time is formatted with the shared DateSerialization.dateFormat,
        // and the UTC label after it is fixed text.
        builder.append(dateFormat.format(new Date(record.getMillis())));
        builder.append(" UTC</i> - ");
        // getMessage gives the raw message, so record parameters are not substituted into it.
        builder.append(record.getMessage());
        builder.append("</br>\n");
        return builder.toString();
    }
}
