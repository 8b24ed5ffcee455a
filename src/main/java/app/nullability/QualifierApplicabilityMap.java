/*
 * Holds an enum map from each place a qualifier can apply to the nullability qualifier used there,
 * kept by reference as given.
 */
package app.nullability;

import kotlin.reflect.jvm.internal.impl.load.java.typeEnhancement.NullabilityQualifierWithMigrationStatus;
import java.util.EnumMap;

import kotlin.reflect.jvm.internal.impl.load.java.AnnotationTypeQualifierResolver;

public final class QualifierApplicabilityMap {
    /**
     * EnumMap keeps its keys in enum declaration order.
     */
    public final EnumMap<AnnotationTypeQualifierResolver.QualifierApplicabilityType, NullabilityQualifierWithMigrationStatus> applicabilityMap;

    public QualifierApplicabilityMap(EnumMap<AnnotationTypeQualifierResolver.QualifierApplicabilityType, NullabilityQualifierWithMigrationStatus> applicabilityMap) {
        this.applicabilityMap = applicabilityMap;
    }
}
