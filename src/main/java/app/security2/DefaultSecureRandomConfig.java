/*
 * Preset SecureRandomConfig built with argument 0, which leaves provider and random null.
 */
package app.security2;

public final class DefaultSecureRandomConfig extends SecureRandomConfig {
    public DefaultSecureRandomConfig() {
        super(0);
    }
}
