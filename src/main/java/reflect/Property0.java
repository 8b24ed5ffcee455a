package reflect;

import kotlin.jvm.functions.Function0;

/**
 * A property read with no receiver: get returns its value, and its getter is itself a
 * zero-argument function.
 */
public interface Property0<V> extends Property<V>, Function0<V> {
   V get();

   Getter<V> getGetter();

   public interface Getter<V> extends FunctionRef<V>, Function0<V> {
   }
}
