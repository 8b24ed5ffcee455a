/*
 * Models a category tree node that Gson fills from JSON, with child nodes under the "category"
 * key; buildPath walks such a tree depth-first to name this node's ancestors, and OTHER is a
 * shared fallback node.
 */
package app.model;

import app.util.ThemeUtils;
import com.dorderio.certificates.R;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public final class Category {
    public static final Category OTHER = new Category(ThemeUtils.getString(R.string.other));
    @SerializedName("alias")
    private final String alias;
    @SerializedName("title")
    private final String title;
    @SerializedName("category")
    private final List<Category> subcategories;

    public Category(String title) {
        alias = "other";
        this.title = title;
        subcategories = null;
    }

    /**
     * Searches depth-first by identity, since equals is not overridden. Returns "" when this node
     * sits directly in the list, null when it is absent, and otherwise the ancestor titles joined
     * by " > ": for A holding B holding this node, B yields "B" and A yields "A > B".
     */
    public final String buildPath(List<Category> categories) {
        for (Category category : categories) {
            if (Objects.equals(category, this)) {
                return "";
            }
            String result = buildPath(category.getSubcategories());
            if (result != null) {
                String title = category.title;
                if (title == null) {
                    title = ThemeUtils.getString(R.string.error);
                }
                return result.length() == 0 ? title : title + " > " + result;
            }
        }
        return null;
    }

    public final void clearSubcategories() {
        List<Category> subcategories = this.subcategories;
        if (subcategories != null) {
            subcategories.clear();
        }
    }

    public final String getAlias() {
        return alias;
    }

    public final List<Category> getSubcategories() {
        List<Category> subcategories = this.subcategories;
        // A missing list yields a fresh empty list, so additions to it are not kept.
        return subcategories == null ? new ArrayList<>() : subcategories;
    }

    public final String getTitle() {
        return title;
    }
}
