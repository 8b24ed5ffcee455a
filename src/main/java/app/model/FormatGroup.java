/*
 * A group of design formats filled from server JSON by Gson and shown as a menu section. Its key
 * is string_id, or the numeric id as text when string_id is absent; equality, hashing, the
 * visibility preference and the name lookup all use that key. getLocalizedName looks up a display
 * name among string resources, and getDisplayName falls back to the server name. Visibility
 * combines a per-key user preference with the visibility of the group's formats.
 */
package app.model;

import android.content.SharedPreferences;

import com.dorderio.app.utilities.UsageKt;
import com.dorderio.certificates.R;
import com.google.gson.annotations.SerializedName;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.dorderio.core.util.Logger2;
import app.util.Prefs;
import app.util.ThemeUtils;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public class FormatGroup {
    /**
     * Gson accepts either "string_id" or "key" here, and either "id" or "format_id" for the id
     * below.
     */
    @SerializedName(alternate = {"key"}, value = "string_id")
    private String stringId;
    @SerializedName(alternate = {"format_id"}, value = "id")
    private long id;
    @SerializedName("name")
    private String name = "";
    @SerializedName("formats")
    private List<DesignFormat> formats = new CopyOnWriteArrayList<>();
    @SerializedName("show_on_menu")
    private boolean showOnMenu = true;
    @SerializedName("hidden")
    private boolean hidden;
    @SerializedName("has_placeholders")
    private boolean hasPlaceholders;
    @SerializedName("is_auto_create_enabled")
    private boolean autoCreateEnabled;
    @SerializedName("available_until")
    private String availableUntil;

    public String getLocalizedName() {
        String key = this.getKey();
        String result = null;
        // Two fixed keys map to fixed strings. Any other key first tries resource "campaignmenu"
        // plus id, then "campaignmenu" plus key.
        if (Intrinsics.areEqual(key, "CUSTOM_FORMATS")) {
            result = ThemeUtils.getString(R.string.custom);
        } else if (Intrinsics.areEqual(key, "PRINTABLE_FORMATS")) {
            result = ThemeUtils.getString(R.string.printables);
        } else {
            String byId;
            try {
                // getResourceId gives 0 for a missing resource, which yields null; any exception
                // during lookup also yields null.
                int resourceId = ThemeUtils.getResourceId("campaignmenu" + this.id, "string");
                if (resourceId != 0) {
                    byId = ThemeUtils.getString(resourceId);
                    // Names longer than 20 characters are cut at the first '&' and trimmed. For
                    // example, "Social Media Posts & Stories" (28 characters) becomes "Social
                    // Media Posts". With no '&', substringBefore returns the whole string.
                    if (byId.length() > 20) {
                        byId = StringsKt.trim((CharSequence) StringsKt.substringBefore(byId, '&', byId)).toString();
                    }
                } else {
                    byId = null;
                }
            } catch (Throwable e) {
                byId = null;
            }

            if (byId == null) {
                String byKey;
                // Skipped when the key is just the id as text, because that resource name was
                // already tried.
                if (!Intrinsics.areEqual(getKey(), String.valueOf(this.id))) {
                    try {
                        int resourceId = ThemeUtils.getResourceId("campaignmenu" + this.getKey(), "string");
                        if (resourceId != 0) {
                            byKey = ThemeUtils.getString(resourceId);
                            if (byKey.length() > 20) {
                                byKey = StringsKt.trim((CharSequence) StringsKt.substringBefore(byKey, '&', byKey)).toString();
                            }
                        } else {
                            byKey = null;
                        }
                    } catch (Throwable e) {
                        byKey = null;
                    }
                } else {
                    byKey = null;
                }

                if (byKey == null) {
                    // With no match the method logs the key and returns null, so getDisplayName
                    // uses the server name.
                    Logger2.log("NO KEY FOUND campaign:menu:" + this.getKey());
                } else {
                    result = byKey;
                }
            } else {
                result = byId;
            }
        }

        return result;
    }

    public boolean isVisible() {
        return this.isVisibleToUser();
    }

    public boolean isVisibleToUser() {
        SharedPreferences prefs = UsageKt.getUserPrefs();
        String key = "userPrefsKeyFormatSectionEnabled" + this.getKey();
        boolean visible = true;
        // The preference defaults to true when never set. A disabled section still counts as
        // visible if any of its formats reports visible.
        if (!prefs.getBoolean(key, true)) {
            boolean anyVisible = false;
            Iterator<DesignFormat> iterator = this.formats.iterator();
            while (iterator.hasNext()) {
                if (((FormatGroup) iterator.next()).isVisible()) {
                    anyVisible = true;
                    break;
                }
            }

            if (!anyVisible) {
                visible = false;
            }
        }

        return visible;
    }

    public boolean hasEnabledFormat() {
        Iterator<DesignFormat> iterator = this.formats.iterator();

        while (true) {
            if (!iterator.hasNext()) {
                return false;
            }

            // Returns true at the first format that reports an enabled format; an empty list gives
            // false.
            if (iterator.next().hasEnabledFormat()) {
                return true;
            }
        }
    }

    public void setMenuSectionEnabled(boolean enabled) {
        SharedPreferences prefs = UsageKt.getUserPrefs();
        String key = "userPrefsKeyFormatSectionEnabled" + this.getKey();
        // Writes the same per-key preference that isVisibleToUser reads.
        Prefs.putBoolean(prefs, key, enabled);
    }

    public final List<DesignFormat> getFormats() {
        return this.formats;
    }

    public final boolean isHidden() {
        return this.hidden;
    }

    public final long getId() {
        return this.id;
    }

    public final String getKey() {
        String key = this.stringId;
        if (key == null) {
            key = String.valueOf(this.id);
        }

        return key;
    }

    public final String getDisplayName() {
        String localized = this.getLocalizedName();
        if (localized == null) {
            localized = this.name;
        }

        return localized;
    }

    public final boolean isShowOnMenu() {
        return this.showOnMenu;
    }

    public final boolean hasAutoCreatePlaceholders() {
        // Both flags must be set; placeholders without auto-create give false.
        return this.autoCreateEnabled && this.hasPlaceholders;
    }

    public final boolean hasAvailableUntil() {
        String availableUntil = this.availableUntil;
        // False for null or empty, true for any other string.
        return !(availableUntil == null || availableUntil.length() == 0);
    }

    public final void setFormats(List<DesignFormat> value) {
        Intrinsics.checkNotNullParameter(value, "value");
        // Copies into a new list, so later changes to the caller's list do not reach the group.
        this.formats = new CopyOnWriteArrayList<>(value);
    }

    public final void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public final void setId(long id) {
        this.id = id;
    }

    public final void setStringId(String value) {
        Intrinsics.checkNotNullParameter(value, "value");
        this.stringId = value;
    }

    public final String getName() {
        return this.name;
    }

    public final void setName(String name) {
        Intrinsics.checkNotNullParameter(name, "<set-?>");
        this.name = name;
    }

    public final void setShowOnMenu(boolean showOnMenu) {
        this.showOnMenu = showOnMenu;
    }

    @Override
    public final int hashCode() {
        // Hashes the key to match equals. A group with no string_id and id 5 equals, and hashes
        // like, a group whose string_id is "5".
        return this.getKey().hashCode();
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }

        // Requires the exact same runtime class, so an instance of a subclass never equals a plain
        // FormatGroup.
        if (other != null && Intrinsics.areEqual(this.getClass(), other.getClass())) {
            FormatGroup group = (FormatGroup) other;
            return Intrinsics.areEqual(this.getKey(), group.getKey());
        } else {
            return false;
        }
    }
}
