/*
 * Adds to the capability queries an encrypt step that turns a header and content bytes into
 * EncryptedJwtParts.
 */
package app.jwe;

import com.nimbusds.jose.JOSEException;
import com.nimbusds.jose.JWEHeader;

public interface JweEncrypter extends JweCapabilities {
    EncryptedJwtParts encrypt(JWEHeader header, byte[] content) throws JOSEException;
}
