/*
 * Models a workspace member read by Gson, identified by member id, workspace id and an optional
 * company user id; equals and hashCode use only those three. The company user id also links the
 * member to a project's permissions: findPermission finds the matching entry, and setShared adds
 * or removes one and then hands the list back to the project.
 */
package app.model;

import com.dorderio.app.model.Project;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public final class User {
    @SerializedName("id")
    private final long memberId;
    @SerializedName("workspace_id")
    private final long sharedWorkspaceId;
    @SerializedName("user_id")
    private final Long userIdInCompany;
    @SerializedName("email")
    private final String email;
    @SerializedName("nickname")
    private final String nickname;
    @SerializedName("profile_picture")
    private final String profilePicture;
    @SerializedName("status")
    private final Integer status;
    @SerializedName("invite_link")
    private final String invitationLink;

    public User(long memberId, long sharedWorkspaceId, Long userIdInCompany, String email, String nickname,
                String profilePicture, Integer status, String invitationLink) {
        this.memberId = memberId;
        this.sharedWorkspaceId = sharedWorkspaceId;
        this.userIdInCompany = userIdInCompany;
        this.email = email;
        this.nickname = nickname;
        this.profilePicture = profilePicture;
        this.status = status;
        this.invitationLink = invitationLink;
    }

    @Override
    public final boolean equals(Object o) {
        if (!(o instanceof User)) {
            return false;
        }
        User other = (User) o;
        // Email, nickname, picture, status and link are ignored, so two records of one member with
        // different details compare equal.
        return memberId == other.memberId && sharedWorkspaceId == other.sharedWorkspaceId
                && Objects.equals(userIdInCompany, other.userIdInCompany);
    }

    @Override
    public final String toString() {
        return "User(memberId=" + memberId + ", sharedWorkspaceId=" + sharedWorkspaceId + ", userIdInCompany="
                + userIdInCompany + ", email=" + email + ", name=" + nickname + ", avatarUrl=" + profilePicture
                + ", status=" + status + ", invitationLink=" + invitationLink + ')';
    }

    public final boolean isAdmin() {
        // Needs a company user id and a status above 1: status 2 gives true, while status 1 or
        // null gives false.
        return userIdInCompany != null && status != null && status.intValue() > 1;
    }

    public final String getProfilePicture() {
        return profilePicture;
    }

    public final String getEmail() {
        return email;
    }

    public final String getInvitationLink() {
        return invitationLink;
    }

    public final long getMemberId() {
        return memberId;
    }

    public final String getNickname() {
        return nickname;
    }

    public final ProjectPermission findPermission(Project project) {
        if (project != null) {
            Iterable permissions = project.getPermissions();
            if (permissions != null) {
                for (Object item : permissions) {
                    // Objects.equals lets a member without a company user id match a permission
                    // whose userId is null, and the first match wins.
                    if (Objects.equals(((ProjectPermission) item).getUserId(), userIdInCompany)) {
                        return (ProjectPermission) item;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Shares the project with this member by adding a "shared" permission for them, or stops
     * sharing it by removing theirs. The caller saves the project.
     */
    public final void setShared(Project project, boolean shared) {
        // Works on a copy of the permissions. project must not be null here because, unlike
        // findPermission, this method reads its permissions directly.
        List<ProjectPermission> permissions = new ArrayList<>();
        if (project.getPermissions() != null)
            permissions.addAll(project.getPermissions());
        ProjectPermission existing = findPermission(project);
        // Checking for an existing entry first makes repeated calls harmless: sharing twice adds
        // one entry, and unsharing a member who is not shared changes nothing. Mask 1 keeps both
        // userId and type.
        if (shared && existing == null)
            permissions.add(new ProjectPermission(userIdInCompany, "shared", 1));
        else if (!shared && existing != null)
            permissions.remove(existing);
        project.setPermissions(permissions);
    }

    public final long getSharedWorkspaceId() {
        return sharedWorkspaceId;
    }

    @Override
    public final int hashCode() {
        // Joins the three ids into text, such as "3-7-null" for a null company id, so equal users
        // hash alike.
        return (memberId + "-" + sharedWorkspaceId + "-" + userIdInCompany).hashCode();
    }

    public final Long getUserIdInCompany() {
        return userIdInCompany;
    }
}
