/*
 * Implementations decide where log output goes; the interface fixes only the three call shapes.
 */
package app.search;

/**
 * A logging sink for a message, a throwable, or both.
 */
public interface LogSink {
    void logMessage(String message);
    void logThrowable(Throwable tr);
    void logMessageAndThrowable(String message, Throwable tr);

}
