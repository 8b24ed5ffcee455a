/*
 * Computes an HMAC over a wrapped Digest. init pads the key to the digest's block length and
 * builds inner and outer pad blocks, then starts the digest with the inner block. update streams
 * message bytes into that inner hash. doFinal hashes the outer block followed by the inner result,
 * then reset starts the digest with the inner block again, so one key can sign many messages. init
 * must be called before update or doFinal. The fields are typed Object and Serializable but always
 * hold a Digest and byte arrays.
 */
package app.crypto;

import org.bouncycastle.crypto.CipherParameters;
import org.bouncycastle.crypto.Digest;
import org.bouncycastle.crypto.ExtendedDigest;
import org.bouncycastle.crypto.params.KeyParameter;

import java.io.Serializable;
import java.util.Arrays;

import org.bouncycastle.crypto.Mac;

/**
 * HMAC implementation:
 * Hash(K XOR opad, Hash(K XOR ipad, text))
 */
public final class HMac implements Mac {
    /**
     * Output length of the wrapped digest, which is also the MAC length.
     */
    public int digestSize;
    public Object digest;
    // key blocks match the digest's block length
    public Serializable ipadKey;
    public Serializable opadKey;

    public HMac(ExtendedDigest digest) {
        this.digest = digest;
        // Sized to the block length, not the output length.
        this.ipadKey = new byte[digest.getByteLength()];
        this.opadKey = new byte[digest.getByteLength()];

        this.digestSize = digest.getDigestSize();
    }

    public String getAlgorithmName() {
        return ((Digest) digest).getAlgorithmName() + "/HMAC";
    }

    public void init(CipherParameters params) {
        ((Digest) digest).reset();

        byte[] key = ((KeyParameter) params).getKey();

        // Keys longer than a block are hashed first. For example, with a 64-byte block and 32-byte
        // output, a 100-byte key becomes 32 bytes and then 32 zero bytes.
        if (key.length > ((byte[]) ipadKey).length) {
            ((Digest) digest).update(key, 0, key.length);
            ((Digest) digest).doFinal((byte[]) ipadKey, 0);

            if (digestSize < ((byte[]) ipadKey).length) Arrays.fill((byte[]) ipadKey, digestSize, ((byte[]) ipadKey).length, (byte) 0);
        } else {
            // Shorter keys are zero-padded, so a 20-byte key gets 44 trailing zeros in a 64-byte
            // block.
            System.arraycopy(key, 0, (byte[]) ipadKey, 0, key.length);
            Arrays.fill((byte[]) ipadKey, key.length, ((byte[]) ipadKey).length, (byte) 0);
        }

        // Copied before the ipad XOR, so both pads come from the same padded key.
        opadKey = new byte[((byte[]) ipadKey).length];
        System.arraycopy((byte[]) ipadKey, 0, (byte[]) opadKey, 0, ((byte[]) ipadKey).length);

        for (int i = 0; i < ((byte[]) ipadKey).length; i++) {
            ((byte[]) ipadKey)[i] ^= (byte) 0x36;
        }

        for (int i = 0; i < ((byte[]) opadKey).length; i++) {
            ((byte[]) opadKey)[i] ^= (byte) 0x5C;
        }

        ((Digest) digest).update((byte[]) ipadKey, 0, ((byte[]) ipadKey).length);
    }

    public int getMacSize() {
        return digestSize;
    }

    public void update(byte in) {
        ((Digest) digest).update(in);
    }

    public void update(byte[] in, int inOff, int len) {
        ((Digest) digest).update(in, inOff, len);
    }

    public int doFinal(byte[] out, int outOff) {
        // Holds the inner hash, which becomes input to the outer hash.
        byte[] tmp = new byte[digestSize];
        ((Digest) digest).doFinal(tmp, 0);

        ((Digest) digest).update((byte[]) opadKey, 0, ((byte[]) opadKey).length);
        ((Digest) digest).update(tmp, 0, tmp.length);

        // Writes digestSize bytes at outOff; the caller's buffer must have room.
        int len = ((Digest) digest).doFinal(out, outOff);

        // Makes the instance ready for the next message with the same key.
        reset();

        return len;
    }

    public void reset() {
        ((Digest) digest).reset();

        ((Digest) digest).update((byte[]) ipadKey, 0, ((byte[]) ipadKey).length);
    }
}
