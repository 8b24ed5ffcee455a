package app.search;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewTreeObserver;

import com.onesignal.l0;
import com.onesignal.r0_2;

import h8.a1_2;
import h8.o0_2;
import h8.p0_2;
import h8.q0;

import java.lang.ref.WeakReference;
import java.lang.reflect.Array;
import java.math.BigInteger;
import java.security.SecureRandom;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One adapter serving several unrelated roles picked by mode; primary and secondary hold whatever
 * that role needs, so every cast below depends on the mode the instance was built with.
 */
public final class DigitalSignerAdapter implements t7.i_2 {
    public final int mode;
    public Object primary;
    public Object secondary;

    public DigitalSignerAdapter(int salt) {
        this.mode = salt;
    }

    /**
     * Bit 2 of mask replaces the given pre-draw listener with the one held weakly in primary, bit
     * 4 does the same for the attach listener in secondary. Both references are cleared and nulled
     * even when the view is null, so a second call removes nothing.
     */
    public static void releaseListeners(DigitalSignerAdapter this$0, View v, ViewTreeObserver.OnPreDrawListener preDrawListener, View.OnAttachStateChangeListener attachListener, int mask) {
        if ((mask & 2) != 0) {
            WeakReference<ViewTreeObserver.OnPreDrawListener> preDrawRef = (WeakReference<ViewTreeObserver.OnPreDrawListener>) this$0.primary;
            preDrawListener = preDrawRef != null ? preDrawRef.get() : null;
        }
        if ((mask & 4) != 0) {
            WeakReference<View.OnAttachStateChangeListener> attachRef = (WeakReference<View.OnAttachStateChangeListener>) this$0.secondary;
            attachListener = attachRef != null ? attachRef.get() : null;
        }
        if (!(preDrawListener == null || v == null)) {
            this$0.getClass();
            ViewTreeObserver observer = v.getViewTreeObserver();
            if (observer != null) {
                observer.removeOnPreDrawListener(preDrawListener);
            }
        }
        WeakReference<ViewTreeObserver.OnPreDrawListener> oldPreDrawRef = (WeakReference<ViewTreeObserver.OnPreDrawListener>) this$0.primary;
        if (oldPreDrawRef != null) {
            oldPreDrawRef.clear();
        }
        this$0.primary = null;
        if (!(attachListener == null || v == null)) {
            v.removeOnAttachStateChangeListener(attachListener);
        }
        WeakReference<View.OnAttachStateChangeListener> oldAttachRef = (WeakReference<View.OnAttachStateChangeListener>) this$0.secondary;
        if (oldAttachRef != null) {
            oldAttachRef.clear();
        }
        this$0.secondary = null;
    }

