/*
 * Process-wide map that any class can share through its static field.
 */
package app.billing2;

import java.util.concurrent.ConcurrentHashMap;

public final class SharedCache {
    /**
     * Being a ConcurrentHashMap, it rejects null keys and values.
     */
    public static final ConcurrentHashMap cache = new ConcurrentHashMap<>();
}
