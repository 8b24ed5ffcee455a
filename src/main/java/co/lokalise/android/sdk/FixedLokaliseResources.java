/*
 * Wraps the platform Resources so that string, text, string-array, text-array and plural lookups
 * go to a LokaliseResourcesHelper first, and to the inherited implementation when the helper
 * throws. The two short constructors reduce to the four-argument one, which creates the helper
 * with this instance. A failed name-based lookup resolves the name to an id in
 * ThemeUtils.packageName and re-enters the matching id-based override, so the helper is asked
 * twice before the platform answers. The super-prefixed methods give the helper lookups that skip
 * these overrides.
 */
package co.lokalise.android.sdk;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import app.util.ThemeUtils;

import com.dorderio.core.util.Logger2;
import java.util.Arrays;

/**
 * Resources that looks up strings, texts, arrays and plurals through LokaliseResourcesHelper
 * first. Any Throwable from the helper, including an Error, is logged, and the platform Resources
 * value is returned instead.
 */
public final class FixedLokaliseResources extends Resources implements LokaliseResourcesInterface {

    /**
     * Assigned in the four-argument constructor only after super() returns. An override called
     * earlier gets a NullPointerException, which its catch logs before falling back.
     */
    private LokaliseResourcesHelper resourcesHelper;

    /**
     * On fallback the platform picks the plural form from quantity and the configured locale. In
     * English, quantity 1 selects the one form and 5 selects the other form.
     */
    @Override
    public String getQuantityString(int id, int quantity) {
        try {
            return resourcesHelper.getQuantityString(id, quantity);
        } catch (Throwable t) {
            Logger2.log(t);
            // Calls inside catch blocks are not guarded, here and in every fallback below, so a
            // Resources.NotFoundException for an unknown id reaches the caller.
            return super.getQuantityString(id, quantity);
        }
    }

    @Override
    public CharSequence getQuantityText(int id, int quantity) {
        try {
            return resourcesHelper.getQuantityText(id, quantity);
        } catch (Throwable t) {
            Logger2.log(t);
            return super.getQuantityText(id, quantity);
        }
    }

    @Override
    public String getString(int id) {
        try {
            return resourcesHelper.getString(id);
        } catch (Throwable t) {
            Logger2.log(t);
            return super.getString(id);
        }
    }

    @Override
    public String[] getStringArray(int id) {
        // The helper's array is returned as is, with no copy made in this method.
        try {
            return resourcesHelper.getStringArray(id);
        } catch (Throwable t) {
            Logger2.log(t);
            return super.getStringArray(id);
        }
    }

    @Override
    public CharSequence getText(int id) {
        try {
            return resourcesHelper.getText(id);
        } catch (Throwable t) {
            Logger2.log(t);
            return super.getText(id);
        }
    }

    @Override
    public CharSequence[] getTextArray(int id) {
        try {
            return resourcesHelper.getTextArray(id);
        } catch (Throwable t) {
            Logger2.log(t);
            return super.getTextArray(id);
        }
    }

    public FixedLokaliseResources(Context context, Resources res) {
        // res supplies only its display metrics and configuration. The new instance is built on
        // the context's AssetManager, and the context itself goes to the helper.
        this(context.getAssets(), res.getDisplayMetrics(), res.getConfiguration(), context);
    }

    public FixedLokaliseResources(Context context) {
        // Takes the metrics and configuration from the context's own Resources.
        this(context, context.getResources());
    }

    @Override
    public String getQuantityString(int id, int quantity, Object... formatArgs) {
        try {
            // Each path passes its own copy of the varargs. Whatever the helper does with its
            // array cannot affect the fallback.
            return resourcesHelper.getQuantityString(id, quantity, Arrays.copyOf(formatArgs, formatArgs.length));
        } catch (Throwable t) {
            Logger2.log(t);
            // A null formatArgs array fails at .length inside the try and is logged, and then the
            // same copy in this catch throws to the caller.
            return super.getQuantityString(id, quantity, Arrays.copyOf(formatArgs, formatArgs.length));
        }
    }

    @Override
    public CharSequence getQuantityText(String resourceName, int quantity) {
        try {
            return resourcesHelper.getQuantityText(resourceName, quantity);
        } catch (Throwable t) {
            Logger2.log(t);
            // Name-based fallbacks resolve the id in ThemeUtils.packageName and call this class's
            // id-based override. That override tries the helper once more before the platform. An
            // unknown name gives id 0, and the final platform lookup throws
            // Resources.NotFoundException.
            return getQuantityText(getIdentifier(resourceName, "plurals", ThemeUtils.packageName), quantity);
        }
    }

    @Override
    public String getString(int id, Object... formatArgs) {
        try {
            // The platform fallback treats the string as a format pattern. With formatArgs {3} and
            // the pattern "%d items", the result is "3 items".
            return resourcesHelper.getString(id, Arrays.copyOf(formatArgs, formatArgs.length));
        } catch (Throwable t) {
            Logger2.log(t);
            return super.getString(id, Arrays.copyOf(formatArgs, formatArgs.length));
        }
    }

