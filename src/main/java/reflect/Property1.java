package reflect;

import kotlin.jvm.functions.Function1;

/**
 * A property read from a receiver of type T: get(receiver) returns its value, and its getter is a
 * one-argument function.
 */
public interface Property1<T, V> extends Property<V>, Function1<T, V> {
   V get(T receiver);

   Getter<T, V> getGetter();

   public interface Getter<T, V> extends FunctionRef<V>, Function1<T, V> {
   }
}
