package app.billing2;

import com.google.gson.annotations.SerializedName;

import kotlin.jvm.internal.Intrinsics;

/**
 * Gson fills these fields by their JSON names. Any key missing from the JSON leaves its field
 * null.
 */
public final class User {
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
        // Each null field counts as 0, and the fields are combined in the same order equals
        // compares them.
        String str = this.accessToken;
        int result = str == null ? 0 : str.hashCode();
        int result2 = result * 31;
        String str2 = this.id;
        int result3 = result2 + (str2 == null ? 0 : str2.hashCode());
        int result4 = result3 * 31;
        String str3 = this.username;
        int result5 = result4 + (str3 == null ? 0 : str3.hashCode());
        int result6 = result5 * 31;
        String str4 = this.fullName;
        int result7 = result6 + (str4 == null ? 0 : str4.hashCode());
        int result8 = result7 * 31;
        String str5 = this.profilePicture;
        return result8 + (str5 != null ? str5.hashCode() : 0);
    }
}
