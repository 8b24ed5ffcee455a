/*
 * Contract for turning a Java type into its Kotlin type.
 */
package app.nullability;

import kotlin.reflect.jvm.internal.impl.load.java.structure.JavaType;
import kotlin.reflect.jvm.internal.impl.types.KotlinType;

public interface TypeResolver {
    public KotlinType resolve(JavaType type);
}
