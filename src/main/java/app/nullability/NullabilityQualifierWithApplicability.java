/*
 * Pairs a nullability qualifier, which may be null, with the collection of places it applies to,
 * held in final fields. Equality and hashing cover both fields, so two instances built from equal
 * qualifiers and equal collections match as map keys or set members.
 */
package app.nullability;

import kotlin.reflect.jvm.internal.impl.load.java.typeEnhancement.NullabilityQualifierWithMigrationStatus;

import java.util.Collection;

import kotlin.reflect.jvm.internal.impl.load.java.AnnotationTypeQualifierResolver;
import kotlin.jvm.internal.Intrinsics;


public final class NullabilityQualifierWithApplicability {
    public final NullabilityQualifierWithMigrationStatus nullabilityQualifier;
    public final Collection<AnnotationTypeQualifierResolver.QualifierApplicabilityType> qualifierApplicabilityTypes;

    public NullabilityQualifierWithApplicability(NullabilityQualifierWithMigrationStatus nullabilityQualifier, Collection<? extends AnnotationTypeQualifierResolver.QualifierApplicabilityType> qualifierApplicabilityTypes) {
        // Only the collection is required and throws if null; a null qualifier is allowed and
        // handled by hashCode and equals.
        Intrinsics.checkParameterIsNotNull(qualifierApplicabilityTypes, "qualifierApplicabilityTypes");
        this.nullabilityQualifier = nullabilityQualifier;
        // The caller's collection is stored by reference, so changes made to it later show through
        // here and alter hashCode.
        this.qualifierApplicabilityTypes = (Collection<AnnotationTypeQualifierResolver.QualifierApplicabilityType>) qualifierApplicabilityTypes;
    }

    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder("NullabilityQualifierWithApplicability(nullabilityQualifier=");
        builder.append(this.nullabilityQualifier);
        builder.append(", qualifierApplicabilityTypes=");
        builder.append(this.qualifierApplicabilityTypes);
        builder.append(")");
        return builder.toString();
    }

    @Override
    public final int hashCode() {
        NullabilityQualifierWithMigrationStatus qualifier = this.nullabilityQualifier;
        int typesHash = 0;
        // The result is 31 times the qualifier hash plus the collection hash, with null counting
        // as 0: hashes 2 and 5 give 62 + 5 = 67.
        int hashCode = (qualifier != null ? qualifier.hashCode() : 0) * 31;
        Collection<AnnotationTypeQualifierResolver.QualifierApplicabilityType> collection = this.qualifierApplicabilityTypes;
        if (collection != null) {
            typesHash = collection.hashCode();
        }
        return hashCode + typesHash;
    }

    @Override
    public final boolean equals(Object object) {
        // The same reference is equal at once; otherwise the other object must be this class with
        // both fields equal, where null matches only null.
        if (this != object) {
            if (!(object instanceof NullabilityQualifierWithApplicability)) {
                return false;
            }
            NullabilityQualifierWithApplicability other = (NullabilityQualifierWithApplicability) object;
            if (!Intrinsics.areEqual(this.nullabilityQualifier, other.nullabilityQualifier) || !Intrinsics.areEqual(this.qualifierApplicabilityTypes, other.qualifierApplicabilityTypes)) {
                return false;
            }
        }
        return true;
    }
}
