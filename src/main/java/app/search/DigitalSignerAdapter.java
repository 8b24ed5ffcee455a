/*
 * Bundles several unrelated helpers behind one class whose mode and two untyped fields, primary
 * and secondary, each method reads in its own way. For signing, init stores a key in primary and,
 * for signing only, a SecureRandom in secondary; generateSignature, verifySignature and getOrder
 * then take the elliptic-curve path when mode is 6 and the GOST 3410 path for any other mode.
 * initHashTable fills secondary with a 256-entry table from a 16-byte key kept in primary, and
 * multiplyHash needs that table, so initHashTable must run first. The payload constructor feeds
 * getLaunchUrl, and toString in mode 1 prints two subscription states.
 */
package app.search;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewTreeObserver;

import com.onesignal.OSNotificationOpenAppSettings;
import com.onesignal.OSSubscriptionState;

import org.bouncycastle.crypto.CipherParameters;
import org.bouncycastle.crypto.CryptoServicesRegistrar;
import org.bouncycastle.crypto.DSAExt;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECKeyParameters;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.params.GOST3410KeyParameters;
import org.bouncycastle.crypto.params.GOST3410Parameters;
import org.bouncycastle.crypto.params.GOST3410PrivateKeyParameters;
import org.bouncycastle.crypto.params.GOST3410PublicKeyParameters;
import org.bouncycastle.crypto.params.ParametersWithRandom;
import org.bouncycastle.math.ec.ECAlgorithms;
import org.bouncycastle.math.ec.ECConstants;
import org.bouncycastle.math.ec.ECFieldElement;
import org.bouncycastle.math.ec.ECMultiplier;
import org.bouncycastle.math.ec.ECPoint;
import org.bouncycastle.math.ec.FixedPointCombMultiplier;
import org.bouncycastle.util.Arrays;
import org.bouncycastle.util.BigIntegers;
import org.bouncycastle.util.Pack;

import java.lang.ref.WeakReference;
import java.lang.reflect.Array;
import java.math.BigInteger;
import java.security.SecureRandom;

import org.json.JSONException;
import org.json.JSONObject;
import kotlin.jvm.internal.Intrinsics;

/**
 * Implements DSAExt so it can be driven like the library's signers; the DSAExt methods only work
 * after init has stored a key in primary.
 */
public final class DigitalSignerAdapter implements DSAExt {
    /**
     * Chooses the switch branch: 6 selects the elliptic-curve code, 1 the subscription toString,
     * and the payload constructor fixes 3; every other value falls to the default branches.
     */
    public final int mode;
    /**
     * Holds a key, a Context, a weak pre-draw listener reference, a 16-byte hash key or a
     * subscription state, depending on which methods use the instance, so callers must cast it
     * consistently.
     */
    public Object primary;
    /**
     * Companion of primary: a SecureRandom, a payload JSONObject, a weak attach-listener
     * reference, the 256×2 table, or the "to" subscription state.
     */
    public Object secondary;

    /**
     * Leaves both fields null, so init or initHashTable has to fill them before the signing or
     * hashing methods run.
     */
    public DigitalSignerAdapter(int mode) {
        this.mode = mode;
    }

