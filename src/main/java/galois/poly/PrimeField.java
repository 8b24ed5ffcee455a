/*
 * Represents a prime field GF(p) by its BigInteger characteristic alone. Its degree is always 1,
 * and two instances with equal characteristics are equal and hash alike.
 */
package galois.poly;

import java.math.BigInteger;

public final class PrimeField implements FiniteField {
    public PrimeField(final BigInteger characteristic) {
        this.characteristic = characteristic;
    }

    @Override
    public BigInteger getCharacteristic() {
        return characteristic;
    }

    @Override
    public int getDegree() {
        // ExtensionField multiplies this by the polynomial's top exponent to get its own degree.
        return 1;
    }

    public final BigInteger characteristic;

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof PrimeField)) {
            return false;
        }
        final PrimeField pf = (PrimeField) o;
        return characteristic.equals(pf.characteristic);
    }

    @Override
    public int hashCode() {
        return characteristic.hashCode();
    }
}