    @Override
    public CharSequence getText(int id, CharSequence def) {
        try {
            return resourcesHelper.getText(id, def);
        } catch (Throwable t) {
            Logger2.log(t);
            // The platform returns def rather than throwing when id is 0 or has no text.
            return super.getText(id, def);
        }
    }

    @Override
    public String[] getStringArray(String resourceName) {
        try {
            return resourcesHelper.getStringArray(resourceName);
        } catch (Throwable t) {
            Logger2.log(t);
            // The array type serves the name lookups for both string and text arrays. The id then
            // goes through getStringArray(int), which retries the helper before the platform.
            return getStringArray(getIdentifier(resourceName, "array", ThemeUtils.packageName));
        }
    }

    @Override
    public CharSequence[] getTextArray(String resourceName) {
        try {
            return resourcesHelper.getTextArray(resourceName);
        } catch (Throwable t) {
            Logger2.log(t);
            // An unknown name yields id 0, and the platform getTextArray(int) then throws
            // Resources.NotFoundException.
            return getTextArray(getIdentifier(resourceName, "array", ThemeUtils.packageName));
        }
    }

    @Override
    public CharSequence getText(String resourceName) {
        try {
            return resourcesHelper.getText(resourceName);
        } catch (Throwable t) {
            Logger2.log(t);
            // Text names are resolved under the string type, the same as getString(String).
            return getText(getIdentifier(resourceName, "string", ThemeUtils.packageName));
        }
    }

    @Override
    public String getQuantityString(String resourceName, int quantity) {
        try {
            return resourcesHelper.getQuantityString(resourceName, quantity);
        } catch (Throwable t) {
            Logger2.log(t);
            // Uses the two-argument id override, so no formatting is applied on either path.
            return getQuantityString(getIdentifier(resourceName, "plurals", ThemeUtils.packageName), quantity);
        }
    }

    @Override
    public String getString(String resourceName) {
        try {
            return resourcesHelper.getString(resourceName);
        } catch (Throwable t) {
            Logger2.log(t);
            // Unlike getText(String, CharSequence), this path has no default value. An unknown
            // name ends in Resources.NotFoundException from the platform.
            return getString(getIdentifier(resourceName, "string", ThemeUtils.packageName));
        }
    }

    @Override
    public CharSequence getText(String resourceName, CharSequence def) {
        try {
            return resourcesHelper.getText(resourceName, def);
        } catch (Throwable t) {
            Logger2.log(t);
            // For an unknown name the id is 0, and the platform getText(int, CharSequence) returns
            // def instead of throwing.
            return getText(getIdentifier(resourceName, "string", ThemeUtils.packageName), def);
        }
    }

    @Override
    public String getQuantityString(String resourceName, int quantity, Object... formatArgs) {
        try {
            return resourcesHelper.getQuantityString(resourceName, quantity,
                    Arrays.copyOf(formatArgs, formatArgs.length));
        } catch (Throwable t) {
            Logger2.log(t);
            // Re-entry goes through the varargs id override, which copies formatArgs again before
            // each of its own calls. One arrival at the platform therefore makes three copies
            // along the way.
            return getQuantityString(getIdentifier(resourceName, "plurals", ThemeUtils.packageName), quantity,
                    Arrays.copyOf(formatArgs, formatArgs.length));
        }
    }

    @Override
    public String getString(String resourceName, Object... formatArgs) {
        try {
            return resourcesHelper.getString(resourceName, Arrays.copyOf(formatArgs, formatArgs.length));
        } catch (Throwable t) {
            Logger2.log(t);
            // Same double attempt as the other name paths: helper by name, helper by id, then the
            // platform's String.format under the configured locale.
            return getString(getIdentifier(resourceName, "string", ThemeUtils.packageName),
                    Arrays.copyOf(formatArgs, formatArgs.length));
        }
    }

    /**
     * Platform-only lookups required by LokaliseResourcesInterface. Unlike the overrides above,
     * they never consult the helper.
     */
    @Override
    public CharSequence superGetQuantityText(int id, int quantity) {
        // Going through super skips this class's getQuantityText(int, int) override, so the helper
        // is not consulted again.
        return super.getQuantityText(id, quantity);
    }

    @Override
    public String[] superGetStringArray(int id) {
        // Any Resources.NotFoundException for an unknown id propagates unchanged.
        return super.getStringArray(id);
    }

    @Override
    public CharSequence superGetText(int id) {
        // Returns the platform text with any styling, without the helper's lookup.
        return super.getText(id);
    }

    /**
     * The helper receives this instance, so it can reach the super-prefixed platform lookups.
     */
    public FixedLokaliseResources(AssetManager assets, DisplayMetrics metrics, Configuration config, Context context) {
        super(assets, metrics, config);

        // The helper gets this before the constructor finishes. Any override the helper calls
        // during its own construction finds resourcesHelper still null, and falls back through the
        // catch.
        resourcesHelper = new LokaliseResourcesHelper(context, this);
    }

}
