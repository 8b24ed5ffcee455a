/*
 * A shared set of Toasts backed by a WeakHashMap, so an entry disappears once its Toast is
 * otherwise unreachable. The set is not synchronized.
 */
package app.search;

import android.widget.Toast;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

public final class ToasterRegistry {
    public static final ToasterRegistry instance = new ToasterRegistry();
    public static final Set<Toast> toasts = Collections.newSetFromMap(new WeakHashMap<>());
}
