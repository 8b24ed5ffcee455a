/*
 * Holds the design and folder identifiers read from a JSON status message by Gson, which fills the
 * private fields directly because there is no constructor or setter; equality, hashing and
 * toString all work from just those two fields.
 */
package app.model;

import com.google.gson.annotations.SerializedName;
import kotlin.jvm.internal.Intrinsics;

public final class DesignStatusMessage {
    /**
     * Filled from "encoded_id", or from "design_id" when the payload uses that name instead.
     */
    @SerializedName(value = "encoded_id", alternate = { "design_id" })
    private String encodedDesignId;
    @SerializedName("folder_id")
    private String designFolderId;

    @Override
    public String toString() {
        String encodedDesignId = this.encodedDesignId;
        String designFolderId = this.designFolderId;
        // the status is never populated, so it always prints as null
        return "DesignStatusMessage(status=" + null + ", encodedDesignId=" + encodedDesignId + ", designFolderId=" + designFolderId + ')';
    }

    public final String getDesignFolderId() {
        return designFolderId;
    }

    public final String getEncodedDesignId() {
        return encodedDesignId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof DesignStatusMessage)) return false;

        DesignStatusMessage message = (DesignStatusMessage) o;

        // Intrinsics.areEqual treats two nulls as equal, so messages that both lack the same id
        // still compare equal.
        if (!Intrinsics.areEqual(encodedDesignId, message.encodedDesignId)) return false;
        return Intrinsics.areEqual(designFolderId, message.designFolderId);
    }

    @Override
    public int hashCode() {
        // the never populated status is left out of the hash, matching equals
        int result = encodedDesignId != null ? encodedDesignId.hashCode() : 0;
        return 31 * result + (designFolderId != null ? designFolderId.hashCode() : 0);
    }
}
