/*
 * A saved payment card as read by Gson: brand, expiry month and year, id, and last four digits,
 * exposed read-only.
 */
package app.model;

import com.google.gson.annotations.SerializedName;

public final class PaymentCard {
    @SerializedName("brand")
    private String brand;
    @SerializedName("exp_month")
    private int expMonth;
    @SerializedName("exp_year")
    private int expYear;
    @SerializedName("id")
    private String id = "";
    @SerializedName("last4")
    private String last4;

    public final String getBrand() {
        return this.brand;
    }

    public final int getExpMonth() {
        return this.expMonth;
    }

    public final int getExpYear() {
        return this.expYear;
    }

    public final String getId() {
        return this.id;
    }

    public final String getLast4() {
        return this.last4;
    }
}
