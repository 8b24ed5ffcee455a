package app.nullability;

public final class ResolverTypeEnhancer implements TypeResolver {
    public m1.c_2 resolver;

    @Override
    public final r3.c_2 resolve(f4.g_2 type) {
        r3.c_2 resolved;
        m1.c_2 current = this.resolver;
        if (current != null) {
            resolved = current.h(type);
        } else {
            // With no resolver assigned, this path ends in a throw. Set resolver before calling
            // resolve.
            e3.h_2.n("resolver");
            throw null;
        }
        return resolved;
    }
}
