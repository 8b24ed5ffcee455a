/*
 * Holds an optional Provider and SecureRandom, both null until assigned; the constructor ignores
 * its int argument.
 */
package app.security2;

import java.security.Provider;
import java.security.SecureRandom;

public class SecureRandomConfig {

    public Provider provider = null;
    public SecureRandom random = null;

    public SecureRandomConfig(int i) {}

}
