/*
 * Walks a descriptor's child element descriptors in index order as a read-only iterator; remove
 * always throws.
 */
package serial.descriptor;

import java.util.Iterator;

import kotlin.jvm.internal.markers.KMappedMarker;

public final class ElementDescriptorIterator implements Iterator, KMappedMarker {

    public final SerialDescriptor descriptor;
    /**
     * Starts at the element count taken at construction and falls by one on each next.
     */
    public int remaining;

    public ElementDescriptorIterator(SerialDescriptor descriptor) {
        this.descriptor = descriptor;
        remaining = descriptor.getElementsCount();
    }

    @Override
    public final boolean hasNext() { return remaining > 0; }

    @Override
    public final Object next() {
        SerialDescriptor descriptor = this.descriptor;
        // The index is the count minus remaining before the decrement, so a count of 3 yields
        // indices 0, 1 and 2.
        return descriptor.getElementDescriptor(descriptor.getElementsCount() - remaining--);
    }

    @Override
    public final void remove() { throw new UnsupportedOperationException("Operation is not supported for read-only collection"); }
}
