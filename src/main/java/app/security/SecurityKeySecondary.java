/*
 * Holds a public key, as super(false) marks it, for one of two security categories and checks its
 * length on construction. Category 5 needs exactly 14880 bytes and category 6 exactly 38432. Other
 * categories or sizes throw IllegalArgumentException, and accepted bytes are copied.
 */
package app.security;

import org.bouncycastle.crypto.params.AsymmetricKeyParameter;
import org.bouncycastle.util.Arrays;

public final class SecurityKeySecondary extends AsymmetricKeyParameter {

    public byte[] key;
    public int category;

    public SecurityKeySecondary(int category, byte[] key) {
        super(false);

        int reqSize = 0;
        switch (category) {
            case 5:
                reqSize = 14880;
                break;
            case 6:
                reqSize = 38432;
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
