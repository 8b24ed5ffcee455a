/*
 * Base of the serial kinds, whose text form and hash derive from the Kotlin simple class name. For
 * example, the nested singleton prints as ContextualKind.
 */
package serial.descriptor;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;


public abstract class SerialKind {

    @Override
    public final int hashCode() { return toString().hashCode(); }

    @Override
    public final String toString() {
        String name = Reflection.getOrCreateKotlinClass(getClass()).getSimpleName();
        // Kotlin reports no simple name for anonymous classes, so this check throws for them.
        Intrinsics.checkNotNull(name);
        return name;
    }

    public static final class ContextualKind extends SerialKind
    {

        public static final ContextualKind instance;

        static
        {
            instance = new ContextualKind();
        }

        public ContextualKind()
        {
            super();
        }
    }

}
