/*
 * Describes something that can be invoked, with its type information expressed through this
 * package's TypeRef and TypeParam. Its parameters and visibility use Kotlin reflection types. call
 * takes its arguments by position, while callBy takes a map keyed by KParameter and declares the
 * checked exceptions it may throw.
 */
package reflect;

import java.lang.reflect.InvocationTargetException;
import java.util.List;
import java.util.Map;

import kotlin.reflect.KParameter;
import kotlin.reflect.KVisibility;
import kotlin.reflect.full.IllegalCallableAccessException;

public interface Callable<R> extends Element {
   String getName();

   List<KParameter> getParameters();

   TypeRef getReturnType();

   List<TypeParam> getTypeParameters();

   R call(Object... args);

   R callBy(Map<KParameter, ? extends Object> args) throws InstantiationException, InvocationTargetException,
           IllegalCallableAccessException;

   KVisibility getVisibility();

   boolean isAbstract();

   boolean isFinal();

   boolean isOpen();

   boolean isSuspend();
}
