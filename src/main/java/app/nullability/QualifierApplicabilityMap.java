package app.nullability;

import java.util.EnumMap;

import kotlin.reflect.jvm.internal.impl.load.java.AnnotationTypeQualifierResolver;

public final class QualifierApplicabilityMap {
    public final EnumMap<AnnotationTypeQualifierResolver.QualifierApplicabilityType, g4.f> applicabilityMap;

    /**
     * Keeps the given map itself, not a copy, so later changes to it show through here.
     */
    public QualifierApplicabilityMap(EnumMap<AnnotationTypeQualifierResolver.QualifierApplicabilityType, g4.f> applicabilityMap) {
        this.applicabilityMap = applicabilityMap;
    }
}
