/*
 * Extends a JCE Diffie-Hellman key with an accessor for ElGamal parameters.
 */
package crypto.params;

import javax.crypto.interfaces.DHKey;

import org.bouncycastle.jce.spec.ElGamalParameterSpec;

public interface DHKeyWithParameters extends DHKey
{
    ElGamalParameterSpec getParameters();
}
