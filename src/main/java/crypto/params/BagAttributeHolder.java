/*
 * Stores ASN.1-encodable attributes keyed by object identifier, with lookup and enumeration of the
 * stored keys.
 */
package crypto.params;

import java.util.Enumeration;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;

public interface BagAttributeHolder {


    void setBagAttribute(ASN1ObjectIdentifier key, ASN1Encodable encodable);


    ASN1Encodable getBagAttribute(ASN1ObjectIdentifier key);


    Enumeration getBagAttributeKeys();
}
