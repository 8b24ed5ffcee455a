/*
 * Models one user's permission on a project, read by Gson from the id, user and type keys. Neither
 * constructor sets id, so it comes only from JSON. Mask bits drop constructor arguments to null,
 * and equals and hashCode agree on all three fields.
 */
package app.model;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

public final class ProjectPermission {
    @SerializedName("id")
    private Long id;
    @SerializedName("user")
    private Long userId;
    @SerializedName("type")
    private String type;

    public ProjectPermission(Long userId, String type, int mask) {
        // Bit 2 drops userId and bit 4 drops type, while bit 1 changes nothing. So mask 1 keeps
        // both, and mask 4 with userId 5 gives userId 5 with a null type.
        Long userIdValue = (mask & 2) != 0 ? null : userId;
        String typeValue = (mask & 4) != 0 ? null : type;
        id = null;
        this.userId = userIdValue;
        this.type = typeValue;
    }

    public ProjectPermission() {
        // Mask 7 sets bits 2 and 4, so all three fields stay null.
        this(null, null, 7);
    }

    @Override
    public final String toString() {
        return "ProjectPermission(id=" + id + ", userId=" + userId + ", type=" + type + ')';
    }

    public final Long getId() {
        return id;
    }

    public final Long getUserId() {
        return userId;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ProjectPermission)) {
            return false;
        }
        ProjectPermission other = (ProjectPermission) o;
        if (!Objects.equals(id, other.id)) {
            return false;
        }
        if (!Objects.equals(userId, other.userId)) {
            return false;
        }
        return Objects.equals(type, other.type);
    }

    @Override
    public final int hashCode() {
        Long id = this.id;
        int result = (id == null ? 0 : id.hashCode()) * 31;
        Long userId = this.userId;
        result = (result + (userId == null ? 0 : userId.hashCode())) * 31;
        String type = this.type;
        return result + (type != null ? type.hashCode() : 0);
    }
}
