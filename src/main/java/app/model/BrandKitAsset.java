/*
 * Models a brand-kit asset that moves between server JSON and app objects. The JSON constructor
 * reads the shared envelope fields: type, id, folder, order, meta, licence and tags. Each subclass
 * reads its own "data" fields and supplies writeJson and addToContext. fromJson passes the JSON to
 * a parser that returns the matching subclass, then attaches the context. toJson rebuilds the
 * envelope around writeJson's output, and toMedia turns the asset into a library Media for
 * display.
 */
package app.model;

import android.content.Context;

import com.dorderio.app.fragments.library.BrandKitAssetType;
import com.dorderio.app.fragments.library.BrandKitContext;
import com.dorderio.app.model.StockMedia;
import com.dorderio.app.model.Media;
import com.dorderio.app.utilities.BrandKitAssetParser;
import com.dorderio.app.utilities.UtilsKt;
import com.dorderio.core.util.HelpersKt;

import java.util.List;

import okhttp3.OkHttpClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import kotlin.text.StringsKt;
import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;

public abstract class BrandKitAsset implements Cloneable {
    public String type;
    public long id;
    public int order;
    public long folderId;
    public String name;
    public JSONObject licence;
    public boolean justCreated;
    /**
     * Marked transient so Java serialization skips it; fromJson sets it after parsing, while the
     * other constructors leave it null.
     */
    public transient BrandKitContext context;
    public JSONArray tags;
    public List<StockMedia.Version> entries;
    /**
     * Always "" here, so getThumbUrl yields an empty URL unless a subclass overrides it; toMedia
     * turns that empty value into null.
     */
    public final String defaultThumbUrl;
    /**
     * Decides whether toJson writes "order". When false, order is written. When true, order is
     * left out, and for any type other than content the flag is cleared, so the next toJson writes
     * order again.
     */
    public boolean ordered;
    public JSONObject meta;

    public BrandKitAsset(String type, long id, long folderId, int order) {
        Intrinsics.checkNotNullParameter(type, "type");
        this.defaultThumbUrl = "";
        this.id = id;
        this.type = type;
        this.order = order;
        this.folderId = folderId;
    }

    /**
     * A new asset of the given type, not yet on the server: no id, folder or order.
     */
    public BrandKitAsset(String type) {
        this(type, 0L, 0L, 0);
    }

    public BrandKitAsset(JSONObject joItem) throws JSONException {
        // getString throws JSONException when "type" is missing. id, folder and order fall back to
        // 0 when absent.
        this(joItem.getString("type"), joItem.optLong("id"), joItem.optLong("folder"), joItem.optInt("order"));
        this.meta = joItem.optJSONObject("meta");
        this.licence = joItem.optJSONObject("licence");
        this.tags = joItem.optJSONArray("tags");
    }

    public String getTitle(Context context) {
        return null;
    }

    public String getDescription() {
        return null;
    }

    public String getThumbUrl() {
        return this.defaultThumbUrl;
    }

    public final JSONObject getLicence() {
        return this.licence;
    }

    public final String getLicenseId() {
        JSONObject licence = this.licence;
        // Returns null when there is no licence object; otherwise the licence_id string, with null
        // as the default.
        return licence != null ? HelpersKt.optStringOrDefault("licence_id", null, licence) : null;
    }

    /**
     * The asset of the type the JSON names, for [context]; null for a type the app does not know.
     */
    public static BrandKitAsset fromJson(JSONObject joAsset, BrandKitContext context) {
        BrandKitAsset asset = BrandKitAssetParser.INSTANCE.invoke(joAsset);
        if (asset != null) {
            asset.context = context;
        }
        return asset;
    }

    public final boolean isPlatformUseOnly() {
        JSONObject licence = this.licence;
        // True only when a licence object exists and its licence_type is exactly
        // "platform_use_only". With no licence, null is compared and the result is false.
        return Intrinsics.areEqual(licence != null ? licence.optString("licence_type") : null, "platform_use_only");
    }

    /**
     * The asset as JSON, in the form the server sends and toJson writes.
     */
    public final JSONObject getJo() {
        return toJson();
    }

    public final JSONObject toJson() {
        try {
            OkHttpClient httpClient = UtilsKt.getHttpClient();
            // The output has the shape {"type", "data": {name plus subclass fields}, "meta",
            // "tags", "order", "folder"}, and each optional key appears only when its value is
            // set.
            JSONObject jo = new JSONObject().put("type", this.type);
            JSONObject data = new JSONObject();
            String name = this.name;
            if (name != null) {
                data.put("name", name);
            }
            Unit unit = Unit.INSTANCE;
            // writeJson receives the data object already holding the name. It adds its fields and
            // returns the object that gets nested under "data".
            JSONObject result = jo.put("data", this.writeJson(data));
            JSONObject meta = this.meta;
            if (meta != null) {
                result.put("meta", meta);
            }

            JSONArray tags = this.tags;
            if (tags != null) {
                result.put("tags", tags);
            }

            if (!this.ordered) {
                result.put("order", this.order);
            } else if (!StringsKt.equals(this.type, BrandKitAssetType.CONTENT.toString(), true)) {
                this.ordered = false;
            }

            long folderId = this.folderId;
            // Three cases: a positive id is written as is, a negative id writes JSON null to clear
            // the folder, and 0 leaves the key out. For example, -1 gives "folder": null.
            if (folderId > 0L) {
                result.put("folder", folderId);
            } else if (folderId < 0L) {
                result.put("folder", JSONObject.NULL);
            }

            Intrinsics.checkNotNullExpressionValue(result, "jo().put(\"type\", type).p\u2026SONObject.NULL)\n        }");
            return result;
        } catch (Throwable thrown) {
            // Lets a JSONException from put escape even though the method declares no checked
            // exceptions.
            throw rethrow(thrown);
        }
    }

    public abstract BrandKitAssetType addToContext(BrandKitContext context, long orderPos, boolean uniqueDepictions);

    public abstract JSONObject writeJson(JSONObject jo) throws JSONException;

    public Media toMedia() {
        int typeAsset = Media.typeAsset;
        // Built with the library media type. The numeric id becomes both media id and asset id as
        // a string, e.g. 42 gives "42".
        Media media = new Media(Media.typeLibrary);
        media.setJustCreated(this.justCreated);
        media.setThumbUrl(this.getThumbUrl());
        CharSequence thumbUrl = media.getThumbUrl();
        // An empty or null thumbnail is stored as null, so the Media never carries an empty URL
        // string.
        if (thumbUrl == null || thumbUrl.length() == 0) {
            media.setThumbUrl(null);
        }

        media.setMediaId(String.valueOf(this.id));
        media.setAssetId(String.valueOf(this.id));
        media.setAssetName(HelpersKt.nullIfEmpty(this.name));
        return media;
    }

    // Rethrows checked exceptions without declaring them
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original throwable is thrown unchanged. The
        // RuntimeException return type only lets callers write "throw rethrow(...)".
        throw (T) thrown;
    }
}
