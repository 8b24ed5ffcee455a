/*
 * Declares the two numbers by which callers identify a finite field, leaving representation and
 * arithmetic to implementers.
 */
package galois.poly;

import java.math.BigInteger;

/**
 * A finite field known by its characteristic and its degree over the prime subfield; the field
 * has characteristic^degree elements.
 */
public interface FiniteField {
    BigInteger getCharacteristic();

    int getDegree();
}
