/*
 * Turns a Java type into a Kotlin type by delegating to a JavaTypeResolver held in a public field,
 * with common type usage attributes. The resolver must be assigned before resolve is called.
 */
package app.nullability;

import kotlin.jvm.internal.Intrinsics;
import kotlin.reflect.jvm.internal.impl.load.java.lazy.types.JavaTypeAttributesKt;
import kotlin.reflect.jvm.internal.impl.load.java.lazy.types.JavaTypeResolver;
import kotlin.reflect.jvm.internal.impl.load.java.structure.JavaType;
import kotlin.reflect.jvm.internal.impl.types.KotlinType;
import kotlin.reflect.jvm.internal.impl.types.TypeUsage;

public final class ResolverTypeEnhancer implements TypeResolver {
    /**
     * Starts null; the owner sets it before any call to resolve.
     */
    public JavaTypeResolver resolver;

    @Override
    public final KotlinType resolve(JavaType type) {
        KotlinType resolved;
        JavaTypeResolver current = this.resolver;
        if (current != null) {
            resolved = current.transformJavaType(type, JavaTypeAttributesKt.toAttributes(TypeUsage.COMMON, false, false, null));
        } else {
            // An unset resolver throws an uninitialized-property exception naming resolver, rather
            // than a null pointer error.
            Intrinsics.throwUninitializedPropertyAccessException("resolver");
            throw null;
        }
        return resolved;
    }
}
