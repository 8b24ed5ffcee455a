/*
 * Base for brand kit assets backed by one source URL. An asset is built either from a type name
 * with a default size or from a JSON item whose data object supplies name, source and type. type3
 * decides how the URL is presented: for 2, description and thumbnail are derived by swapping png
 * and svg extensions, while other values append path segments for title and thumbnail. writeJson
 * and toMedia carry source and type out again, and subclasses provide copy.
 */
package app.model;

import android.content.Context;

import com.dorderio.app.model.Media;
import com.dorderio.app.model.Size;
import com.dorderio.app.utilities.UtilsKt;
import com.dorderio.core.activity.ToolbarActivity;
import kotlin.text.StringsKt;

import org.json.JSONException;
import org.json.JSONObject;
import kotlin.text.StringsKt;

/**
 * Asset with a source URL and numeric type; type 2 marks a png/svg pair.
 */
public abstract class BrandKitSourceAsset extends BrandKitAsset {
    public String source;
    /**
     * Defaults to 0 when built from a type name; only the value 2 gets its own handling in the
     * getters.
     */
    public int type3;
    public Size size;

    @Override
    public final JSONObject writeJson(JSONObject json) throws JSONException {
        // Adds type and source onto the caller's object and returns that same object, since
        // JSONObject.put returns its receiver.
        JSONObject result = json.put("type" ,
                this.type3).put("source" , this.source);
        return result;
    }

    /**
     * Size defaults to 100×100.
     */
    public BrandKitSourceAsset(String type) {
        super(type, 0L, 0L, 0);
        this.size = new Size(100, 100);
    }

    /**
     * Pending assets have no description; type 2 png sources report the svg of the same base name.
     */
    @Override
    public final String getDescription() {
        String result = null;
        // A platform-use-only asset keeps the null result whatever its type.
        if (!this.isPlatformUseOnly()) {
            if (this.type3 == 2) {
                String source = this.source;
                // The suffix test ignores case, e.g. "logo.PNG" gives "logo.svg"; a type 2 source
                // with another ending falls through and is returned unchanged.
                if (source != null && StringsKt.endsWith(source, ".png", true)) {
                    String pngSource = this.source;
                    if (pngSource != null) {
                        // The vector original sits next to the png under the same base name
                        result = StringsKt.substringBeforeLast(pngSource, '.', pngSource) + ".svg";
                    }
                    return result;
                }
            }
            result = this.source;
        }
        return result;
    }

    /**
     * Type 2 uses the source as is; others add a "/tab/" or "/mobile/" path for tablet or phone.
     */
    @Override
    public final String getTitle(Context context) {
        String result;
        if (this.type3 == 2) {
            result = this.source;
        } else {
            String source = this.source;
            if (source != null) {
                String pathSegment = "/mobile/";
                // Only a ToolbarActivity that reports isTablet gets "/tab/"; any other context,
                // including non-activity ones, gets "/mobile/".
                if (context instanceof ToolbarActivity && ((ToolbarActivity) context).isTablet()) {
                    pathSegment = "/tab/";
                }

                result = UtilsKt.appendPath(source, pathSegment);
            } else {
                result = null;
            }
        }
        return result;
    }

    public final int getType() {
        return this.type3;
    }

    public final String getSource() {
        return this.source;
    }

    /**
     * Type 2: png as is, svg swapped for its png, anything else as is; other types add "/thumb/".
     * Returns "" without a source.
     */
    @Override
    public final String getThumbUrl() {
        String source;
        if (this.type3 == 2) {
            source = this.source;
            if (source != null) {
                // For type 2 the checks run in order: a png suffix, then an svg suffix, then any
                // other source. A null source skips all three.
                if (StringsKt.endsWith(source, ".png", true)) {
                    String  result = this.source;
                    return result;
                }
            }
        }

        if (this.type3 == 2) {
            source = this.source;
            if (source != null) {
                boolean isSvg = StringsKt.endsWith(source, ".svg", true);
                if (isSvg) {
                    String  svgSource = this.source;

                    // Everything after the last dot becomes "png", e.g. "logo.SVG" gives
                    // "logo.png".
                    return StringsKt.replaceAfterLast(svgSource, '.', "png", svgSource);
                }
            }
        }

        if (this.type3 == 2) {
            source = this.source;
            if (source != null) {
                return source;
            }
        }

        source = this.source;

        if (source != null) {
            return UtilsKt.appendPath(source, "/thumb/");
        }

        // Reached only with a null source, whatever the type.
        return "";
    }

    @Override
    public final Media toMedia() {
        Media media = super.toMedia();
        media.setUrl(this.source);
        // Copies the size so the Media does not share this asset's Size.
        media.setSize(Size.copy(this.size));
        return media;
    }

    public abstract BrandKitSourceAsset copy();

    public BrandKitSourceAsset(JSONObject joItem) throws JSONException {
        super(joItem);



        // Size is not read from the JSON, so every parsed asset starts at the default.
        this.size = new Size(100, 100);
        JSONObject data = joItem.getJSONObject("data"
        );
        this.name = data.optString("name");
        this.source = data.optString("source");
        // getInt throws if "type" is missing, unlike the optional name and source.
        this.type3 = data.getInt(  "type");
    }
}
