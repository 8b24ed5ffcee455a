/*
 * Holds a value-style display configuration for a format: an icon resource, a title, a full name
 * and an optional short name. Equality, hashing and text output all cover the same four fields, so
 * instances can serve as map keys or set members. Alongside the instance data sit shared static
 * patterns for size strings, parentheses, a fixed list of country alternatives and format-name
 * suffixes, plus a small set of codes. These static members need no instance.
 */
package app.billing2;

import androidx.annotation.DrawableRes;

import java.util.Set;
import java.util.regex.Pattern;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Regex;
import kotlin.collections.SetsKt;

public final class FormatStyle {

    /**
     * Marked as a drawable resource id in the constructor, so Android lint checks callers pass
     * one.
     */
    public final int iconId;

    public final String title;

    public final String fullName;

    /**
     * The only nullable field; the constructor accepts null here and equals and hashCode handle
     * it.
     */
    public final String shortName;

    @Override
    public int hashCode() {
        // Uses the usual 31 multiplier over iconId, title, fullName and shortName in that order,
        // with a null shortName adding 0, which keeps it consistent with equals.
        int result = iconId;
        result = result * 31 + title.hashCode();
        result = result * 31 + fullName.hashCode();
        String shortName = this.shortName;
        result = result * 31 + (shortName == null ? 0 : shortName.hashCode());
        return result;
    }

    @Override
    public String toString() { return "FormatDisplayConfig(iconId=" + iconId + ", title=" + title + ", fullName=" + fullName + ", shortName=" + shortName + ')'; }

    public FormatStyle(@DrawableRes int iconId, String title, String fullName, String shortName) {
        // Null title or fullName throws immediately, so hashCode can call hashCode on both without
        // a null check.
        Intrinsics.checkNotNullParameter(title, "title");
        Intrinsics.checkNotNullParameter(fullName, "fullName");
        this.iconId = iconId;
        this.title = title;
        this.fullName = fullName;
        this.shortName = shortName;
    }

    /**
     * Unanchored, so a find locates digits, an x, then digits anywhere in a string, e.g.
     * "1080x1920".
     */
    public static final Pattern sizePattern = Pattern.compile("\\d+x\\d+");

    /**
     * Matches a single character: an ASCII round bracket or one of the two escaped characters.
     */
    public static final Regex parenthesesPattern = new Regex("[()\uff08\uff09]");

    public static final Regex countryPattern = new Regex("(USA|EUA|VS|AS|\u0397\u03a0\u0391|\u0421\u0428\u0410|ABD|\u7c73\u56fd|\u7f8e\u570b|\ubbf8\uad6d|Hoa K\u1ef3|\u0e02\u0e2d\u0e07\u0e2a\u0e2b\u0e23\u0e31\u0e10\u0e2f)");

    /**
     * Fixed, read-only set of four two-letter codes.
     */
    public static final Set<String> skipCodes = SetsKt.setOf(new String[]{"ID", "CD", "CV", "FB"});



    /**
     * Optional leading space, a word boundary, an optional prefix word from the list, then group 1
     * captures an uppercase letter followed by one or two uppercase letters or digits, an optional
     * suffix word, an optional comma and the end of input. For example "Format B5" matches with
     * prefix "Format" and group "B5", and "A4 Letter" gives group "A4"; a lone "C" fails because
     * the code needs two or three characters.
     */
    public static final Pattern formatSuffixPattern =
            Pattern.compile(
                    " ?\\b" +
                            "(?:" +
                            "Lettre" +
                            "|lettre" +
                            "|Huruf" +
                            "|huruf" +
                            "|Format" +
                            "|format" +
                            "|Formato" +
                            "|formato" +
                            "|Tamanho" +
                            "|tamanho" +
                            "|Tama\u00f1o" +
                            "|tama\u00f1o" +
                            "|\u0420\u0430\u0437\u043c\u0435\u0440\u0430?" +
                            "|\u0440\u0430\u0437\u043c\u0435\u0440\u0430?" +
                            "|Standard?i?" +
                            "|standard?i?" +
                            "|Est\u00e1ndar" +
                            "|est\u00e1ndar" +
                            "|Norme" +
                            "|norme" +
                            "|\u0441\u0442\u0430\u043d\u0434\u0430\u0440\u0442" +
                            "|Taille" +
                            "|taille" +
                            "|Ukuran" +
                            "|\u0395\u03c0\u03b9\u03c3\u03c4\u03bf\u03bb\u03ae" +
                            "|\u03bc\u03ad\u03b3\u03b5\u03b8\u03bf\u03c2" +
                            "|\u039c\u03ad\u03b3\u03b5\u03b8\u03bf\u03c2" +
                            "|padr\u00e3o dos" +
                            "|dos" +
                            "|Carta dels" +
                            "|dels" +
                            "|Dopis" +
                            "|dopis" +
                            "|Surat" +
                            "|List do" +
                            "|list do" +
                            "|Th\u01b0" +
                            "|th\u01b0" +
                            "|th\u01b0\u1edbc" +
                            "|\u0e08\u0e14\u0e2b\u0e21\u0e32\u0e22" +
                            "|\u0e02\u0e19\u0e32\u0e14" +
                            "|ng" +
                            "|Velikost" +
                            "|velikost" +
                            "|Saiz" +
                            "|Rozmiar" +
                            ")?" +
                            " ?(" +
                            "[A-Z\\p{Lu}][A-Z0-9\\p{Lu}\\p{Digit}]{1,2})" +
                            " ?" +
                            "(?:" +
                            "Letter" +
                            "|Size" +
                            "|brief" +
                            "|-?Brief" +
                            "|-?Gr\u00f6\u00dfe" +
                            "|-?Standard" +
                            "|-?standard?i?" +
                            "|Standard\u0131" +
                            "|standard\u0131" +
                            "|\u306e\u30ec\u30bf\u30fc" +
                            "|\u30b5\u30a4\u30ba" +
                            "|\ud3b8\uc9c0" +
                            "|\u5c3a\u5bf8" +
                            "|brev" +
                            "|Mektubu" +
                            "|maat" +
                            "|storlek" +
                            "|boyutu" +
                            ")?" +
                            ",?$" +
                            " ?"
            );

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (!(o instanceof FormatStyle)) {
            return false;
        } else {
            FormatStyle other = (FormatStyle) o;
            // Compares the same fields as hashCode; areEqual treats two null short names as equal.
            if (iconId != other.iconId) {
                return false;
            } else if (!Intrinsics.areEqual(title, other.title)) {
                return false;
            } else if (!Intrinsics.areEqual(fullName, other.fullName)) {
                return false;
            } else {
                return Intrinsics.areEqual(shortName, other.shortName);
            }
        }
    }
}
