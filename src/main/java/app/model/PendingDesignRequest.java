package app.model;

import java.util.Objects;

/**
 * A pending design creation request for the content automation flow.
 */
public final class PendingDesignRequest {
    /**
     * Together with isFolder, encodedDesignId and folderId this forms identity; creationTs is
     * excluded from equals and hashCode.
     */
    public final String requestId;
    /** Whether this request is for a folder */
    public final boolean isFolder;
    /** Timestamp when the request was created */
    public final long creationTs;
    /** The encoded ID of the created design, null if not yet created */
    public String encodedDesignId;
    public String folderId;

    public PendingDesignRequest(String requestId, boolean isFolder) {
        long currentTimeMillis = System.currentTimeMillis();
        this.requestId = requestId;
        this.isFolder = isFolder;
        creationTs = currentTimeMillis;
        encodedDesignId = null;
        folderId = null;
    }

    @Override
    public final boolean equals(Object o) {
        if (o instanceof PendingDesignRequest) {
            PendingDesignRequest other = (PendingDesignRequest) o;
            if (Objects.equals(requestId, other.requestId) && isFolder == other.isFolder
                    && Objects.equals(encodedDesignId, other.encodedDesignId)
                    && Objects.equals(folderId, other.folderId)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Concatenation turns nulls into "null", so the hash stays consistent with equals on
        // nullable fields.
        return ("content_automation_" + requestId + isFolder + encodedDesignId + folderId).hashCode();
    }

    @Override
    public final String toString() {
        return "PendingDesignRequest(id=" + requestId + ", isFolder=" + isFolder + ", creationTs=" + creationTs
                + ", encodedDesignId=" + encodedDesignId + ", folderId=" + folderId + ')';
    }
}