    /**
     * Detaches a pre-draw listener and an attach-state listener from v, then empties both fields.
     * Mask bit 2 replaces the passed pre-draw listener with the one held weakly in primary, and
     * bit 4 does the same for the attach listener in secondary. If a weak reference was already
     * collected, that listener becomes null and its removal is skipped. Removal also needs a
     * non-null view, but the references are cleared and the fields nulled in every case.
     */
    public static void releaseListeners(DigitalSignerAdapter adapter, View v, ViewTreeObserver.OnPreDrawListener preDrawListener, View.OnAttachStateChangeListener attachListener, int mask) {
        if ((mask & 2) != 0) {
            WeakReference<ViewTreeObserver.OnPreDrawListener> preDrawRef = (WeakReference<ViewTreeObserver.OnPreDrawListener>) adapter.primary;
            preDrawListener = preDrawRef != null ? preDrawRef.get() : null;
        }
        if ((mask & 4) != 0) {
            WeakReference<View.OnAttachStateChangeListener> attachRef = (WeakReference<View.OnAttachStateChangeListener>) adapter.secondary;
            attachListener = attachRef != null ? attachRef.get() : null;
        }
        if (!(preDrawListener == null || v == null)) {
            adapter.getClass();
            ViewTreeObserver observer = v.getViewTreeObserver();
            if (observer != null) {
                observer.removeOnPreDrawListener(preDrawListener);
            }
        }
        // Clearing the WeakReference as well as nulling the field means any other holder of the
        // same reference also sees it empty.
        WeakReference<ViewTreeObserver.OnPreDrawListener> oldPreDrawRef = (WeakReference<ViewTreeObserver.OnPreDrawListener>) adapter.primary;
        if (oldPreDrawRef != null) {
            oldPreDrawRef.clear();
        }
        adapter.primary = null;
        if (!(attachListener == null || v == null)) {
            v.removeOnAttachStateChangeListener(attachListener);
        }
        WeakReference<View.OnAttachStateChangeListener> oldAttachRef = (WeakReference<View.OnAttachStateChangeListener>) adapter.secondary;
        if (oldAttachRef != null) {
            oldAttachRef.clear();
        }
        adapter.secondary = null;
    }

    /**
     * Returns the URL to open for the payload stored by the Context-and-payload constructor. It
     * gives null when the settings say no activity should open, when launch URLs are suppressed,
     * or when the payload's "custom" JSON has no "u" entry or an empty one. Otherwise it trims the
     * URL and parses it. A "custom" value that is not valid JSON makes the JSONObject constructor
     * throw JSONException.
     */
    public final Uri getLaunchUrl() throws JSONException {
        if (!OSNotificationOpenAppSettings.INSTANCE.getShouldOpenActivity((Context) this.primary)) {
            return null;
        }
        if (OSNotificationOpenAppSettings.INSTANCE.getSuppressLaunchURL((Context) this.primary)) {
            return null;
        }
        JSONObject custom = new JSONObject(((JSONObject) this.secondary).optString("custom"));
        if (!custom.has("u")) {
            return null;
        }
        String url = custom.optString("u");
        if (Intrinsics.areEqual(url, "")) {
            return null;
        }
        Intrinsics.checkNotNullExpressionValue(url, "url");
        // trim leading and trailing whitespace/control characters
        int length = url.length() - 1;
        int start = 0;
        boolean startFound = false;
        // start moves forward past characters at or below the space character, then length moves
        // back over trailing ones. For "  a b ", start stops at 2 and length at 4, giving "a b". A
        // URL made only of spaces leaves start past length and yields an empty string.
        while (start <= length) {
            boolean isWhitespace = url.charAt(!startFound ? start : length) <= ' ';
            if (!startFound) {
                if (!isWhitespace) {
                    startFound = true;
                } else {
                    start++;
                }
            } else if (!isWhitespace) {
                break;
            } else {
                length--;
            }
        }
        return Uri.parse(url.subSequence(start, length + 1).toString());
    }

