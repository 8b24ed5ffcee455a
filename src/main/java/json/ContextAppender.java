/*
 * Extends Appender with a variant that also takes JsonOptions controlling output.
 */
package json;

import java.io.IOException;

public interface ContextAppender extends Appender {
    void appendWithOptions(StringBuilder sb, JsonOptions jsonOptions) throws IOException;
}
