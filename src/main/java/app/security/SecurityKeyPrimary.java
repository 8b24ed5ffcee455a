/*
 * Holds a private key, as super(true) marks it, for one of two security categories and checks its
 * length on construction. Category 5 needs exactly 5224 bytes and category 6 exactly 12392. Other
 * categories or sizes throw IllegalArgumentException, and accepted bytes are copied.
 */
package app.security;

import org.bouncycastle.crypto.params.AsymmetricKeyParameter;
import org.bouncycastle.util.Arrays;

public final class SecurityKeyPrimary extends AsymmetricKeyParameter {

    public byte[] key;
    public int category;

    public SecurityKeyPrimary(int category, byte[] key) {
        super(true);

        int reqSize = 0;
        switch (category) {
            case 5:
                reqSize = 5224;
                break;
            case 6:
                reqSize = 12392;
                break;
            default:
                throw new IllegalArgumentException("unknown security category: " + category);
        }

        if(key.length != reqSize) {
            throw new IllegalArgumentException("invalid key size for security category");
        }

        this.category = category;
        this.key = Arrays.clone(key);
    }

}
