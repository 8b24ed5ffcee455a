/*
 * Immutable holder for two basis vectors, two divisors and a bit length, which LatticeDecomposer
 * reads when splitting a value.
 */
package lattice;

import java.math.BigInteger;

public final class LatticeBasis {
    public final BigInteger v1x;
    public final BigInteger v1y;
    public final BigInteger v2x;
    public final BigInteger v2y;

    public final BigInteger divisor1;
    public final BigInteger divisor2;

    public final int bitLength;

    /**
     * Throws if an array is not exactly two long or holds a null. A null array throws
     * NullPointerException instead, from reading its length.
     */
    public static void requireTwoValues(BigInteger[] array, String arrayName) {
        if (array.length == 2 && array[0] != null && array[1] != null)
            return;

        throw new IllegalArgumentException("'" + arrayName + "' must consist of exactly 2 (non-null) values");
    }

    public LatticeBasis(BigInteger[] v1, BigInteger[] v2, BigInteger divisor1, BigInteger divisor2, int bitLength) {
        requireTwoValues(v1, "v1");
        requireTwoValues(v2, "v2");

        // Components are copied out one by one, so later writes to the input arrays do not change
        // this basis. The divisors are not null-checked.
        this.v1x = v1[0];
        this.v1y = v1[1];
        this.v2x = v2[0];
        this.v2y = v2[1];
        this.divisor1 = divisor1;
        this.divisor2 = divisor2;
        this.bitLength = bitLength;
    }
}
