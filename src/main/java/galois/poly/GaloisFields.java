/*
 * Checks a list of exponents and wraps it as an extension of the characteristic-2 field. Constants
 * hold shared prime fields of characteristic 2 and 3.
 */
package galois.poly;

import java.math.BigInteger;

public abstract class GaloisFields {
    public static ExtensionField createField(final int[] polynomialTerms) {
        // Index 0 must be exponent 0, the constant term, and an empty array fails here on access.
        if (polynomialTerms[0] != 0) {
            throw new IllegalArgumentException(
                    "Irreducible polynomials in GF(2) must have constant term"
            );
        }
        for (int i = 1; i < polynomialTerms.length; i++) {
            // Order must be strictly increasing, so [0, 1, 4] passes while [0, 4, 4] or [0, 4, 1]
            // is rejected.
            if (polynomialTerms[i] <= polynomialTerms[i - 1]) {
                throw new IllegalArgumentException(
                        "Polynomial exponents must be monotonically increasing"
                );
            }
        }
        return new ExtensionField(prime2Field, new PolynomialTerms(polynomialTerms));
    }

    public static final PrimeField prime2Field = new PrimeField(BigInteger.valueOf(2));

    public static final PrimeField prime3Field = new PrimeField(BigInteger.valueOf(3));
}
