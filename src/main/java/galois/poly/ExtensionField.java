/*
 * Describes a finite field built over a base field by a polynomial given as an exponent list, as
 * GaloisFields.createField produces. The characteristic comes from the base field, and the degree
 * is the base degree times the polynomial's last exponent. Equality and hashing combine both
 * parts.
 */
package galois.poly;

import java.math.BigInteger;

public final class ExtensionField implements PolynomialField {
    public ExtensionField(final PrimeField baseField, final PolynomialTerms polynomial) {
        this.baseField = baseField;
        this.polynomial = polynomial;
    }

    @Override
    public BigInteger getCharacteristic() {
        return baseField.getCharacteristic();
    }

    @Override
    public int getDegree() {
        // This relies on the last exponent being the highest, which createField enforces: over
        // GF(2), exponents [0, 3, 5] give degree 1 × 5 = 5.
        return baseField.getDegree() * polynomial.exponents[polynomial.exponents.length - 1];
    }

    @Override
    public PolynomialTerms getPolynomial() {
        return polynomial;
    }

    public final FiniteField baseField;
    public final PolynomialTerms polynomial;

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        } else if (!(o instanceof ExtensionField)) {
            return false;
        }
        final ExtensionField gf = (ExtensionField) o;
        return baseField.equals(gf.baseField) &&
                polynomial.equals(gf.polynomial);
    }

    @Override
    public int hashCode() {
        // Rotating one hash before the XOR stops two equal hashes from cancelling to 0.
        return baseField.hashCode() ^ Integer.rotateLeft(polynomial.hashCode(), 16);
    }
}
