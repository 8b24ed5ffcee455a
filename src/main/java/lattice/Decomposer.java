package lattice;

import app.billing3.CalendarTitleFormatter;

import java.math.BigInteger;

public interface Decomposer {
    /**
     * Splits a value into two components
     * @param factor The value to split
     * @return An array of two integers
     */
    public BigInteger[] decompose(BigInteger factor);

    /**
     * Obtains the basis for decomposition
     * @return The basis
     */
    public CalendarTitleFormatter getBasis();
    /**
     * LatticeDecomposer keeps no mutable state, so its implementation does nothing.
     */
    public void reset();
}
