/*
 * Maps a Java type parameter to its descriptor, with a shared resolver that resolves none.
 */
package app.nullability;

import kotlin.reflect.jvm.internal.impl.load.java.structure.JavaTypeParameter;

import kotlin.reflect.jvm.internal.impl.descriptors.TypeParameterDescriptor;
import kotlin.jvm.internal.Intrinsics;


public interface TypeParameterResolver {
    TypeParameterDescriptor resolveTypeParameter(JavaTypeParameter javaTypeParameter);

    final class NullTypeParameterResolver implements TypeParameterResolver {
        public static final TypeParameterResolver.NullTypeParameterResolver instance = new TypeParameterResolver.NullTypeParameterResolver();

        @Override
        public final TypeParameterDescriptor resolveTypeParameter(JavaTypeParameter javaTypeParameter) {
            // The argument must still be non-null and throws otherwise; every parameter then
            // resolves to null.
            Intrinsics.checkParameterIsNotNull(javaTypeParameter, "javaTypeParameter");
            return null;
        }
    }
}