    public final Uri getLaunchUrl() throws JSONException {
        // Returns null unless both checks on the context pass; the payload is only read after
        // them.
        if (!l0.d((Context) this.primary)) {
            return null;
        }
        if (l0.e((Context) this.primary)) {
            return null;
        }
        // The "custom" field is itself a JSON string, so it is parsed a second time; a missing
        // field yields an empty string and so a parse failure.
        JSONObject custom = new JSONObject(((JSONObject) this.secondary).optString("custom"));
        if (!custom.has("u")) {
            return null;
        }
        String url = custom.optString("u");
        if (e3.h_2.a(url, "")) {
            return null;
        }
        e3.h_2.e(url, "url");
        // trim leading and trailing whitespace/control characters
        int length = url.length() - 1;
        int start = 0;
        boolean startFound = false;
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

    @Override // t7.i_2
    public final BigInteger[] b(byte[] encoding) {
        switch (this.mode) {
            case 6: {
                // Mode 6 signs on a curve: the digest is read as an unsigned integer and k is
                // redrawn until k, r and s are all nonzero, so the loop only exits with a usable
                // pair.
                byte[] digest = v9.a_2.s(encoding);
                BigInteger e = new BigInteger(1, digest);
                h8.y_2 key = (h8.y_2) this.primary;
                h8.v_2 params = key.b;
                BigInteger n = params.q;
                BigInteger d = ((h8.a0_2) key).c;
                a4.a_2 multiplier = new a9.h_2(0);
                while (true) {
                    BigInteger k = v9.b_2.e(n.bitLength(), (SecureRandom) this.secondary);
                    BigInteger zero = a9.b_2.a;
                    if (!k.equals(zero)) {
                        a9.g_2 point = multiplier.Q1(params.p, k).o();
                        // The point must be normalized before its x coordinate is read, otherwise
                        // projective coordinates would give a wrong r.
                        point.b();
                        BigInteger r = point.b.t().mod(n);
                        if (!r.equals(zero)) {
                            BigInteger s = k.multiply(e).add(d.multiply(r)).mod(n);
                            if (!s.equals(zero)) {
                                return new BigInteger[]{r, s};
                            }
                        }
                    }
                }
            }
            default: {
                // Other modes sign over a prime-order subgroup: k is redrawn until it is below the
                // order q, then r is g^k mod p reduced mod q and s is k*m + x*r mod q.
                byte[] digest = v9.a_2.s(encoding);
                BigInteger message = new BigInteger(1, digest);
                o0_2 keyParams = (o0_2) ((k9.a_2) this.primary).b;
                BigInteger k;
                do {
                    k = v9.b_2.e(keyParams.b.bitLength(), (SecureRandom) this.secondary);
                } while (k.compareTo(keyParams.b) >= 0);
                BigInteger r = keyParams.c.modPow(k, keyParams.a).mod(keyParams.b);
                return new BigInteger[]{r,
                        k.multiply(message).add(((p0_2) this.primary).c.multiply(r)).mod(keyParams.b)};
            }
        }
    }

    @Override // t7.i_2
    public final boolean c(BigInteger r, BigInteger s, byte[] encoding) {
        boolean valid = false;
        switch (this.mode) {
            case 6: {
                byte[] digest = v9.a_2.s(encoding);
                BigInteger e = new BigInteger(1, digest);
                BigInteger n = ((h8.y_2) this.primary).b.q;
                BigInteger lowerBound = a9.b_2.b;
                // Both r and s must lie in [1, n) before any point arithmetic; out-of-range values
                // are rejected without computing.
                if (r.compareTo(lowerBound) >= 0 && r.compareTo(n) < 0 && s.compareTo(lowerBound) >= 0
                        && s.compareTo(n) < 0) {
                    // v is the inverse of the digest mod n, so z1 = s/e and z2 = -r/e; the
                    // signature holds when the x coordinate of z1*G + z2*Q reduces to r.
                    BigInteger v = v9.b_2.k(n, e);
                    BigInteger z1 = s.multiply(v).mod(n);
                    BigInteger z2 = n.subtract(r).multiply(v).mod(n);
                    h8.y_2 key = (h8.y_2) this.primary;
                    a9.g_2 point = a9.a_2.g(key.b.p, z1, ((h8.b0_2) key).c, z2).o();
                    // The point at infinity never matches, so valid stays false.
                    if (!point.l()) {
                        point.b();
                        valid = point.b.t().mod(n).equals(r);
                    }
                }
                return valid;
            }
            default: {
                byte[] digest = v9.a_2.s(encoding);
                BigInteger message = new BigInteger(1, digest);
                o0_2 keyParams = (o0_2) ((k9.a_2) this.primary).b;
                BigInteger zero = BigInteger.valueOf(0L);
                if (zero.compareTo(r) < 0 && keyParams.b.compareTo(r) > 0
                        && zero.compareTo(s) < 0 && keyParams.b.compareTo(s) > 0) {
                    // Fermat inverse of the message mod the prime q, using the exponent q - 2; for
                    // q = 11 and m = 3 this gives 3^9 mod 11 = 4, and 3*4 = 12 = 1 mod 11.
                    BigInteger v = message.modPow(keyParams.b.subtract(new BigInteger("2")), keyParams.b);
                    BigInteger z1 = s.multiply(v).mod(keyParams.b);
                    BigInteger z2 = keyParams.b.subtract(r).multiply(v).mod(keyParams.b);
                    valid = keyParams.c.modPow(z1, keyParams.a).multiply(((q0) this.primary).c.modPow(z2, keyParams.a)).mod(keyParams.a)
                            .mod(keyParams.b).equals(r);
                }
                return valid;
            }
        }
    }

    /**
     * Builds a 256-entry table of 128-bit field elements from a 16-byte key; rebuilding is skipped
     * when the key equals the stored one. Both arrays must hold at least 16 bytes.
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
                diff |= current[i] ^ hashKey[i];
            }
            // constant-time comparison: the table is kept when the key is unchanged
            if ((byte) ((diff >>> 1 | diff & 1) - 1 >> 31) != 0) {
                return;
            }
        }
        byte[] copy = new byte[16];
        this.primary = copy;
        for (int i = 0; i < 16; i++) {
            copy[i] = hashKey[i];
        }
        byte[] stored = (byte[]) this.primary;
        long[] first = ((long[][]) this.secondary)[1];
        int offset = 0;
        for (int i = 0; i < 2; i++) {
            int high = a4.a_2.B(offset, stored);
            // Entry 1 holds the key as two big-endian 64-bit words; entry 0 stays all zero.
            first[0 + i] = a4.a_2.B(offset + 4, stored) & 0xffffffffL | (high & 0xffffffffL) << 32;
            offset += 8;
        }
        long[] h = ((long[][]) this.secondary)[1];
        long x0 = h[0];
        long x1 = h[1];
        // Entry 1 is shifted right by 7 with the shifted-out bits folded back by the reduction
        // taps, which places the key in the bit order multiplyHash expects.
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
            long sign = y0 >> 63;
            long z0 = even[0] = (y0 ^ 0xe100000000000000L & sign) << 1 | y1 >>> 63;
            long z1 = even[1] = y1 << 1 | -sign;
            long[] base = entries[1];
            long[] odd = entries[index + 1];
            odd[0] = z0 ^ base[0];
            odd[1] = base[1] ^ z1;
        }
    }

    @Override // t7.i_2
    public final BigInteger getOrder() {
        switch (this.mode) {
            case 6:
                return ((h8.y_2) this.primary).b.q;
            default:
                return ((o0_2) ((k9.a_2) this.primary).b).b;
        }
    }

    @Override // t7.i_2
    public final void init(boolean forSigning, t7.g_2 param) {
        switch (this.mode) {
            case 6: {
                h8.y_2 key;
                if (forSigning) {
                    if (param instanceof a1_2) {
                        a1_2 withRandom = (a1_2) param;
                        this.secondary = withRandom.a;
                        this.primary = (h8.a0_2) withRandom.b;
                        return;
                    }
                    this.secondary = t7.h_2.a();
                    key = (h8.a0_2) param;
                } else {
                    key = (h8.b0_2) param;
                }
                this.primary = key;
                return;
            }
            default: {
                k9.a_2 key;
                if (forSigning) {
                    if (param instanceof a1_2) {
                        a1_2 withRandom = (a1_2) param;
                        this.secondary = withRandom.a;
                        this.primary = (p0_2) withRandom.b;
                        return;
                    }
                    this.secondary = t7.h_2.a();
                    key = (p0_2) param;
                } else {
                    key = (q0) param;
                }
                this.primary = key;
                return;
            }
        }
    }

    @Override // java.lang.Object
    public final String toString() {
        // Only mode 1 has a custom form, a JSON object with "from" and "to"; a failed put prints
        // the trace and still returns the partial object.
        switch (this.mode) {
            case 1:
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("from", ((r0_2) this.primary).a());
                    jsonObject.put("to", ((r0_2) this.secondary).a());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return jsonObject.toString();
            default:
                return super.toString();
        }
    }

    public DigitalSignerAdapter(Object primary, Object secondary, int salt) {
        this.mode = salt;
        this.primary = primary;
        this.secondary = secondary;
    }

    public DigitalSignerAdapter(JSONObject fcmPayload, Context context) {
        // Mode 3 is fixed here because getLaunchUrl casts primary to Context and secondary to
        // JSONObject.
        this.mode = 3;
        e3.h_2.f(context, "context");
        e3.h_2.f(fcmPayload, "fcmPayload");
        this.primary = context;
        this.secondary = fcmPayload;
    }

    public final void multiplyHash(byte[] block) {
        // Multiplies the block in place by the table key, one byte at a time from byte 15 down,
        // folding the 8 bits shifted out of each step back in before adding the next entry.
        long[] entry = ((long[][]) this.secondary)[block[15] & 0xff];
        long z0 = entry[0];
        long z1 = entry[1];
        for (int i = 14; i >= 0; i--) {
            long[] next = ((long[][]) this.secondary)[block[i] & 0xff];
            long carry = z1 << 56;
            z1 = (z1 >>> 8 | z0 << 56) ^ next[1];
            z0 = z0 >>> 8 ^ next[0] ^ carry ^ carry >>> 1 ^ carry >>> 2 ^ carry >>> 7;
        }
        a4.a_2.u1(0, z0, block);
        a4.a_2.u1(8, z1, block);
    }
}
