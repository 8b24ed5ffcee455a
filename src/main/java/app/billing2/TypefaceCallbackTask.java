/*
 * Runnable that delivers a fixed typeface to a callback when run, so the delivery can be posted to
 * another thread.
 */
package app.billing2;

import android.graphics.Typeface;

import kotlin.jvm.functions.Function1;

public final class TypefaceCallbackTask implements Runnable {

  public final Function1 callback;
  public final Typeface typeface;

  public TypefaceCallbackTask(Function1 callback, Typeface typeface) {
    this.callback = callback;
    this.typeface = typeface;
  }

  @Override
  public final void run() {
    callback.invoke(typeface);
  }
}