    /**
     * Signs a digest given in little-endian byte order, which is why it is reversed before being
     * read as an unsigned integer. Requires init(true, …), so that primary holds a private key and
     * secondary a SecureRandom.
     */
    @Override // DSAExt
    public final BigInteger[] generateSignature(byte[] encoding) {
        switch (this.mode) {
            // Draws k, sets r to the x-coordinate of k·G reduced mod n and s = (k·e + d·r) mod n.
            // It starts over with a fresh k whenever k, r or s is zero, so the loop only ends with
            // both parts non-zero.
            case 6: {
                byte[] digest = Arrays.reverse(encoding);
                BigInteger e = new BigInteger(1, digest);
                ECKeyParameters key = (ECKeyParameters) this.primary;
                ECDomainParameters params = key.getParameters();
                BigInteger n = params.getN();
                BigInteger d = ((ECPrivateKeyParameters) key).getD();
                ECMultiplier multiplier = new FixedPointCombMultiplier();
                while (true) {
                    BigInteger k = BigIntegers.createRandomBigInteger(n.bitLength(), (SecureRandom) this.secondary);
                    BigInteger zero = ECConstants.ZERO;
                    if (!k.equals(zero)) {
                        ECPoint point = multiplier.multiply(params.getG(), k).normalize();
                        ECFieldElement x = point.getAffineXCoord();
                        BigInteger r = x.toBigInteger().mod(n);
                        if (!r.equals(zero)) {
                            BigInteger s = k.multiply(e).add(d.multiply(r)).mod(n);
                            if (!s.equals(zero)) {
                                return new BigInteger[]{r, s};
                            }
                        }
                    }
                }
            }
            // Used for every mode other than 6. k is redrawn until it is below q, then r = (a^k
            // mod p) mod q and s = (k·m + x·r) mod q, with x the private exponent.
            default: {
                byte[] digest = Arrays.reverse(encoding);
                BigInteger message = new BigInteger(1, digest);
                GOST3410Parameters keyParams = ((GOST3410KeyParameters) this.primary).getParameters();
                BigInteger k;
                do {
                    k = BigIntegers.createRandomBigInteger(keyParams.getQ().bitLength(), (SecureRandom) this.secondary);
                } while (k.compareTo(keyParams.getQ()) >= 0);
                BigInteger r = keyParams.getA().modPow(k, keyParams.getP()).mod(keyParams.getQ());
                return new BigInteger[]{r,
                        k.multiply(message).add(((GOST3410PrivateKeyParameters) this.primary).getX().multiply(r)).mod(keyParams.getQ())};
            }
        }
    }

    /**
     * Checks (r, s) against a little-endian digest, using the public key stored by init(false, …).
     * An r or s outside its range returns false at once.
     */
    @Override // DSAExt
    public final boolean verifySignature(byte[] encoding, BigInteger r, BigInteger s) {
        boolean valid = false;
        switch (this.mode) {
            case 6: {
                byte[] digest = Arrays.reverse(encoding);
                BigInteger e = new BigInteger(1, digest);
                BigInteger n = ((ECKeyParameters) this.primary).getParameters().getN();
                BigInteger lowerBound = ECConstants.ONE;
                // Both parts must lie in 1..n−1; with n = 7, r = 0 or r = 7 fails here.
                if (r.compareTo(lowerBound) >= 0 && r.compareTo(n) < 0 && s.compareTo(lowerBound) >= 0
                        && s.compareTo(n) < 0) {
                    // v is e⁻¹ mod n, z1 = s·v, and z2 = −r·v, written as (n − r)·v to stay
                    // non-negative. For a valid signature, z1·G + z2·Q equals k·G, whose
                    // x-coordinate mod n is r.
                    BigInteger v = BigIntegers.modOddInverse(n, e);
                    BigInteger z1 = s.multiply(v).mod(n);
                    BigInteger z2 = n.subtract(r).multiply(v).mod(n);
                    ECKeyParameters key = (ECKeyParameters) this.primary;
                    ECPoint point = ECAlgorithms.sumOfTwoMultiplies(key.getParameters().getG(), z1, ((ECPublicKeyParameters) key).getQ(), z2).normalize();
                    // The point at infinity has no affine x-coordinate, so it counts as a failed
                    // check.
                    if (!point.isInfinity()) {
                        ECFieldElement x = point.getAffineXCoord();
                        valid = x.toBigInteger().mod(n).equals(r);
                    }
                }
                return valid;
            }
            default: {
                byte[] digest = Arrays.reverse(encoding);
                BigInteger message = new BigInteger(1, digest);
                GOST3410Parameters keyParams = ((GOST3410KeyParameters) this.primary).getParameters();
                BigInteger zero = BigInteger.valueOf(0L);
                // r and s must both lie strictly between 0 and q.
                if (zero.compareTo(r) < 0 && keyParams.getQ().compareTo(r) > 0
                        && zero.compareTo(s) < 0 && keyParams.getQ().compareTo(s) > 0) {
                    // The inverse of m mod q is taken as m^(q−2) mod q, which is Fermat's little
                    // theorem for a prime q.
                    BigInteger v = message.modPow(keyParams.getQ().subtract(new BigInteger("2")), keyParams.getQ());
                    BigInteger z1 = s.multiply(v).mod(keyParams.getQ());
                    BigInteger z2 = keyParams.getQ().subtract(r).multiply(v).mod(keyParams.getQ());
                    // For a valid signature, (a^z1 · y^z2 mod p) mod q equals (a^k mod p) mod q
                    // from signing, which is r.
                    valid = keyParams.getA().modPow(z1, keyParams.getP()).multiply(((GOST3410PublicKeyParameters) this.primary).getY().modPow(z2, keyParams.getP())).mod(keyParams.getP())
                            .mod(keyParams.getQ()).equals(r);
                }
                return valid;
            }
        }
    }

