/*
 * A grid layout kept as raw JSON, with an order and a transient size set through Sized. toString
 * returns the JSON text. gridFile builds a cache file name from the format's width, height and
 * unit, plus the hash of that text, with an svg or png extension.
 */
package app.model;

import com.dorderio.app.model.Size;

import java.io.File;

import org.json.JSONObject;

import app.util.ThemeUtils;
import kotlin.jvm.internal.Intrinsics;

public final class GridArrangement implements Sized {
    public final JSONObject json;
    public int order;
    public transient Size size;

    public GridArrangement(JSONObject json) {
        this.json = json;
    }

    @Override
    public final void setSize(Size size) {
        this.size = size;
    }

    @Override
    public final Size getSize() {
        return this.size;
    }

    @Override
    public final String toString() {
        String text = this.json.toString();
        Intrinsics.checkNotNullExpressionValue(text, "joArrangement.toString()");
        return text;
    }

    public final File gridFile(DesignFormat format, boolean png) {
        File tempDir = ThemeUtils.tempDir;
        File dir = new File(tempDir, "svgCache");
        dir.mkdirs();
        // The name is grid_<width>_<height>_<unit>_<json hash>.<ext>, so the same JSON and format
        // always map to the same file. Only the directory is created, not the file.
        return new File(dir, "grid_" + format.getWidth() + '_' + format.getHeight() + '_' + format.getUnit() + '_' + this.json.toString().hashCode() + '.' + (png ? "png" : "svg"));
    }
}
