/*
 * Holds a postal address and works out, at construction, the part of the street text that contains
 * a search query. The constructor uses the localized enumeration separator to cut out that part.
 * equals and hashCode cover all ten fields, including the derived one. toString joins the matched
 * part with country, region and postal code into one display line. The name, street2 and full
 * street never appear in toString.
 */
package app.model;

import app.util.ThemeUtils;
import com.dorderio.certificates.R;
import kotlin.jvm.internal.Intrinsics;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import kotlin.text.StringsKt;

public final class PostalAddress {
    @Nullable public final String name;
    @NotNull public final String street;
    @Nullable public final String street2;
    @Nullable public final String city;
    @Nullable public final String state;
    @Nullable public final String postalCode;
    @Nullable public final String countryName;
    @Nullable public final String countryCode;
    @Nullable public final String query;
    @Nullable public final String matchedQuery;

    public PostalAddress(@Nullable String name, @NotNull String street, @Nullable String street2, @Nullable String city,
                         @Nullable String state, @Nullable String postalCode, @Nullable String countryName,
                         @Nullable String countryCode, @Nullable String query) {
        String matchedQuery;
        String addressSeparator;
        char addressChar;
        // Without a query there is nothing to match, so matchedQuery stays null.
        if (query != null) {
            // Formatting the enumeration resource with an empty argument leaves just its separator
            // text.
            addressSeparator = ThemeUtils.formatString(R.string.syntax_enumeration, "");
            // When the separator is blank, its first character splits the street, or ',' if the
            // separator is empty; otherwise its first non-space character does.
            if (StringsKt.trim((CharSequence) addressSeparator).toString().length() <= 0) {
                Character ch = StringsKt.firstOrNull(addressSeparator);
                addressChar = ch != null ? (char) ch : ',';
            } else {
                addressChar = StringsKt.trim((CharSequence) addressSeparator).toString().charAt(0);
            }

            // Group 2 is the longest run without the split character that contains the quoted
            // query, with an optional separator on either side. Example: with split character ',',
            // street "12 Main Street, Springfield" and query "Main" give "12 Main Street".
            Matcher matcher = Pattern.compile("(" + addressSeparator + ")?([^" + addressChar + "]*" + Pattern.quote(query) + "[^" + addressChar + "]*)(" + addressSeparator + ")?").matcher(street);
            // Only the first match in the street is used; with no match, matchedQuery is null.
            if (matcher.find()) {
                matchedQuery = matcher.group(2);
                Intrinsics.checkNotNull(matchedQuery);
            } else matchedQuery = null;
        } else matchedQuery = null;

        this.name = name;
        this.street = street;
        this.street2 = street2;
        this.city = city;
        this.state = state;
        this.postalCode = postalCode;
        this.countryName = countryName;
        this.countryCode = countryCode;
        this.query = query;
        this.matchedQuery = matchedQuery;
    }

    @Override
    public int hashCode() {
        // name is nullable, so a null name hashes to zero.
        int result = this.name != null ? this.name.hashCode() : 0;
        result = 31 * result + this.street.hashCode();
        result = 31 * result + (this.street2 != null ? this.street2.hashCode() : 0);
        result = 31 * result + (this.city != null ? this.city.hashCode() : 0);
        result = 31 * result + (this.state != null ? this.state.hashCode() : 0);
        result = 31 * result + (this.postalCode != null ? this.postalCode.hashCode() : 0);
        result = 31 * result + (this.countryName != null ? this.countryName.hashCode() : 0);
        result = 31 * result + (this.countryCode != null ? this.countryCode.hashCode() : 0);
        result = 31 * result + (this.query != null ? this.query.hashCode() : 0);
        result = 31 * result + (this.matchedQuery != null ? this.matchedQuery.hashCode() : 0);
        return result;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        if (this == other) return true;
        if (!(other instanceof PostalAddress)) return false;

        PostalAddress postalAddress = (PostalAddress) other;

        if (!Intrinsics.areEqual(this.name, postalAddress.name)) return false;
        if (!Intrinsics.areEqual(this.street, postalAddress.street)) return false;
        if (!Intrinsics.areEqual(this.street2, postalAddress.street2)) return false;
        if (!Intrinsics.areEqual(this.city, postalAddress.city)) return false;
        if (!Intrinsics.areEqual(this.state, postalAddress.state)) return false;
        if (!Intrinsics.areEqual(this.postalCode, postalAddress.postalCode)) return false;
        if (!Intrinsics.areEqual(this.countryName, postalAddress.countryName)) return false;
        if (!Intrinsics.areEqual(this.countryCode, postalAddress.countryCode)) return false;
        if (!Intrinsics.areEqual(this.query, postalAddress.query)) return false;
        if (!Intrinsics.areEqual(this.matchedQuery, postalAddress.matchedQuery)) return false;

        return true;
    }

    @NotNull
    @Override
    public String toString() {
        // Parts are added in a fixed order: matched street part, country, region, postal code.
        // Each part after the first goes through the enumeration format so that it joins the text
        // before it.
        StringBuilder addressString = new StringBuilder();
        if (this.matchedQuery != null) addressString.append(this.matchedQuery);
        // The country code is chosen only when the street already contains it, case-sensitively;
        // otherwise the country name is used if it is known.
        if (this.countryCode != null && StringsKt.contains(this.street, this.countryCode, false)) {
            addressString.append((addressString.length() > 0) ? ThemeUtils.formatString(R.string.syntax_enumeration, this.countryCode) : this.countryCode);
        } else if (this.countryName != null) {
            addressString.append((addressString.length() > 0) ? ThemeUtils.formatString(R.string.syntax_enumeration, this.countryName) : this.countryName);
        }
        // State wins over city, so at most one of them appears.
        if (this.state != null) {
            addressString.append((addressString.length() > 0) ? ThemeUtils.formatString(R.string.syntax_enumeration, this.state) : this.state);
        } else if (this.city != null) {
            addressString.append((addressString.length() > 0) ? ThemeUtils.formatString(R.string.syntax_enumeration, this.city) : this.city);
        }
        // The postal code follows after a plain space instead of the separator. Example: no
        // matched part, countryName "France", no state, city "Paris" and code "75001" give
        // "France", then the formatted "Paris", then " 75001".
        if (this.postalCode != null) {
            if (addressString.length() > 0) addressString.append(' ');
            addressString.append(this.postalCode);
        }

        String address = addressString.toString();
        Intrinsics.checkNotNullExpressionValue(address, "addressString.toString()");
        return address;
    }
}
