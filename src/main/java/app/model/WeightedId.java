/*
 * An id with optional alternate ids and a weight, read by Gson from "id", "alt" and "weight". The
 * constructor builds one with no alternates and weight 1. isHeavy is true for weights above 2, so
 * 3 and up.
 */
package app.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;
import kotlin.jvm.internal.Intrinsics;

public final class WeightedId {
    @SerializedName("alt")
    private final List<String> alternates;
    @SerializedName("id")
    private final String id;
    @SerializedName("weight")
    private int weight;

    public WeightedId(String id) {
        Intrinsics.checkNotNullParameter(id, "id");
        this.id = id;
        // There is no setter, so only deserialization can give a non-null alternates list.
        this.alternates = null;
        this.weight = 1;
    }

    public final List<String> getAlternates() {
        return this.alternates;
    }

    public final boolean isHeavy() {
        return this.weight > 2;
    }

    public final String getId() {
        return this.id;
    }

    public final int getWeight() {
        return this.weight;
    }

    public final void setWeight(int weight) {
        this.weight = weight;
    }
}
