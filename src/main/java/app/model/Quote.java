/*
 * Holds a price quote read from JSON: an id, a currency code, and nullable product and shipping
 * prices. No constructor sets the fields, so they stay null unless deserialization fills them, and
 * every getter can return null. getCurrencyCode passes the raw code through toUpperUs, and
 * getAmount returns the product price.
 */
package app.model;

import com.dorderio.core.util.HelpersKt;
import com.google.gson.annotations.SerializedName;

import kotlin.jvm.internal.Intrinsics;

public final class Quote {

    /**
     * Takes part in equals, hashCode and toString, but no getter exposes it.
     */
    @SerializedName("promise_uid")
    private final String uid = null;

    @SerializedName("currency")
    private final String currencyCodeRaw = null;

    @SerializedName("product_price")
    private final Double product = null;

    @SerializedName("shipping_price")
    private final Double shipping = null;

    /**
     * A null raw code is returned as null instead of being converted.
     */
    public final String getCurrencyCode() {
        String upperCase;
        String currencyCodeRaw = this.currencyCodeRaw;
        if (currencyCodeRaw != null) {
            upperCase = HelpersKt.toUpperUs(currencyCodeRaw);
        } else {
            upperCase = null;
        }
        return upperCase;
    }

    public final Double getProductPrice() {
        return this.product;
    }

    public final Double getShippingPrice() {
        return this.shipping;
    }

    /**
     * The quoted amount before shipping (the product price); a chosen shipping method's price is
     * added on top of it.
     */
    public final Double getAmount() {
        return getProductPrice();
    }

    /**
     * Combines all four fields with a multiplier of 31 and counts a null as 0. These are the same
     * fields equals compares, so equal quotes hash alike.
     */
    public final int hashCode() {
        int hashUpToUid = (this.uid == null ? 0 : this.uid.hashCode()) * 31;
        int hashUpToCurrency = (hashUpToUid + (this.currencyCodeRaw == null ? 0 : this.currencyCodeRaw.hashCode())) * 31;
        int hashUpToProduct = (hashUpToCurrency + (this.product == null ? 0 : this.product.hashCode())) * 31;
        return hashUpToProduct + (this.shipping != null ? this.shipping.hashCode() : 0);
    }

    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof Quote)) {
            return false;
        }
        Quote quote = (Quote) other;
        return Intrinsics.areEqual(this.uid, quote.uid) && Intrinsics.areEqual(this.currencyCodeRaw, quote.currencyCodeRaw) && Intrinsics.areEqual(this.product, quote.product) && Intrinsics.areEqual(this.shipping, quote.shipping);
    }

    /**
     * Prints the raw currency value, not the converted code that getCurrencyCode returns.
     */
    public final String toString() {
        StringBuilder builder = new StringBuilder("Quote(uid=");
        builder.append(this.uid);
        builder.append(", currencyCodeRaw=");
        builder.append(this.currencyCodeRaw);
        builder.append(", product=");
        builder.append(this.product);
        builder.append(", shipping=");
        builder.append(this.shipping);
        builder.append(')');
        return builder.toString();
    }
}
