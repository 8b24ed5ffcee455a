/*
 * Lazily visits every descendant of a view, not the view itself, using a stack of child sequences
 * instead of recursion. Each returned ViewGroup that has children gets its child sequence pushed,
 * and the most recently pushed one is drained next. So for root children A and B, each holding one
 * view, the order is A, B, B's child, A's child.
 */
package app.ui.util;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.NoSuchElementException;

import kotlin.collections.CollectionsKt;

import kotlin.sequences.Sequence;

import kotlin.collections.EmptyIterator;

/**
 * Iterates over all descendants of the view.
 */
public final class ViewSequence implements Sequence<View> {
	public final View view;

	@Override
	public final Iterator<View> iterator() {
		View view = this.view;
		if (!(view instanceof ViewGroup)) {
			return EmptyIterator.INSTANCE;
		}
		return new RecursiveViewIterator(view);
	}

	public ViewSequence(View view) {
		this.view = view;
	}

	public static final class RecursiveViewIterator implements Iterator<View> {
		/**
		 * Used as a stack: sequences are added and removed only at the end.
		 */
		public final ArrayList<Sequence<View>> pending;
		public Iterator<? extends View> current;

		public RecursiveViewIterator(View view) {
			pending = CollectionsKt.arrayListOf(new Sequence[]{new ChildViewSequence(view)});
			if (pending.isEmpty()) {
				throw new NoSuchElementException();
			}
			current = pending.remove(pending.size() - 1).iterator();
		}

		@Override
		public final boolean hasNext() {
			if (!current.hasNext() && !pending.isEmpty()) {
				if (pending.isEmpty()) {
					throw new NoSuchElementException();
				}
				current = pending.remove(pending.size() - 1).iterator();
			}
			return current.hasNext();
		}

		@Override
		public final View next() {
			if (!hasNext()) {
				throw new NoSuchElementException();
			}
			View child = current.next();
			// Empty groups are not pushed, so a popped sequence normally has an element and
			// hasNext needs to pop only once.
			if (child instanceof ViewGroup && ((ViewGroup) child).getChildCount() > 0) {
				pending.add(new ChildViewSequence(child));
			}
			return child;
		}

		@Override
		public final void remove() {
			throw new UnsupportedOperationException("Operation is not supported for read-only collection");
		}
	}

}
