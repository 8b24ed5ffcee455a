package reflect;

import functions.Invocable;

/**
 * A function reference that can be invoked and reports its function modifiers.
 */
public interface FunctionRef<R> extends Callable<R>, Invocable<R> {
   boolean isExternal();

   boolean isInfix();

   boolean isInline();

   boolean isOperator();

   /**
    * Redeclared from Callable here.
    */
   @Override
   boolean isSuspend();
}
