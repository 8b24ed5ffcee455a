package app.nullability;

/**
 * Single-method interface, so it can be given as a lambda.
 */
public interface TypeResolver {
    public r3.c_2 resolve(f4.g_2 type);
}
