package galois.poly;

import java.math.BigInteger;

/**
 * A finite field known by its characteristic and its degree over the prime subfield; the field
 * has characteristic^degree elements.
 */
public interface Field2 {
    /**
     * The prime p of the field.
     */
    BigInteger getCharacteristic();

    /**
     * The n in p^n; e.g. a field of 8 elements has characteristic 2 and degree 3.
     */
    int getDegree();
}
