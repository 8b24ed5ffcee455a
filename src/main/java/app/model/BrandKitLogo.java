/*
 * Brand-kit logo counterpart of the icon class, working on the cached logo list of a
 * BrandKitContext. addToContext puts the logo at the front of the list for a folder id and returns
 * LOGO. When onlyIfNew is set, it returns null if no list exists or a logo with the same id is
 * already present. copy and clone rebuild the logo from its own JSON.
 */
package app.model;

import com.dorderio.app.fragments.library.BrandKitAssetType;
import com.dorderio.app.fragments.library.BrandKitContext;
import com.dorderio.app.model.CacheKt;

import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class BrandKitLogo extends BrandKitSourceAsset {
    @Override
    public BrandKitAssetType addToContext(BrandKitContext context, long folderId, boolean onlyIfNew) {
        // The duplicate check below casts each entry to BrandKitLogo.
        List target = (List) CacheKt.getBrandKitLogos(context).get(folderId);

        rejected: {
            if (onlyIfNew) {
                boolean isNew = false;
                check: {
                    if (target == null) {
                        isNew = false;
                        break check;
                    }
                    if (!target.isEmpty()) {
                        Iterator iterator = target.iterator();

                        while(iterator.hasNext()) {
                            BrandKitLogo each = (BrandKitLogo) iterator.next();
                            if (each.id == this.id) {
                                isNew = false;
                                break check;
                            }
                        }
                    }

                    isNew = true;
                }

                // A rejection skips the insert and falls through to the null return.
                if (!isNew) {
                    break rejected;
                }
            }

            if (target != null) {
                target.add(0, this);
            }
            // Returned without onlyIfNew even when the list was null.
            return BrandKitAssetType.LOGO;
        }
      return null;
    }

    @Override
     public BrandKitSourceAsset copy() {
        return (BrandKitSourceAsset)this.clone();
    }

    @Override
    public BrandKitLogo clone() {
        try {
            // The id is added to the serialized form so the copy keeps it; a JSONException escapes
            // unchecked through sneakyThrow.
            JSONObject jo = this.toJson().put("id", this.id);

            return new BrandKitLogo(jo);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public BrandKitLogo(String type){
        super(type );
    }

    public BrandKitLogo(JSONObject joItem) throws JSONException {
        super(joItem );
    }

    public BrandKitLogo() {
        // Defaults the type to the LOGO enum name.
        this(BrandKitAssetType.LOGO.toString());
    }

    // Lets clone() pass on checked JSON exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
