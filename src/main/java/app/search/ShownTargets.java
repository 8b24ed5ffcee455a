/*
 * Holds, for the whole process, the ids of tap targets on screen now, in a thread-safe set that
 * TapTargetHelper adds to and removes from.
 */
package app.search;

import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import kotlin.jvm.internal.Intrinsics;

public final class ShownTargets {
    public static final Set<Integer> shownIds;

    static {
        Set<Integer> set = Collections.newSetFromMap(new ConcurrentHashMap<>());
        Intrinsics.checkNotNullExpressionValue(set, "newSetFromMap(ConcurrentHashMap())");
        shownIds = set;
    }
}
