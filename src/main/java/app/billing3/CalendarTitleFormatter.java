/*
 * Keeps one untyped payload whose type is fixed by the constructor, and serves whichever role
 * matches it. A label array gives month titles, and a 256-entry long table is used for multiplying
 * 512-bit values held as eight longs. Domain parameters are used for reading an encoded point, and
 * a checked byte-array key is stored as given. Each method casts the payload to its own type, so
 * an instance supports only the role it was built for. The no-argument form leaves the payload
 * null for init to allocate, and multiply needs init to run first.
 */
package app.billing3;

import android.text.SpannableStringBuilder;

import arrays.LongArrays;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import crypto.Parameters;
import io.Streams;
import keys.KeyReader;
import multiplier.TableMultiplier;
import params.AsymmetricKey;
import params.DomainParameters;
import params.PublicKeyParameters;
import signature.ByteArrays;
import signature.SignatureParameters;
import titles.DayTitleFormatter;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.lang.reflect.Array;

/**
 * Shared holder class: month title formatter, public key reader, table multiplier
 * and public key array, depending on the constructor used.
 */
public final class CalendarTitleFormatter implements TableMultiplier, KeyReader, DayTitleFormatter {

  public Object payload;

  public CalendarTitleFormatter(CharSequence[] monthsOfYear) {
    if (monthsOfYear == null) {
      throw new IllegalArgumentException("Label array cannot be null");
    }
    // format reads index month minus 1, so month 12 needs index 11; longer arrays are accepted.
    if (monthsOfYear.length < 12) {
      throw new IllegalArgumentException("Label array is too short");
    }
    payload = monthsOfYear;
  }

  public CalendarTitleFormatter() {
  }

  public CalendarTitleFormatter(Parameters publicKey) {
    payload = publicKey;
  }

  /**
   * Builds the lookup table for the given value, unless it is unchanged.
   *
   * @param w in word.
   */
  @Override
  public void init(final long[] w) {
    // The OR of word-wise XORs is zero only when w equals entry 1, the value the table was last
    // built from, so an unchanged w skips the rebuild.
    if (payload == null
        || ((w[0] ^ ((long[][]) payload)[1][0]) | (w[1] ^ ((long[][]) payload)[1][1])
        | (w[2] ^ ((long[][]) payload)[1][2])
        | (w[3] ^ ((long[][]) payload)[1][3])
        | (w[4] ^ ((long[][]) payload)[1][4])
        | (w[5] ^ ((long[][]) payload)[1][5])
        | (w[6] ^ ((long[][]) payload)[1][6])
        | (w[7] ^ ((long[][]) payload)[1][7])) != 0L) {
      if (payload == null) {
        // A new array starts zeroed, and entry 0 is never written, so it stays all zero.
        payload = (long[][]) Array.newInstance(long.class, 256, 8);
      }
      LongArrays.copy(w, ((long[][]) payload)[1]);
      // Each even entry i is entry i/2 shifted left one bit, and entry i+1 is that result XORed
      // with entry 1. For example, entry 3 = entry 2 ^ entry 1.
      for (int i = 2; i < 256; i += 2) {
        final long[] a = ((long[][]) payload)[i >> 1];
        final long[] p = ((long[][]) payload)[i];

        final long x0 = a[0];
        final long x1 = a[1];
        final long x2 = a[2];
        final long x3 = a[3];
        final long x4 = a[4];
        final long x5 = a[5];
        final long x6 = a[6];
        final long x7 = a[7];

        // The arithmetic shift x7 >> 63 yields all ones only when the top bit of word 7 is set, so
        // 0x125 enters word 0 only when a bit leaves the top.
        p[0] = ((x0 << 1) ^ ((x7 >> 63) & 0x125L));
        p[1] = (x1 << 1) | (x0 >>> 63);
        p[2] = (x2 << 1) | (x1 >>> 63);
        p[3] = (x3 << 1) | (x2 >>> 63);
        p[4] = (x4 << 1) | (x3 >>> 63);
        p[5] = (x5 << 1) | (x4 >>> 63);
        p[6] = (x6 << 1) | (x5 >>> 63);
        p[7] = (x7 << 1) | (x6 >>> 63);

        LongArrays.xor(p, ((long[][]) payload)[1], ((long[][]) payload)[i + 1]);
      }
    }
  }

