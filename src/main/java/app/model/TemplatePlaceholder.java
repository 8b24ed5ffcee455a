/*
 * Holds the value entered for one template placeholder: its fixed config plus a mutable value and
 * extra, both starting null. equals and hashCode use all three fields, so the hash changes
 * whenever value or extra changes.
 */
package app.model;

import app.picker.Helpers;
import kotlin.jvm.internal.Intrinsics;

public final class TemplatePlaceholder {
    public final TemplatePlaceholderConfig config;
    public String extra;
    public String value;

    public TemplatePlaceholder(TemplatePlaceholderConfig config) {
        Intrinsics.checkNotNullParameter(config, "config");
        this.config = config;
        this.value = null;
        this.extra = null;
    }

    @Override
    public final String toString() {
        return Helpers.appendStringChar(new StringBuilder("TemplatePlaceholder(config=").append(this.config).append(", value=").append(this.value).append(", extra="), this.extra, ')');
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof TemplatePlaceholder)) {
            return false;
        } else {
            TemplatePlaceholder placeholder = (TemplatePlaceholder) other;
            if (!Intrinsics.areEqual(this.config, placeholder.config)) {
                return false;
            } else if (!Intrinsics.areEqual(this.value, placeholder.value)) {
                return false;
            } else if (!Intrinsics.areEqual(this.extra, placeholder.extra)) {
                return false;
            } else {
                return true;
            }
        }
    }

    @Override
    public final int hashCode() {
        // Each step multiplies by 31 and adds the next field, with null counting as 0. For
        // example, a config hash of 1 with value and extra both null gives (1*31+0)*31+0 = 961.
        int result = this.config.hashCode() * 31;
        String value = this.value;
        result = (result + (value == null ? 0 : value.hashCode())) * 31;
        String extra = this.extra;
        return result + (extra != null ? extra.hashCode() : 0);
    }
}
