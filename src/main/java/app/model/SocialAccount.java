/*
 * Describes a connected account on a social network along with its credentials, and publishes
 * per-network text limits. Two accounts are the same when their network and account id match:
 * equals and hashCode both work from toString, so names, tokens and expiry play no part. The
 * static block fills characterLimits once, when the class loads.
 */
package app.model;

import kotlin.comparisons.ComparisonsKt;
import com.dorderio.app.utilities.App;
import com.google.gson.annotations.SerializedName;
import kotlin.jvm.internal.Intrinsics;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;

public final class SocialAccount {


    @SerializedName("network") @NotNull private final App network;
    @SerializedName("id") @NotNull private final String accountId;
    @SerializedName("name") @NotNull private final String name;
    @SerializedName("image_url") @Nullable private final String imageUrl;
    @SerializedName("token") @NotNull private final String token;
    @SerializedName("secret") @Nullable private final String secret;
    @SerializedName("session_id") @Nullable private final Long sessionId;
    @SerializedName("expires") private final long expiresAt;
    @SerializedName("is_page") private final boolean isPage;

    /**
     * sessionId is always null when an account is built here; only Gson deserialization can fill
     * it. Of the arguments, only network is checked for null.
     */
    private SocialAccount(@NotNull App network, @NotNull String accountId, @NotNull String name,
                          @Nullable String imageUrl, @NotNull String token, @Nullable String secret,
                          long expiresAt, boolean isPage) {
        Intrinsics.checkNotNullParameter(network, "network");
        this.network = network;
        this.accountId = accountId;
        this.name = name;
        this.imageUrl = imageUrl;
        this.token = token;
        this.secret = secret;
        this.sessionId = null;
        this.expiresAt = expiresAt;
        this.isPage = isPage;
    }

    // bits of the mask mark arguments that fall back to their defaults
    public SocialAccount(App network, String accountId, String name, String imageUrl, String token, String secret, long expiresAt, boolean isPage, int mask) {
        // Bit 8 clears imageUrl, 32 clears secret, 128 sets expiresAt to Long.MAX_VALUE and 256
        // sets isPage to false; other bits are ignored. Example: mask 136 (8 + 128) gives no image
        // and an expiry of Long.MAX_VALUE.
        this(network, accountId, name, (mask & 8) != 0 ? null : imageUrl, token, (mask & 32) != 0 ? null : secret, (mask & 128) != 0 ? Long.MAX_VALUE : expiresAt, (mask & 256) != 0 ? false : isPage);
    }

    @NotNull
    public final String getNetworkName() {
        return this.network.getLabel();
    }

    public final long getExpiresAt() {
        return this.expiresAt;
    }

    @NotNull
    public final String getAccountId() {
        return this.accountId;
    }

    @Nullable
    public final String getImageUrl() {
        return this.imageUrl;
    }

    @NotNull
    public final String getName() {
        return this.name;
    }

    @NotNull
    public final App getNetwork() {
        return this.network;
    }

    @Nullable
    public final String getSecret() {
        return this.secret;
    }

    @Nullable
    public final Long getSessionId() {
        return this.sessionId;
    }

    @NotNull
    public final String getToken() {
        return this.token;
    }

    public final boolean isPage() {
        return this.isPage;
    }

    @Override
    public int hashCode() {
        return toString().hashCode();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof SocialAccount && Intrinsics.areEqual(toString(), o.toString());
    }

    @NotNull
    @Override
    public String toString() {
        // An empty account id leaves just the network, so all such accounts on one network are
        // equal to each other; otherwise the network and id are joined by a space.
        return this.accountId.length() > 0 ? this.network + " " + this.accountId : this.network.toString();
    }

    public static final class Marker {
    }

    static {
        new Marker();
        List limits = new ArrayList();
        // Only networks with a case below get an entry; the others get null and are skipped.
        for (App network : App.values()) {
            Integer networkLimit;
            switch (network) {
                case INSTAGRAM:
                    networkLimit = 2200;
                    break;
                case FACEBOOK:
                    networkLimit = 63206;
                    break;
                case TWITTER:
                    networkLimit = 280;
                    break;
                case LINKEDIN:
                    networkLimit = 700;
                    break;
                default:
                    networkLimit = null;
                    break;
            }
            Integer limit = networkLimit;
            if (limit != null) {
                limits.add(new Pair<>(network, limit));
            }
        }
        // Sorts in ascending order of limit, giving TWITTER 280, LINKEDIN 700, INSTAGRAM 2200,
        // FACEBOOK 63206; the size check skips sorting a list of one entry or none.
        if (limits.size() > 1) {
            CollectionsKt.sortWith(limits, new Comparator() {
                @Override
                public final int compare(Object first, Object second) {
                    return ComparisonsKt.compareValues((Integer) ((Pair) first).getSecond(), (Integer) ((Pair) second).getSecond());
                }
            });
        }
        // toList copies the sorted pairs, so the working list is not the one exposed.
        characterLimits = CollectionsKt.toList(limits);
    }

    /**
     * Built by the static block above; assigning it before this declaration is allowed because the
     * block only writes the field.
     */
    @NotNull
    public static final List<Pair<App, Integer>> characterLimits;
}
