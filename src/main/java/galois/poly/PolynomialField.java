/*
 * A finite field that also exposes its defining polynomial's exponent terms.
 */
package galois.poly;

public interface PolynomialField extends FiniteField {
    PolynomialTerms getPolynomial();
}
