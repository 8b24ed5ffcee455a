/*
 * Models a brand-kit video that is either an uploaded file or a source id turned into a YouTube
 * short link. The JSON constructor reads the "data" object, writeJson writes back only the fields
 * that are set, and clone copies by that round trip. getPlaybackUrl picks the link used by
 * toMedia, and addToContext inserts the asset into a per-workspace cached list.
 */
package app.model;

import android.content.Context;

import com.dorderio.app.fragments.library.BrandKitAssetType;
import com.dorderio.app.fragments.library.BrandKitContext;
import com.dorderio.app.model.CacheKt;
import com.dorderio.app.model.Media;
import com.dorderio.app.model.Size;
import com.dorderio.app.utilities.UtilsKt;
import com.dorderio.core.activity.ToolbarActivity;
import com.dorderio.core.util.HelpersKt;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class VideoAsset extends BrandKitAsset {
    /**
     * Size is neither read from nor written to JSON, so a clone starts again at 100 by 100.
     */
    public Size size = new Size(100, 100);
    public String file;
    public String source;
    public String selectedThumbnail;
    public JSONArray thumbnails;

    public VideoAsset() {
        this(BrandKitAssetType.VIDEO.toString());
    }

    public VideoAsset(String type) {
        super(type, 0L, 0L, 0);
    }

    public VideoAsset(JSONObject joItem) throws JSONException {
        super(joItem);
        JSONObject joData = joItem.getJSONObject("data");

        // Unlike TextAsset, a missing name is kept as "" rather than null.
        name = joData.optString("name");
        file = HelpersKt.optStringOrNull("file", null, joData);
        source = HelpersKt.optStringOrNull("source", null, joData);
        selectedThumbnail = HelpersKt.optStringOrNull("selected_thumbnail", null, joData);
        // optJSONArray gives null when the key is missing or not an array.
        thumbnails = joData.optJSONArray("thumbnails");
    }

    @Override
    public final String getThumbUrl() {
        String selectedThumbnail = this.selectedThumbnail;
        // Always uses the "/mobile/" size folder, and gives "" without a selected thumbnail, where
        // getTitle gives null.
        return selectedThumbnail != null ? UtilsKt.withSizeFolder(selectedThumbnail, "/mobile/") : "";
    }

    @Override
    public final JSONObject writeJson(JSONObject jo) throws JSONException {
        // Null fields are skipped, so their keys are left out rather than stored.
        String file = this.file;
        if (file != null) {
            jo.put("file", file);
        }
        String source = this.source;
        if (source != null) {
            jo.put("source", source);
        }
        String selectedThumbnail = this.selectedThumbnail;
        if (selectedThumbnail != null) {
            jo.put("selected_thumbnail", selectedThumbnail);
        }
        JSONArray thumbnails = this.thumbnails;
        if (thumbnails != null) {
            jo.put("thumbnails", thumbnails);
        }
        return jo;
    }

    @Override
    public final Object clone() {
        try {
            return new VideoAsset(toJson().put("id", id));
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    @Override
    public final String getTitle(Context context) {
        String selectedThumbnail = this.selectedThumbnail;
        String result = null;
        if (selectedThumbnail != null) {
            ToolbarActivity activity = context instanceof ToolbarActivity ? (ToolbarActivity) context : null;
            // Uses the "/tab/" folder only when the context is a ToolbarActivity reporting a
            // tablet; any other context gets "/mobile/".
            result = UtilsKt.withSizeFolder(selectedThumbnail, activity != null && activity.isTablet() ? "/tab/" : "/mobile/");
        }
        return result;
    }

    @Override
    public final BrandKitAssetType addToContext(BrandKitContext context, long sharedWorkspaceId, boolean checkForDuplicate) {
        List list = (List) CacheKt.getBrandKitVideos(context).get(sharedWorkspaceId);
        if (checkForDuplicate) {
            // As in TextAsset, a missing list or a matching id returns null when the check is on.
            // Without the check, VIDEO is returned even if no list exists, and new items go to the
            // front.
            boolean isNew = list != null;
            if (isNew) {
                for (Object item : list) {
                    if (((VideoAsset) item).id == id) {
                        isNew = false;
                        break;
                    }
                }
            }
            if (!isNew) {
                return null;
            }
        }
        if (list != null) {
            list.add(0, this);
        }
        return BrandKitAssetType.VIDEO;
    }

    @Override
    public final Media toMedia() {
        Media media = super.toMedia();
        // The playback URL may be null when neither a file nor a usable source is set.
        media.setUrl(getPlaybackUrl());
        media.setSize(Size.copy(size));
        return media;
    }

    /**
     * Supports both uploaded and YouTube videos.
     * @return the uploaded file link if present, otherwise a YouTube link built from the source, if valid
     */
    public final String getPlaybackUrl() {
        String file = this.file;
        // A file wins even when a source is also set. A source is used only if parseUrl accepts
        // the built link; otherwise the result is null.
        if (file != null) {
            return file;
        }
        String source = this.source;
        if (source != null) {
            String url = "https://www.youtu.be/" + source;
            if (UtilsKt.parseUrl(url) != null) {
                return url;
            }
        }
        return null;
    }

    @Override
    public final String getDescription() {
        // Null for platform-only assets, otherwise the file link, which can itself be null.
        return isPlatformUseOnly() ? null : file;
    }

    public final String getSource() {
        return source;
    }

    // Rethrows a checked exception without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
