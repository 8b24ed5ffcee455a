/*
 * Lazily walks the immediate children of a view as a Kotlin sequence. A view that is not a
 * ViewGroup yields nothing; otherwise each call to iterator makes a fresh index-based iterator.
 */
package app.ui.util;

import android.view.View;
import android.view.ViewGroup;

import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.NoSuchElementException;

import kotlin.sequences.Sequence;

import kotlin.collections.EmptyIterator;

/**
 * Iterates over the direct children of the view.
 */
public final class ChildViewSequence implements Sequence<View> {
	public final View view;

	@Override
	public final Iterator<View> iterator() {
		View view = this.view;
		if (!(view instanceof ViewGroup)) {
			return EmptyIterator.INSTANCE;
		}
		return new ChildViewIterator((ViewGroup) view);
	}

	public ChildViewSequence(View view) {
		this.view = view;
	}

	public static final class ChildViewIterator implements Iterator<View> {
		public int index;
		public final ViewGroup group;
		public final int childCount;

		public ChildViewIterator(ViewGroup group) {
			this.group = group;
			// The child count is captured once, so later changes to the group can be detected.
			this.childCount = group.getChildCount();
		}

		@Override
		public final boolean hasNext() {
			// Adding or removing children during iteration makes the live count differ from the
			// snapshot, so iteration fails fast instead of skipping or repeating children.
			if (childCount != group.getChildCount()) {
				throw new ConcurrentModificationException();
			}
			return index < childCount;
		}

		@Override
		public final View next() {
			if (!hasNext()) {
				throw new NoSuchElementException();
			}
			// The index runs from 0 to childCount - 1; with three children, next returns children
			// 0, 1 and 2, and then throws.
			return group.getChildAt(index++);
		}

		@Override
		public final void remove() {
			throw new UnsupportedOperationException("Operation is not supported for read-only collection");
		}
	}

}
