/*
 * Adapts a Kotlin no-argument function to Callable, so Java executors can run it; call just
 * invokes it.
 */
package app.ui.util;

import kotlin.jvm.functions.Function0;

import java.util.concurrent.Callable;

public final class FunctionCallable<V> implements Callable<V> {
	public final Function0<? extends V> action;

	public FunctionCallable(Function0<? extends V> action) {
		super();
		this.action = action;
	}

	@Override
	public final V call() {
		return this.action.invoke();
	}
}
