/*
 * Models a brand-kit text style. The JSON constructor reads the "data" object, resolves the font
 * family and style, and clamps numbers into fixed ranges; writeJson puts the same keys back. That
 * lets clone copy by writing JSON and parsing it again, and addToContext inserts the asset into a
 * per-workspace cached list.
 */
package app.model;

import com.dorderio.core.util.Logger2;
import app.util.ThemeUtils;
import com.dorderio.app.fragments.library.BrandKitAssetType;
import com.dorderio.app.fragments.library.BrandKitContext;
import com.dorderio.app.model.CacheKt;
import com.dorderio.app.model.TextSettings;
import com.dorderio.app.utilities.UtilsKt;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class TextAsset extends BrandKitAsset {
    public int colorCode;
    // Hex form of colorCode; colorCode is what gets written to JSON
    public String colorHex = "#FFFFFF";
    public TextSettings settings;
    public String defaultContent;

    public TextAsset() {
        this(BrandKitAssetType.TEXT.toString());
    }

    public TextAsset(String type) {
        super(type, 0L, 0L, 0);
        settings = new TextSettings(new FontVariant(new FontFamily(""), "", 12), 0.0F);
    }

    public TextAsset(JSONObject joItem) throws JSONException {
        super(joItem);
        JSONObject joData = joItem.getJSONObject("data");

        // optString yields "" for a missing key, and both name and defaultContent turn that into
        // null.
        name = joData.optString("name").length() == 0 ? null : joData.optString("name");
        // color_code, weight, italic and underline are required: getInt, get and getBoolean throw
        // JSONException when the key is missing.
        setColorCode(joData.getInt("color_code"));
        defaultContent = joData.optString("default_content").length() == 0 ? null : joData.optString("default_content");

        String familyName = joData.optString("family");
        boolean isNative = true;
        // A family found by findFamily is marked non-native; otherwise the local lookup is used
        // and isNative stays true.
        FontFamily fontFamily = FontFamily.FontFamilyLookup.findFamily(familyName);
        if (fontFamily != null) {
            isNative = false;
        } else {
            fontFamily = FontFamily.FontFamilyLookup.findLocalFamily(familyName);
        }

        Object weightValue = joData.get("weight");
        int parsedWeight;
        // Strings map "bold" to 700 and "regular" or "normal" to 400, and an Integer is used as
        // is. Anything else, such as a Double 700.0 or an unknown string, gives 0, which falls
        // back to 400 below, as an explicit 0 does.
        if (weightValue instanceof String) {
            switch ((String) weightValue) {
                case "bold":
                    parsedWeight = 700;
                    break;
                case "regular":
                case "normal":
                    parsedWeight = 400;
                    break;
                default:
                    parsedWeight = 0;
                    break;
            }
        } else if (weightValue instanceof Integer) {
            parsedWeight = ((Number) weightValue).intValue();
        } else {
            parsedWeight = 0;
        }

        int weight = 400;
        if (parsedWeight == 0) {
            Logger2.log("CANT PARSE WEIGHT, USING 400 +++++++++++++++++++++++++++++++++++++++++++++++");
        } else {
            weight = parsedWeight;
        }

        boolean italic = joData.getBoolean("italic");
        // An exact match on weight and italic is tried first, and findClosestStyle covers the case
        // where none exists.
        String style = fontFamily.findStyleByWeight(weight, italic);
        if (style == null) {
            style = fontFamily.findClosestStyle(weight, italic);
            Logger2.log("DID NOT FIND STYLE, USING CLOSEST ++++++++++++++++++++++++++++++++++++++++++");
        }

        float size = (float) joData.optDouble("size", 22.0);
        FontVariant font = new FontVariant(fontFamily, style, isNative, false);
        // Size defaults to 22 and is clamped to 8 through 999, so 5 becomes 8 and 1200 becomes
        // 999.
        if (size < 8.0F) {
            size = 8.0F;
        } else if (size > 999.0F) {
            size = 999.0F;
        }
        TextSettings settings = new TextSettings(font, size);

        // JSON line_spacing feeds paragraph spacing, clamped to -10 through 300; writeJson uses
        // the same key mapping, so a round trip keeps each value.
        float lineSpacing = (float) joData.optDouble("line_spacing", 0.0);
        settings.setParagraphSpacing(lineSpacing);
        if (lineSpacing < -10.0F) {
            settings.setParagraphSpacing(-10.0F);
        } else if (lineSpacing > 300.0F) {
            settings.setParagraphSpacing(300.0F);
        }

        // word_spacing feeds line height, clamped to 0 through 300, and letter_spacing below is
        // clamped to -5 through 300.
        float wordSpacing = (float) joData.optDouble("word_spacing", 0.0);
        settings.setLineHeight(wordSpacing);
        if (wordSpacing < 0.0F) {
            settings.setLineHeight(0.0F);
        } else if (wordSpacing > 300.0F) {
            settings.setLineHeight(300.0F);
        }

        float letterSpacing = (float) joData.optDouble("letter_spacing", 0.0);
        settings.setLetterSpacing(letterSpacing);
        if (letterSpacing < -5.0F) {
            settings.setLetterSpacing(-5.0F);
        } else if (letterSpacing > 300.0F) {
            settings.setLetterSpacing(300.0F);
        }

        settings.setUnderlined(joData.getBoolean("underline"));
        this.settings = settings;
    }

    @Override
    public final JSONObject writeJson(JSONObject jo) throws JSONException {
        // org.json removes a key when put receives null, so a null defaultContent leaves out the
        // default_content key.
        return jo.put("size", Float.valueOf(settings.getFontSize()))
                .put("family", settings.getFont().fontFamily.getFamily())
                .put("color_code", colorCode)
                .put("letter_spacing", Float.valueOf(settings.getLetterSpacing()))
                .put("word_spacing", Float.valueOf(settings.getLineHeight()))
                .put("line_spacing", Float.valueOf(settings.getParagraphSpacing()))
                .put("weight", UtilsKt.weightOf(settings.getFont().style))
                .put("italic", settings.getFont().isItalic())
                .put("underline", settings.getUnderlined())
                .put("default_content", defaultContent);
    }

    @Override
    public final Object clone() {
        try {
            // Copies through toJson plus the id and then the parsing constructor, so the copy gets
            // clamped values and a freshly resolved font.
            return new TextAsset(toJson().put("id", id));
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    @Override
    public final BrandKitAssetType addToContext(BrandKitContext context, long sharedWorkspaceId, boolean checkForDuplicate) {
        List list = (List) CacheKt.getBrandKitTexts(context).get(sharedWorkspaceId);
        if (checkForDuplicate) {
            // With the duplicate check, a missing list or an item with the same id returns null
            // and adds nothing. Without the check, TEXT is returned even when there is no list to
            // add to.
            boolean isNew = list != null;
            if (isNew) {
                for (Object item : list) {
                    if (((TextAsset) item).id == id) {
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
        return BrandKitAssetType.TEXT;
    }

    public final void setColorCode(int colorCode) {
        // Keeps colorHex in step with the code; assigning colorCode directly leaves colorHex
        // unchanged.
        this.colorCode = colorCode;
        colorHex = ThemeUtils.toHexColor(UtilsKt.toColor(colorCode));
    }

    // Rethrows a checked exception without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so nothing is checked and the original throwable propagates;
        // the RuntimeException return type only lets callers write throw.
        throw (T) thrown;
    }
}
