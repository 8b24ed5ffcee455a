/*
 * Brand-kit folder built from a JSON item whose "data" object holds its name, id, size and type
 * list, and written back through writeJson. clone makes a round trip through toJson and the JSON
 * constructor. addToContext inserts the folder at the head of the cached folder list for a folder
 * id in a BrandKitContext.
 */
package app.model;

import com.dorderio.app.fragments.library.BrandKitAssetType;
import com.dorderio.app.fragments.library.BrandKitContext;
import com.dorderio.app.model.CacheKt;

import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class BrandKitFolder extends BrandKitAsset {
    public String contentType;
    public int size;
    public long folderId2;

    @Override
    public Object clone() {
        try {
            // Copies by serializing and parsing back, with the id put in explicitly; any failure
            // is rethrown unchecked through sneakyThrow.
            JSONObject jo = this.toJson().put("id", this.id);
            return new BrandKitFolder(jo);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public BrandKitAssetType addToContext(BrandKitContext context, long folderId, boolean onlyIfNew) {
        // The cache may hold no list for this folder id, and that null decides the outcomes below.
        List target = (List) CacheKt.getBrandKitCacheMap(context).get(folderId);

        rejected: {
            // With onlyIfNew, a missing list or an entry with the same id yields null and nothing
            // is added; every entry is cast to BrandKitFolder, so the list must hold only folders.
            if (onlyIfNew) {
                boolean isNew = false;
                check: {
                    if (target == null) {
                        isNew = false;
                        break check;
                    }
                    if (!target.isEmpty()) {
                        Iterator iterator = target.iterator();

                        while (iterator.hasNext()) {
                            BrandKitFolder each = (BrandKitFolder) iterator.next();
                            if (each.id == this.id) {
                                isNew = false;
                                break check;
                            }
                        }
                    }

                    isNew = true;
                }

                if (!isNew) {
                    break rejected;
                }
            }

            // Without onlyIfNew, FOLDER comes back even when there was no list to add to.
            if (target != null) {
                // Index 0 puts the newest folder first.
                target.add(0, this);
            }
            return BrandKitAssetType.FOLDER;
        }
        return null;
    }

    public BrandKitFolder(JSONObject joItem) throws JSONException {
        super(joItem);
        this.contentType = "";
        // getJSONObject throws JSONException when "data" is absent, so construction fails instead
        // of leaving a half-filled folder.
        JSONObject data = joItem.getJSONObject("data"
        );
        this.name = data.optString("name");
        this.folderId2 = data.optLong("id");
        this.size = data.optInt("size");
        JSONArray types = data.optJSONArray("types"
        );

        // Only the first type is kept; with no "types" array the empty default stays.
        String firstType = types != null ? types.optString(0) : null;
        this.contentType = firstType == null ? this.contentType : firstType;
    }


    public BrandKitFolder(String type) {
        super(type, 0L, 0L, 0);
        this.contentType = "";
    }

    @Override
    public JSONObject writeJson(JSONObject json) throws JSONException {
        // Writes size and a one-element types array, the shape the constructor reads back as the
        // first type.
        JSONObject result = json.put( "size" ,
                this.size).put("types" , (new JSONArray()).put(this.contentType));

        return result;
    }

    // Lets clone() pass on checked JSON exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
