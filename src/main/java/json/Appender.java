/*
 * Contract for objects that write their own text onto a StringBuilder.
 */
package json;

import java.io.IOException;

public interface Appender {
    void appendTo(StringBuilder sb) throws IOException;
}
