/*
 * Wraps a list of strings: b returns the list's iterator, and a casts one element to String and
 * returns it unchanged, failing on any element that is not a String.
 */
package app.listeners3;

import java.util.ArrayList;
import java.util.Iterator;
import kotlin.jvm.internal.markers.KMappedMarker;


public final class StringIterable implements KMappedMarker {
    public final Iterable items;

    public StringIterable(ArrayList list) {
        this.items = list;
    }

    @Override
    public final Object a(Object it) {
        return (String) it;
    }

    @Override
    public final Iterator<String> b() {
        return this.items.iterator();
    }
}
