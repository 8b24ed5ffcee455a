package app.crypto;

import h8.v0;

import java.io.Serializable;
import java.util.Arrays;

import t7.q_2;

/**
 * HMAC implementation:
 * Hash(K XOR opad, Hash(K XOR ipad, text))
 */
public final class HMac implements q_2 {
    public int digestSize;
    public Object digest;
    // key blocks are a fixed 64 bytes
    public Serializable ipadKey = new byte[64];
    public Serializable opadKey = new byte[64];

    public HMac(w7.m_2 digest) {
        this.digest = digest;

        this.digestSize = digest.getDigestSize();
    }

    public String getAlgorithmName() {
        return ((t7.l_2) digest).getAlgorithmName() + "/HMAC";
    }

    public void init(t7.g_2 params) {
        ((t7.l_2) digest).reset();

        byte[] key = ((v0) params).a;

        if (key.length > 64) {
            ((t7.l_2) digest).update(key, 0, key.length);
            ((t7.l_2) digest).doFinal((byte[]) ipadKey, 0);

            // A digest shorter than the block leaves stale bytes from an earlier key, so the tail
            // is zeroed.
            if (digestSize < ((byte[]) ipadKey).length) Arrays.fill((byte[]) ipadKey, digestSize, ((byte[]) ipadKey).length, (byte) 0);
        } else {
            System.arraycopy(key, 0, (byte[]) ipadKey, 0, key.length);
            Arrays.fill((byte[]) ipadKey, key.length, ((byte[]) ipadKey).length, (byte) 0);
        }

        // opadKey copies the padded key before ipadKey is XORed in place; reversing the order
        // would derive opad from the already-masked bytes.
        opadKey = new byte[((byte[]) ipadKey).length];
        System.arraycopy((byte[]) ipadKey, 0, (byte[]) opadKey, 0, ((byte[]) ipadKey).length);

        for (int i = 0; i < ((byte[]) ipadKey).length; i++) {
            ((byte[]) ipadKey)[i] ^= (byte) 0x36;
        }

        for (int i = 0; i < ((byte[]) opadKey).length; i++) {
            ((byte[]) opadKey)[i] ^= (byte) 0x5C;
        }

        ((t7.l_2) digest).update((byte[]) ipadKey, 0, ((byte[]) ipadKey).length);
    }

    public int getMacSize() {
        return digestSize;
    }

    public void update(byte in) {
        ((t7.l_2) digest).update(in);
    }

    public void update(byte[] in, int inOff, int len) {
        ((t7.l_2) digest).update(in, inOff, len);
    }

    /**
     * Finishes the inner hash into tmp, then hashes opadKey plus tmp as the outer hash; out needs
     * digestSize bytes from outOff.
     */
    public int doFinal(byte[] out, int outOff) {
        byte[] tmp = new byte[digestSize];
        ((t7.l_2) digest).doFinal(tmp, 0);

        ((t7.l_2) digest).update((byte[]) opadKey, 0, ((byte[]) opadKey).length);
        ((t7.l_2) digest).update(tmp, 0, tmp.length);

        int len = ((t7.l_2) digest).doFinal(out, outOff);

        // Reset re-primes the digest with ipadKey so the same key can MAC the next message without
        // calling init again.
        reset();

        return len;
    }

    public void reset() {
        ((t7.l_2) digest).reset();

        ((t7.l_2) digest).update((byte[]) ipadKey, 0, ((byte[]) ipadKey).length);
    }
}
