/*
 * Reflection filter that accepts a method unless it has an Exclude annotation whose value() is
 * true. An Exclude with value false still lets the method through. excludeAnnotated is a shared
 * instance.
 */
package json;

import java.lang.reflect.Method;

import reflect.MethodFilter;

import annotations.Exclude;

public final class MethodFilters {
    public static final ExcludeAnnotatedFilter excludeAnnotated = new ExcludeAnnotatedFilter();

    public static final class ExcludeAnnotatedFilter implements MethodFilter {
        @Override
        public final boolean accept(Method method) {
            Exclude annotation = method.getAnnotation(Exclude.class);
            return annotation == null || !annotation.value();
        }
    }
}
