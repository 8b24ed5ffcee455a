/*
 * Wraps a list of vector fills for iteration: b returns the list's iterator, and a maps one
 * element to its color field. An element that is not a VectorFill fails the cast in a.
 */
package app.listeners3;

import com.dorderio.app.widget.stickerView.DrawableSticker;

import java.util.ArrayList;
import java.util.Iterator;
import kotlin.jvm.internal.markers.KMappedMarker;


public final class StickerIterable implements KMappedMarker {
    public final Iterable items;

    public StickerIterable(ArrayList list) {
        this.items = list;
    }

    @Override
    public final Iterator<DrawableSticker.VectorFill> b() {
        return this.items.iterator();
    }

    @Override
    public final Object a(Object it) {
        return ((DrawableSticker.VectorFill) it).color;
    }
}
