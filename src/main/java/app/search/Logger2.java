package app.search;

/**
 * A logging sink for a message, a throwable, or both.
 */
public interface Logger2 {
    void logMessage(String message);
    void logThrowable(Throwable tr);
    void logMessageAndThrowable(String message, Throwable tr);

}
