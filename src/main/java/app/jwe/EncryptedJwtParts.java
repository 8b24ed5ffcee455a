/*
 * Holds, in final fields, the five parts of an encrypted JWT: the header plus the
 * Base64URL-encoded encrypted key, initialization vector, ciphertext and authentication tag.
 */
package app.jwe;

import com.nimbusds.jose.JWEHeader;
import com.nimbusds.jose.util.Base64URL;

public final class EncryptedJwtParts {
    public final JWEHeader header;
    public final Base64URL ciphertext;
    public final Base64URL encryptedKey;

    public final Base64URL authTag;

    public final Base64URL iv;

    /**
     * Arguments come in serialized order (key, IV, ciphertext, tag), not field declaration order.
     */
    public EncryptedJwtParts(JWEHeader header, Base64URL encryptedKey, Base64URL iv, Base64URL ciphertext, Base64URL authTag) {
        this.header = header;
        this.encryptedKey = encryptedKey;
        this.iv = iv;
        this.ciphertext = ciphertext;
        this.authTag = authTag;
    }
}