  /**
   * Multiplies the given value in place using the lookup table.
   *
   * @param w in word.
   */
  @Override
  public void multiply(long[] w) {
    final long[] t = new long[8];
    // Starting from the entry for byte 63 (the top byte of w[7]), each pass shifts t left 8 bits
    // and XORs in the entry for the next lower byte, down to byte 0.
    LongArrays.copy(((long[][]) payload)[(int) (w[7] >>> 56) & 255], t);
    for (int i = 62; i >= 0; i--) {
      final long w7 = t[7];
      final long h6 = w7 >>> 56;
      // h6 is the byte pushed out of word 7, and it is folded back into word 0. For example, h6 =
      // 1 gives h7 = 1 ^ 4 ^ 32 ^ 256 = 0x125.
      final long h7 = h6 ^ (h6 << 2) ^ (h6 << 5) ^ (h6 << 8);
      final long w6 = t[6];
      final long w5 = t[5];
      final long w4 = t[4];
      final long w3 = t[3];
      final long w2 = t[2];
      final long w1 = t[1];
      final long w0 = t[0];
      t[0] = (w0 << 8) ^ h7;
      t[1] = (w1 << 8) | (w0 >>> 56);
      t[2] = (w2 << 8) | (w1 >>> 56);
      t[3] = (w3 << 8) | (w2 >>> 56);
      t[4] = (w4 << 8) | (w3 >>> 56);
      t[5] = (w5 << 8) | (w4 >>> 56);
      t[6] = (w6 << 8) | (w5 >>> 56);
      t[7] = (w7 << 8) | (w6 >>> 56);
      // Byte i lies in word i >>> 3 at bit offset (i & 7) * 8, so i = 9 reads byte 1 of w[1].
      LongArrays.xor(((long[][]) payload)[(int) (w[i >>> 3] >>> ((i & 7) << 3)) & 255], t, t);
    }
    LongArrays.copy(t, w);
  }

  @Override
  public AsymmetricKey readKey(ByteArrayInputStream in) throws IOException {
    int marker = in.read();
    if (marker == 0) {
      throw new IOException("Sender's public key invalid.");
    }
    int len;
    if ((marker == 2) || (marker == 3)) {
      // Marker 2 or 3 is followed by ceil(fieldSize / 8) bytes, and 4, 6 or 7 by twice that. A
      // 256-bit field gives 32 or 64 bytes.
      len = (((DomainParameters) payload).curve.getFieldSize() + 7) / 8;
    } else if ((marker == 4) || (marker == 6) || (marker == 7)) {
      len = (((DomainParameters) payload).curve.getFieldSize() + 7) / 8 * 2;
    } else {
      throw new IOException(
          "Sender's public key has invalid point encoding 0x" + Integer.toString(marker, 16));
    }
    final byte[] encoded = new byte[len + 1];
    // The marker stays as byte 0, so decodePoint receives the whole encoding, 33 or 65 bytes for a
    // 256-bit field.
    encoded[0] = (byte) marker;
    Streams.readFully(in, encoded, 1, encoded.length - 1);
    return new PublicKeyParameters(((DomainParameters) payload).curve.decodePoint(encoded),
        (DomainParameters) payload);
  }

  public CalendarTitleFormatter(final SignatureParameters params, final byte[][] publicKey) {
    if (params == null) {
      throw new NullPointerException("params == null");
    }
    // Null rows are rejected before the count and per-row length checks, which need every row
    // present.
    boolean hasNull = false;
    for (int i = 0; i < publicKey.length; i++) {
      if (publicKey[i] == null) {
        hasNull = true;
        break;
      }
    }
    if (hasNull) {
      throw new NullPointerException("publicKey byte array == null");
    }
    if (publicKey.length != params.elementCount) {
      throw new IllegalArgumentException("wrong publicKey size");
    }
    for (int i = 0; i < publicKey.length; i++) {
      if (publicKey[i].length != params.elementSize) {
        throw new IllegalArgumentException("wrong publicKey format");
      }
    }
    payload = ByteArrays.cloneArray(publicKey);
  }

  @Override
  public CharSequence format(CalendarDay day) {
    // day.getMonth() is 1-based; the label is followed by a space and day.getYear().
    return new SpannableStringBuilder()
        .append(((CharSequence[]) payload)[day.getMonth() - 1])
        .append(" ")
        .append(String.valueOf(day.getYear()));
  }
}
