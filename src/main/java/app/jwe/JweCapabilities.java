/*
 * Reports which JWE key-management algorithms and content-encryption methods an implementation
 * supports.
 */
package app.jwe;

import com.nimbusds.jose.EncryptionMethod;
import com.nimbusds.jose.JWEAlgorithm;

import java.util.Set;

public interface JweCapabilities {
    Set<EncryptionMethod> supportedEncryptionMethods();

    Set<JWEAlgorithm> supportedJWEAlgorithms();
}
