/*
 * Holds a polynomial as an array of exponents, with equality and hashing over the array's
 * contents, so instances built from equal arrays act as the same map key.
 */
package galois.poly;

import java.util.Arrays;

public final class PolynomialTerms {
    public final int[] exponents;

    public PolynomialTerms(final int[] exponents) {
        // The copy means later writes to the caller's array cannot change this polynomial or its
        // hash.
        this.exponents = exponents.clone();
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        } else if (!(o instanceof PolynomialTerms)) {
            return false;
        }
        final PolynomialTerms polynomialTerms = (PolynomialTerms) o;
        return Arrays.equals(exponents, polynomialTerms.exponents);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(exponents);
    }
}
