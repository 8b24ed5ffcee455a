/*
 * Extends DesignTemplate with a document's encoded id, bucket, state flags and a list of page
 * previews, each mapped to the JSON key named in its annotation. invalidate clears the id and
 * pages so the object no longer refers to its source. getUrlForSize prefers the first page's
 * preview URL over the inherited one.
 */
package app.model;

import com.google.gson.annotations.SerializedName;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import kotlin.collections.CollectionsKt;

public final class Document extends DesignTemplate {

    @SerializedName("encoded_id")
    private String encodedId = "";

    @SerializedName("master_bucket")
    private String masterBucket = "";

    @SerializedName("is_resized")
    private boolean isResized;

    @SerializedName("is_resizable")
    private boolean isResizable;

    @SerializedName("has_placeholders")
    private boolean hasPlaceholders;

    @SerializedName("is_multipage")
    private boolean isMultipage;

    @SerializedName("is_draft")
    private boolean isDraft;

    @SerializedName("has_restrictions")
    private boolean hasRestrictions;

    /**
     * Starts empty and is replaced, not cleared, by invalidate, so a list handed out earlier by
     * getPages keeps its old entries.
     */
    @SerializedName("pages")
    private List<DesignPreview> pages = new ArrayList();

    /**
     * Drops what belonged to the document this one was copied from: its id and page previews.
     */
    public final void invalidate() {
        this.encodedId = "";
        this.pages = new ArrayList<>();
    }

    public final boolean isDraft() {
        return this.isDraft;
    }

    public final boolean getHasPlaceholders() {
        return this.hasPlaceholders;
    }

    public final boolean getHasRestrictions() {
        return this.hasRestrictions;
    }

    public final String getEncodedId() {
        return this.encodedId;
    }

    public final String getMasterBucket() {
        return this.masterBucket;
    }

    public final List<DesignPreview> getPages() {
        return this.pages;
    }

    /**
     * pageNumber is a zero-based index into pages; an index out of range throws
     * IndexOutOfBoundsException from List.get.
     */
    public final File getPageFile(int pageNumber) {
        return this.pages.get(pageNumber).getSvgFile();
    }
    
    public final boolean isMultipage() {
        return this.isMultipage;
    }

    /**
     * Counts the loaded page previews, unlike isMultipage, which reports the is_multipage flag as
     * received.
     */
    public final boolean hasMultiplePages() {
        return this.pages.size() > 1;
    }

    @Override
    public final String getUrlForSize(Double width, Double height, boolean cropIfRequired) {
        // Falls back to the inherited URL when there are no pages or when the first page's
        // buildUrl returns null.
        DesignPreview designPreview = CollectionsKt.firstOrNull(this.pages);
        String strBuildUrl = designPreview != null ? designPreview.buildUrl(this, width, height, cropIfRequired) : null;
        return strBuildUrl == null ? super.getUrlForSize(width, height, cropIfRequired) : strBuildUrl;
    }
}
