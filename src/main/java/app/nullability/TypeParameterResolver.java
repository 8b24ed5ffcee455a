package app.nullability;

import f4.w_2;

import r3.b0_2;

import e3.h_2;

public interface TypeParameterResolver {
    b0_2 resolveTypeParameter(w_2 javaTypeParameter);

    /**
     * Shared resolver that gives null for every type parameter it is asked about.
     */
    final class NullTypeParameterResolver implements TypeParameterResolver {
        public static final TypeParameterResolver.NullTypeParameterResolver instance = new TypeParameterResolver.NullTypeParameterResolver();

        @Override
        public final b0_2 resolveTypeParameter(w_2 javaTypeParameter) {
            h_2.g(javaTypeParameter, "javaTypeParameter");
            return null;
        }
    }
}
