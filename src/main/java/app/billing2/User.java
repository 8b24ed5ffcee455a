/*
 * Gson-mapped account record with five string fields filled from JSON keys, each null until set.
 * Equality and the hash cover all five fields with null-safe comparisons.
 */
package app.billing2;

import com.google.gson.annotations.SerializedName;

import kotlin.jvm.internal.Intrinsics;

public final class User {
    /**
     * The annotation, not the Java field name, decides which JSON key Gson reads, so renaming a
     * field keeps the mapping while editing the annotation changes it.
     */
    @SerializedName("access_token")
    private String accessToken = null;

    @SerializedName("id")
    private String id = null;

    @SerializedName("username")
    private String username = null;

    @SerializedName("full_name")
    private String fullName = null;

    @SerializedName("profile_picture")
    private String profilePicture = null;

    @Override
    public String toString() {
        // The labels differ from the field names: token stands for accessToken and imageUrl for
        // profilePicture.
        return "User(token=" + accessToken + ", id=" + id + ", username=" + username + ", " +
                "fullName=" + fullName + ", imageUrl=" + profilePicture + ')';
    }

    public String getFullName() {
        return fullName;
    }

    public String getId() {
        return id;
    }

    public String getProfilePicture() {
        return profilePicture;
    }

    public String getAccessToken() {
        return this.accessToken;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof User)) return false;
        User user = (User) other;
        if (!Intrinsics.areEqual(this.accessToken, user.accessToken)) return false;
        if (!Intrinsics.areEqual(this.id, user.id)) return false;
        if (!Intrinsics.areEqual(this.username, user.username)) return false;
        if (!Intrinsics.areEqual(this.fullName, user.fullName)) return false;
        if (!Intrinsics.areEqual(this.profilePicture, user.profilePicture)) return false;
        return true;
    }

    @Override
    public int hashCode() {
        // Standard fold with a multiplier of 31, in field order. A null field adds 0, so a User
        // with every field null hashes to 0.
        int result = this.accessToken == null ? 0 : this.accessToken.hashCode();
        int shiftedForId = result * 31;
        int withId = shiftedForId + (this.id == null ? 0 : this.id.hashCode());
        int shiftedForUsername = withId * 31;
        int withUsername = shiftedForUsername + (this.username == null ? 0 : this.username.hashCode());
        int shiftedForFullName = withUsername * 31;
        int withFullName = shiftedForFullName + (this.fullName == null ? 0 : this.fullName.hashCode());
        int shiftedForPicture = withFullName * 31;
        return shiftedForPicture + (this.profilePicture != null ? this.profilePicture.hashCode() : 0);
    }
}
