/*
 * Models a brand-kit colour. It reads color_code and an optional palette from the JSON "data"
 * object, derives the display colour and its hex string from the code, and writes the code and
 * palette back in writeJson. addToContext puts the colour at the front of the context's cached
 * list, optionally skipping ids already present. clone rebuilds the colour by going through toJson
 * and the JSON constructor.
 */
package app.model;

import com.dorderio.app.fragments.library.BrandKitAssetType;
import com.dorderio.app.fragments.library.BrandKitContext;
import com.dorderio.app.model.CacheKt;
import com.dorderio.app.utilities.UtilsKt;

import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import app.util.ThemeUtils;
import kotlin.jvm.internal.Intrinsics;

public final class BrandKitColor extends BrandKitAsset {
    public int color;
    public int colorCode;
    /**
     * Holds "#FFFFFF" until setColorCode runs; the constructors that take no JSON never call it.
     */
    public String hexColor = "#FFFFFF";
    public long paletteId;

    public BrandKitColor(String assetType) {
        super(assetType, 0L, 0L, 0);
    }

    public BrandKitColor(JSONObject joItem) throws JSONException {
        super(joItem);
        JSONObject data = joItem.getJSONObject("data");
        name = data.optString("name");
        this.paletteId = data.optLong("palette");
        // getInt throws when color_code is missing, so parsing fails without a code. Name falls
        // back to "" and palette to 0.
        setColorCode(data.getInt("color_code"));
    }

    public BrandKitColor() {
        this(BrandKitAssetType.COLOR.toString());
    }

    @Override
    public final JSONObject writeJson(JSONObject jo) throws JSONException {
        JSONObject result = jo.put("color_code", this.colorCode);
        long paletteId = this.paletteId;
        // A palette of 0 means none, so the key is written only for positive ids.
        if (paletteId > 0L) {
            result.put("palette", paletteId);
        }
        Intrinsics.checkNotNullExpressionValue(result, "jo.put(\"color_code\", col\u2026t(\"palette\", paletteId) }");
        return result;
    }

    @Override
    public final BrandKitAssetType addToContext(BrandKitContext context, long position, boolean uniqueDepictions) {
        Intrinsics.checkNotNullParameter(context, "context");
        List<BrandKitColor> brandKitSections = CacheKt.getBrandKitSections(context);

        boolean unique;
        // With uniqueDepictions false the colour is always accepted. With it true, the colour is
        // accepted only when the cached list exists and holds no entry with the same id. A null
        // list therefore gives null here.
        if (uniqueDepictions) {
            if (brandKitSections != null) {
                unique = true;
                Iterator<BrandKitColor> it = brandKitSections.iterator();
                while (it.hasNext()) {
                    if (it.next().id == this.id) {
                        unique = false;
                        break;
                    }
                }
            } else {
                unique = false;
            }
        } else {
            unique = true;
        }

        if (unique) {
            if (brandKitSections != null) {
                // Inserted at index 0, so the newest colour comes first in the list.
                brandKitSections.add(0, this);
            }

            return BrandKitAssetType.COLOR;
        } else {
            return null;
        }
    }

    /**
     * Keeps colorCode, color and hexColor in step; changing colorCode directly would leave the
     * other two stale.
     */
    public final void setColorCode(int colorCode) {
        this.colorCode = colorCode;
        this.color = UtilsKt.colorFromCode(colorCode);
        this.hexColor = ThemeUtils.toHexColor(this.color);
    }

    @Override
    public final BrandKitColor clone() {
        try {
            // toJson leaves out the id, so it is put back before parsing. Only what toJson writes
            // survives the copy: justCreated and context are lost, and an ordered colour comes
            // back with order 0.
            JSONObject jo = this.toJson().put("id", this.id);
            Intrinsics.checkNotNullExpressionValue(jo, "jo.put(\"id\", id)");
            return new BrandKitColor(jo);
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
