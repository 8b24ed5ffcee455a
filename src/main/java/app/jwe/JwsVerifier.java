/*
 * Declares a check of a JWS signature over given signing-input bytes, with the outcome given as a
 * boolean.
 */
package app.jwe;

import com.nimbusds.jose.JOSEException;
import com.nimbusds.jose.JWSHeader;
import com.nimbusds.jose.util.Base64URL;

public interface JwsVerifier {
    boolean verify(JWSHeader header, byte[] signingInput, Base64URL signature) throws JOSEException;
}
