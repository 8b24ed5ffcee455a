/*
 * Supplies elliptic-curve parameters through a single getter.
 */
package crypto.params;

import org.bouncycastle.jce.spec.ECParameterSpec;

public interface AlgorithmParametersHolder {

    ECParameterSpec getParameters();
}