    /**
     * Builds or keeps the lookup table for the first 16 bytes of hashKey. The first call allocates
     * a 256×2 long table. Later calls compare the bytes with the key stored in primary and return
     * early when all 16 match. Otherwise the key is copied, entry 1 is derived from it, and
     * entries 2 to 255 are filled from entry 1. Entry 0 stays all zero, because a new long array
     * starts zeroed and no step writes it.
     */
    public final void initHashTable(byte[] hashKey) {
        long[][] table = (long[][]) this.secondary;
        int index = 2;
        if (table == null) {
            this.secondary = (long[][]) Array.newInstance(long.class, 256, 2);
        } else {
            byte[] current = (byte[]) this.primary;
            int diff = 0;
            for (int i = 0; i < 16; i++) {
                // Bytes widen to ints before the XOR, so diff is non-zero exactly when some byte
                // differs.
                diff |= current[i] ^ hashKey[i];
            }
            // constant-time comparison: the table is kept when the key is unchanged
            if ((byte) ((diff >>> 1 | diff & 1) - 1 >> 31) != 0) {
                return;
            }
        }
        // The key is copied rather than referenced, so later changes to the caller's array cannot
        // alter the stored comparison key.
        byte[] copy = new byte[16];
        this.primary = copy;
        for (int i = 0; i < 16; i++) {
            copy[i] = hashKey[i];
        }
        byte[] stored = (byte[]) this.primary;
        long[] first = ((long[][]) this.secondary)[1];
        int offset = 0;
        // Packs the 16 key bytes into entry 1 as two big-endian 64-bit words: bytes 0–7 become
        // word 0 and bytes 8–15 become word 1.
        for (int i = 0; i < 2; i++) {
            int high = Pack.bigEndianToInt(stored, offset);
            first[0 + i] = Pack.bigEndianToInt(stored, offset + 4) & 0xffffffffL | (high & 0xffffffffL) << 32;
            offset += 8;
        }
        long[] h = ((long[][]) this.secondary)[1];
        long x0 = h[0];
        long x1 = h[1];
        // Shifts entry 1 right by 7 bits across both words. The 7 low bits of word 1, held in
        // carry, are folded back into word 0 through carry and its shifts by 1, 2 and 7, so the
        // value stays within 128 bits.
        long carry = x1 << 57;
        h[0] = carry >>> 7 ^ (x0 >>> 7 ^ carry ^ carry >>> 1 ^ carry >>> 2);
        h[1] = x0 << 57 | x1 >>> 7;
        // fill the remaining entries: even ones by halving, odd ones by adding the base entry
        for (; index < 256; index += 2) {
            long[][] entries = (long[][]) this.secondary;
            long[] half = entries[index >> 1];
            long[] even = entries[index];
            long y0 = half[0];
            long y1 = half[1];
            // Entry index is entry index/2 shifted left one bit across both words. sign is all
            // ones when that entry's top bit is set; in that case the constant is XORed into word
            // 0 and a 1 enters the low bit of word 1. The odd neighbour is this result XOR entry
            // 1, so entry 2i+1 differs from entry 2i by exactly entry 1; for example, entry 3 =
            // entry 2 ^ entry 1.
            long sign = y0 >> 63;
            long z0 = even[0] = (y0 ^ 0xe100000000000000L & sign) << 1 | y1 >>> 63;
            long z1 = even[1] = y1 << 1 | -sign;
            long[] base = entries[1];
            long[] odd = entries[index + 1];
            odd[0] = z0 ^ base[0];
            odd[1] = base[1] ^ z1;
        }
    }

    /**
     * Gives n of the curve for mode 6 and q of the GOST parameters otherwise; primary is
     * dereferenced, so init must have run first.
     */
    @Override // DSAExt
    public final BigInteger getOrder() {
        switch (this.mode) {
            case 6:
                return ((ECKeyParameters) this.primary).getParameters().getN();
            default:
                return ((GOST3410KeyParameters) this.primary).getParameters().getQ();
        }
    }

