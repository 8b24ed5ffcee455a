// Stands in for Sharp's SvgParseException (com.pixplicity.sharp, not served).
package com.pixplicity.sharp;

public class SvgParseException extends RuntimeException {
    public SvgParseException(String message) {
        super(message);
    }

    public SvgParseException(Throwable cause) {
        super(cause);
    }
}
