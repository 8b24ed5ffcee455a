// Stands in for the Lokalise SDK's LokaliseResourcesHelper (com.lokalise.android:sdk, not served): with no downloaded bundle every value comes from the platform lookups.
package co.lokalise.android.sdk;

import android.content.Context;
import android.content.res.Resources;

import java.util.Locale;

public final class LokaliseResourcesHelper {
    private final Context context;
    private final LokaliseResourcesInterface resources;

    public LokaliseResourcesHelper(Context context, LokaliseResourcesInterface resources) {
        this.context = context;
        this.resources = resources;
    }

    private Locale locale() {
        return context.getResources().getConfiguration().locale;
    }

    private int id(String resourceName, String type) {
        int id = context.getResources().getIdentifier(resourceName, type, context.getPackageName());
        if (id == 0) {
            throw new Resources.NotFoundException(type + "/" + resourceName);
        }
        return id;
    }

    public CharSequence getText(int id) {
        return resources.superGetText(id);
    }

    public CharSequence getText(int id, CharSequence def) {
        try {
            return resources.superGetText(id);
        } catch (Resources.NotFoundException e) {
            return def;
        }
    }

    public String getString(int id) {
        return getText(id).toString();
    }

    public String getString(int id, Object... formatArgs) {
        return String.format(locale(), getString(id), formatArgs);
    }

    public String[] getStringArray(int id) {
        return resources.superGetStringArray(id);
    }

    public CharSequence[] getTextArray(int id) {
        return resources.superGetStringArray(id);
    }

    public CharSequence getQuantityText(int id, int quantity) {
        return resources.superGetQuantityText(id, quantity);
    }

    public String getQuantityString(int id, int quantity) {
        return getQuantityText(id, quantity).toString();
    }

    public String getQuantityString(int id, int quantity, Object... formatArgs) {
        return String.format(locale(), getQuantityString(id, quantity), formatArgs);
    }

    public CharSequence getText(String resourceName) {
        return getText(id(resourceName, "string"));
    }

    public CharSequence getText(String resourceName, CharSequence def) {
        try {
            return getText(id(resourceName, "string"));
        } catch (Resources.NotFoundException e) {
            return def;
        }
    }

    public String getString(String resourceName) {
        return getString(id(resourceName, "string"));
    }

    public String getString(String resourceName, Object... formatArgs) {
        return getString(id(resourceName, "string"), formatArgs);
    }

    public String[] getStringArray(String resourceName) {
        return getStringArray(id(resourceName, "array"));
    }

    public CharSequence[] getTextArray(String resourceName) {
        return getTextArray(id(resourceName, "array"));
    }

    public CharSequence getQuantityText(String resourceName, int quantity) {
        return getQuantityText(id(resourceName, "plurals"), quantity);
    }

    public String getQuantityString(String resourceName, int quantity) {
        return getQuantityString(id(resourceName, "plurals"), quantity);
    }

    public String getQuantityString(String resourceName, int quantity, Object... formatArgs) {
        return getQuantityString(id(resourceName, "plurals"), quantity, formatArgs);
    }
}