    /**
     * Stores the key for later signing or verifying. For signing, a ParametersWithRandom supplies
     * both the SecureRandom and the wrapped private key, while a bare private key gets
     * CryptoServicesRegistrar's SecureRandom. Verifying changes only primary, setting it to the
     * public key. The casts throw ClassCastException when the key type does not match the branch,
     * for example an EC key given to a mode other than 6.
     */
    @Override // DSAExt
    public final void init(boolean forSigning, CipherParameters param) {
        switch (this.mode) {
            case 6: {
                ECKeyParameters key;
                if (forSigning) {
                    if (param instanceof ParametersWithRandom) {
                        ParametersWithRandom withRandom = (ParametersWithRandom) param;
                        this.secondary = withRandom.getRandom();
                        this.primary = (ECPrivateKeyParameters) withRandom.getParameters();
                        return;
                    }
                    this.secondary = CryptoServicesRegistrar.getSecureRandom();
                    key = (ECPrivateKeyParameters) param;
                } else {
                    key = (ECPublicKeyParameters) param;
                }
                this.primary = key;
                return;
            }
            default: {
                GOST3410KeyParameters key;
                if (forSigning) {
                    if (param instanceof ParametersWithRandom) {
                        ParametersWithRandom withRandom = (ParametersWithRandom) param;
                        this.secondary = withRandom.getRandom();
                        this.primary = (GOST3410PrivateKeyParameters) withRandom.getParameters();
                        return;
                    }
                    this.secondary = CryptoServicesRegistrar.getSecureRandom();
                    key = (GOST3410PrivateKeyParameters) param;
                } else {
                    key = (GOST3410PublicKeyParameters) param;
                }
                this.primary = key;
                return;
            }
        }
    }

    /**
     * Only mode 1 has a custom form, {"from": …, "to": …}, built from the states in primary and
     * secondary. If a conversion throws JSONException, the trace is printed and whatever was
     * already added is returned.
     */
    @Override // java.lang.Object
    public final String toString() {
        switch (this.mode) {
            case 1:
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("from", ((OSSubscriptionState) this.primary).toJSONObject());
                    jsonObject.put("to", ((OSSubscriptionState) this.secondary).toJSONObject());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return jsonObject.toString();
            default:
                return super.toString();
        }
    }

    /**
     * The caller decides what the two fields hold and must match that to the methods it will call.
     */
    public DigitalSignerAdapter(Object primary, Object secondary, int mode) {
        this.mode = mode;
        this.primary = primary;
        this.secondary = secondary;
    }

    /**
     * Fixes mode 3 and stores the Context and payload that getLaunchUrl reads; a null for either
     * argument throws at once.
     */
    public DigitalSignerAdapter(JSONObject fcmPayload, Context context) {
        this.mode = 3;
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(fcmPayload, "fcmPayload");
        this.primary = context;
        this.secondary = fcmPayload;
    }

    /**
     * Transforms the first 16 bytes of block in place, using the table from initHashTable, which
     * must run first. It starts from the entry for byte 15. For bytes 14 down to 0, it shifts the
     * 128-bit accumulator right by 8 bits, folds the bits that fall off word 1 back into word 0
     * through carry and its shifts by 1, 2 and 7, and XORs in that byte's entry. Word 0 is written
     * to bytes 0–7 and word 1 to bytes 8–15.
     */
    public final void multiplyHash(byte[] block) {
        long[] entry = ((long[][]) this.secondary)[block[15] & 0xff];
        long z0 = entry[0];
        long z1 = entry[1];
        for (int i = 14; i >= 0; i--) {
            long[] next = ((long[][]) this.secondary)[block[i] & 0xff];
            long carry = z1 << 56;
            z1 = (z1 >>> 8 | z0 << 56) ^ next[1];
            z0 = z0 >>> 8 ^ next[0] ^ carry ^ carry >>> 1 ^ carry >>> 2 ^ carry >>> 7;
        }
        Pack.longToBigEndian(z0, block, 0);
        Pack.longToBigEndian(z1, block, 8);
    }
}
