package reflect;

import kotlin.Function;

/**
 * A Callable that is also a Kotlin Function, adding the external, infix, inline and operator
 * flags.
 */
public interface FunctionRef<R> extends Callable<R>, Function<R> {
   boolean isExternal();

   boolean isInfix();

   boolean isInline();

   boolean isOperator();

   @Override
   boolean isSuspend();
}
