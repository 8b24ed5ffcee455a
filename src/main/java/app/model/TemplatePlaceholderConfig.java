/*
 * Immutable settings for a template placeholder: id, asset type, label, order, optional max
 * length, a keep-if-empty flag, tooltip and group id. The four-argument constructor sets
 * maxLength, tooltip and groupId to null and keepIfEmpty to false. equals compares every field,
 * and hashCode folds the same fields in the same order with multiplier 31, so equal configs always
 * hash alike.
 */
package app.model;

import com.dorderio.app.model.TemplateAssetType;

import app.picker.Helpers;
import kotlin.jvm.internal.Intrinsics;

public final class TemplatePlaceholderConfig {
    public final TemplateAssetType assetType;
    public final boolean keepIfEmpty;
    public final String label;
    /**
     * Null when not given, as with the short constructor.
     */
    public final Integer maxLength;
    public final int order;
    public final String tooltip;
    public final String groupId;
    public final String id;

    public TemplatePlaceholderConfig(String id, TemplateAssetType assetType, String label, int order) {
        this(id, assetType, label, order, null, false, null, null);
    }

    public TemplatePlaceholderConfig(String id, TemplateAssetType assetType, String label, int order, Integer maxLength, boolean keepIfEmpty, String tooltip, String groupId) {
        // Only assetType is checked; id, label, tooltip and groupId may all be null.
        Intrinsics.checkNotNullParameter(assetType, "assetType");
        this.id = id;
        this.assetType = assetType;
        this.label = label;
        this.order = order;
        this.maxLength = maxLength;
        this.keepIfEmpty = keepIfEmpty;
        this.tooltip = tooltip;
        this.groupId = groupId;
    }

    @Override
    public final String toString() {
        return Helpers.appendStringChar((new StringBuilder("TemplatePlaceholderConfig(id=")).append(this.id).append(", assetType=").append(this.assetType).append(", label=").append(this.label).append(", order=").append(this.order).append(", maxLength=").append(this.maxLength).append(", keepIfEmpty=").append(this.keepIfEmpty).append(", tooltip=").append(this.tooltip).append(", groupId="), this.groupId, ')').toString();
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof TemplatePlaceholderConfig)) {
            return false;
        } else {
            TemplatePlaceholderConfig config = (TemplatePlaceholderConfig) other;
            // Fields are compared in the same order hashCode combines them, and the first
            // difference returns false.
            if (!Intrinsics.areEqual(this.id, config.id)) {
                return false;
            } else if (this.assetType != config.assetType) {
                return false;
            } else if (!Intrinsics.areEqual(this.label, config.label)) {
                return false;
            } else if (this.order != config.order) {
                return false;
            } else if (!Intrinsics.areEqual(this.maxLength, config.maxLength)) {
                return false;
            } else if (this.keepIfEmpty != config.keepIfEmpty) {
                return false;
            } else if (!Intrinsics.areEqual(this.tooltip, config.tooltip)) {
                return false;
            } else if (!Intrinsics.areEqual(this.groupId, config.groupId)) {
                return false;
            } else {
                return true;
            }
        }
    }

    @Override
    public final int hashCode() {
        // id and label are hashed with null checks, like the other nullable fields, so a null id or
        // label hashes as 0, matching equals.
        int result = this.id == null ? 0 : this.id.hashCode();
        result = result * 31 + this.assetType.hashCode();
        result = result * 31 + (this.label == null ? 0 : this.label.hashCode());
        // Order is added, and the total is multiplied by 31 again, ready for the maxLength term.
        result = (result * 31 + this.order) * 31;
        Integer maxLength = this.maxLength;
        result = (result + (maxLength == null ? 0 : maxLength.hashCode())) * 31;
        // keepIfEmpty adds 1 when true and 0 when false, matching the boolean comparison in
        // equals.
        result = (result + (this.keepIfEmpty ? 1 : 0)) * 31;
        String tooltip = this.tooltip;
        result = (result + (tooltip == null ? 0 : tooltip.hashCode())) * 31;
        String groupId = this.groupId;
        return result + (groupId != null ? groupId.hashCode() : 0);
    }
}
