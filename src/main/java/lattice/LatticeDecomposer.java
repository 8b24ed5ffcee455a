/*
 * Splits a BigInteger into two parts using the LatticeBasis stored in the context's parameters.
 * The basis object handed to commitments is built once in the constructor.
 */
package lattice;

import app.billing3.CalendarTitleFormatter;

import numeric.Modular;
import algebra.Curve;
import config.Context2;

import java.math.BigInteger;

public final class LatticeDecomposer implements Decomposer {
    public final CalendarTitleFormatter basis;
    public final Context2 params;

    public LatticeDecomposer(Curve.CurveBuilder factory, Context2 context) {
        this.params = context;
        // context.value must be a BigInteger, or the cast throws.
        this.basis = new CalendarTitleFormatter(factory.build((BigInteger)context.value));
    }

    @Override
    public final BigInteger[] decompose(BigInteger factor) {
        // The parameters are cast again on each call, so they must always hold a LatticeBasis.
        var latticeBasis = (LatticeBasis)this.params.parameters;
        int bitLength = latticeBasis.bitLength;

        BigInteger n1 = Modular.reduce(bitLength, factor, latticeBasis.divisor1);
        BigInteger n2 = Modular.reduce(bitLength, factor, latticeBasis.divisor2);

        BigInteger[] result = new BigInteger[2];
        // With n1=2, n2=1, v1=(3,4), v2=(5,6) and factor 20, the first part is 20 - (6 + 5) = 9
        // and the second is -(8 + 6) = -14.
        result[0] = factor.subtract(n1.multiply(latticeBasis.v1x).add(n2.multiply(latticeBasis.v2x)));
        result[1] = n1.multiply(latticeBasis.v1y).add(n2.multiply(latticeBasis.v2y)).negate();

        return result;
    }

    /**
     * No state is kept between calls, so there is nothing to clear.
     */
    @Override
    public final void reset() {
        // Nothing to do here
    }

    @Override
    public final CalendarTitleFormatter getBasis() {
        return this.basis;
    }
}
