/*
 * Exposes the ASN.1 X9 domain parameters through a single getter.
 */
package crypto.params;

import org.bouncycastle.asn1.x9.DomainParameters;

public interface DomainParametersHolder {

    DomainParameters getParameters();
}
