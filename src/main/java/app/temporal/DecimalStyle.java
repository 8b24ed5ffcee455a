/*
 * Holds the four characters used when printing numbers in dates, which the only constructor fixes
 * to ASCII zero, plus, minus and dot. STANDARD is the shared instance. localize, equals, hashCode
 * and toString all work from these four characters.
 */
package app.temporal;

import java.util.concurrent.ConcurrentHashMap;

/** Decimal style used in the formatting of date and time. */
public final class DecimalStyle {

    public static final DecimalStyle STANDARD = new DecimalStyle();

    static {
        new ConcurrentHashMap<>(16, 0.75f, 2);
    }

    public final char zeroDigit;
    public final char positiveSign;
    public final char negativeSign;
    public final char decimalSeparator;

    public DecimalStyle() {
        zeroDigit = '0';
        positiveSign = '+';
        negativeSign = '-';
        decimalSeparator = '.';
    }

    public final String localize(String str) {
        // With the zero digit at '0', which the only constructor sets, the input is returned as
        // is. Otherwise every char is shifted by the zero digit's distance from '0'.
        if (zeroDigit == '0') return str;

        int localizedDigit = zeroDigit - '0';  // offset of the zero digit from ASCII '0'
        char[] chars = str.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            chars[i] += localizedDigit;
        }

        return new String(chars);
    }

    @Override public final boolean equals(Object obj) {
        if (this == obj) return true;

        if (obj instanceof DecimalStyle) {
            DecimalStyle other = (DecimalStyle) obj;
            return zeroDigit == other.zeroDigit && positiveSign == other.positiveSign &&
                    negativeSign == other.negativeSign && decimalSeparator == other.decimalSeparator;
        }

        return false;
    }

    @Override public final String toString() {
        // STANDARD prints as DecimalStyle[0+-.].
        return "DecimalStyle[" + zeroDigit + positiveSign + negativeSign + decimalSeparator + "]";
    }

    @Override public final int hashCode() {
        // Sums the char codes, so the standard values give 48+43+45+46 = 182.
        return zeroDigit + positiveSign + negativeSign + decimalSeparator;
    }
}
