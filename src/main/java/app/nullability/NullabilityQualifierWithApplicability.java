package app.nullability;

import android.support.v4.media.a_2;

import java.util.Collection;

import kotlin.reflect.jvm.internal.impl.load.java.AnnotationTypeQualifierResolver;

import e3.h_2;

public final class NullabilityQualifierWithApplicability {
    public final g4.f nullabilityQualifier;
    public final Collection<AnnotationTypeQualifierResolver.QualifierApplicabilityType> qualifierApplicabilityTypes;

    public NullabilityQualifierWithApplicability(g4.f nullabilityQualifier, Collection<? extends AnnotationTypeQualifierResolver.QualifierApplicabilityType> qualifierApplicabilityTypes) {
        // Only the collection is checked. The qualifier may be null, and hashCode and equals allow
        // for that.
        h_2.g(qualifierApplicabilityTypes, "qualifierApplicabilityTypes");
        this.nullabilityQualifier = nullabilityQualifier;
        // Keeps the caller's collection rather than a copy.
        this.qualifierApplicabilityTypes = (Collection<AnnotationTypeQualifierResolver.QualifierApplicabilityType>) qualifierApplicabilityTypes;
    }

    @Override
    public final String toString() {
        StringBuilder builder = a_2.v("NullabilityQualifierWithApplicability(nullabilityQualifier=");
        builder.append(this.nullabilityQualifier);
        builder.append(", qualifierApplicabilityTypes=");
        builder.append(this.qualifierApplicabilityTypes);
        builder.append(")");
        return builder.toString();
    }

    @Override
    public final int hashCode() {
        g4.f qualifier = this.nullabilityQualifier;
        int typesHash = 0;
        // The hash is 31 times the qualifier hash plus the collection hash, with null counting as
        // 0. For example, 2 and 5 give 67.
        int hashCode = (qualifier != null ? qualifier.hashCode() : 0) * 31;
        Collection<AnnotationTypeQualifierResolver.QualifierApplicabilityType> collection = this.qualifierApplicabilityTypes;
        if (collection != null) {
            typesHash = collection.hashCode();
        }
        return hashCode + typesHash;
    }

    @Override
    public final boolean equals(Object object) {
        if (this != object) {
            if (!(object instanceof NullabilityQualifierWithApplicability)) {
                return false;
            }
            NullabilityQualifierWithApplicability other = (NullabilityQualifierWithApplicability) object;
            // Both fields must match, the same two that hashCode uses, so equal objects hash
            // alike.
            if (!h_2.a(this.nullabilityQualifier, other.nullabilityQualifier) || !h_2.a(this.qualifierApplicabilityTypes, other.qualifierApplicabilityTypes)) {
                return false;
            }
        }
        return true;
    }
}
