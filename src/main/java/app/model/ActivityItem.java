/*
 * Gson model of one activity-feed entry, where follow and approval events arrive as flat JSON
 * fields. The accessors expose the raw strings, and the three name getters never return null. The
 * is* checks classify the entry: isUserItem builds on isAuthRequest, and isFollowingCurrentUser
 * compares against the signed-in user id from UsageKt.
 */
package app.model;

import com.dorderio.app.utilities.UsageKt;
import com.google.gson.annotations.SerializedName;
import kotlin.jvm.internal.Intrinsics;

public final class ActivityItem {

    /**
     * The alternate name lets either "subject" or "follower_id" fill this field, so the same class
     * reads two JSON shapes; profilePicture and username are mapped the same way.
     */
    @SerializedName(alternate = {"follower_id"}, value = "subject")
    private String followerId;
    @SerializedName(alternate = {"master_profile"}, value = "profile_picture")
    private String profilePicture;
    @SerializedName("following_id")
    private String followingId;
    @SerializedName("action")
    private String action;
    @SerializedName("action_performed")
    private String actionPerformed;
    @SerializedName("object_type")
    private String objectType;
    @SerializedName("master_id")
    private String masterId;
    @SerializedName("inkive_id")
    private String inkiveId;
    @SerializedName("payload")
    private String payload;
    @SerializedName("viewed_by_user")
    private boolean viewedByUser;
    @SerializedName("id")
    private String id;
    @SerializedName("key")
    private String key;
    @SerializedName("scrapbook_name")
    private String scrapbookName = "";
    @SerializedName("master_name")
    private String masterName = "";
    @SerializedName(alternate = {"now_following_name"}, value = "username")
    private String username = "";

    public final String getMasterName() {
        // Replaces a null from the JSON with "" and stores it, so later calls skip the check;
        // getScrapbookName and getUsername do the same.
        if (masterName == null) {
            masterName = "";
        }

        return masterName;
    }

    public final String getScrapbookName() {
        if (scrapbookName == null) {
            scrapbookName = "";
        }

        return scrapbookName;
    }

    public final String getUsername() {
        if (username == null) {
            username = "";
        }

        return username;
    }

    public final String getActionPerformed() {
        return actionPerformed;
    }

    public final String getKey() {
        return key;
    }

    public final String getMasterId() {
        return masterId;
    }

    public final String getFollowerId() {
        return followerId;
    }

    public final String getObjectType() {
        return objectType;
    }

    public final String getPayload() {
        return payload;
    }

    public final String getProfilePicture() {
        return profilePicture;
    }

    public final String getInkiveId() {
        return inkiveId;
    }

    public final String getId() {
        return id;
    }

    public final boolean isViewedByUser() {
        return this.viewedByUser;
    }

    public final boolean isAuthRequest() {
        // Either marker makes this an auth request; areEqual is null-safe, so an absent field just
        // counts as no match.
        return
                Intrinsics.areEqual(action, "FOLLOW-AUTH") ||
                Intrinsics.areEqual(actionPerformed, "approval-admins");
    }

    public final boolean isFollowingCurrentUser() {
        // If both the field and the current user id are null, areEqual returns true.
        return Intrinsics.areEqual(followingId, UsageKt.getUserId());
    }

    public final boolean isUserItem() {
        // Only the exact spellings "user" and "USER" pass, so "User" does not, and id and key must
        // both be present.
        return isAuthRequest() && id != null && key != null && (Intrinsics.areEqual(objectType, "user") || Intrinsics.areEqual(objectType, "USER"));
    }
}
