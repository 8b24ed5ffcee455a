/*
 * Wraps a weak reference, so holding this does not prevent garbage collection of the referent.
 */
package app.ui.util;

import java.lang.ref.WeakReference;

public final class AsyncContext<T> {
	public final WeakReference<T> reference;

	public AsyncContext(WeakReference<T> reference) {
		super();
		this.reference = reference;
	}
}
