package serial.descriptor;

import java.lang.annotation.Annotation;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import kotlin.collections.EmptyList;
import kotlin.jvm.internal.Intrinsics;

public final class ClassSerialDescriptorBuilder {

    /**
     * Begins as Kotlin's shared immutable empty list, so callers must replace the list rather than
     * add to it.
     */
    public List<? extends Annotation> annotations;

    public final ArrayList elementNames;

    public final ArrayList elementDescriptors;

    public final ArrayList elementAnnotations;

    public final ArrayList elementOptionality;


    /**
     * serialName is only null-checked and is not stored.
     */
    public ClassSerialDescriptorBuilder(String serialName) {
        Intrinsics.checkNotNullParameter(serialName, "serialName");
        annotations = EmptyList.INSTANCE;
        // Four raw lists hold per-element names, descriptors, annotations and optionality flags,
        // with no element type checks.
        elementNames = new ArrayList();
        new HashSet();
        elementDescriptors = new ArrayList();
        elementAnnotations = new ArrayList();
        elementOptionality = new ArrayList();
    }

}
