// Stands in for the app's backend (not reachable here): the editor's element library (sticker and text banner search, sticker categories, the shape library files) and the icon search host that the config names.
package stubs.server;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * A small library of the stand-in's own elements, searched by each of the endpoints the element
 * panels call; each element is an SVG path on a 100 x 100 canvas served at assets/elements/<id>.svg.
 */
final class Elements {
    /** id, name, category, tags, text banner, SVG path. */
    private static final Object[][] ELEMENTS = {
            {1L, "Star", "Symbols", "star favourite rating", false, "M50 5 L61 38 L95 38 L67 58 L78 92 L50 72 L22 92 L33 58 L5 38 L39 38 Z"},
            {2L, "Heart", "Symbols", "heart love", false, "M50 90 L12 52 A22 22 0 0 1 50 20 A22 22 0 0 1 88 52 Z"},
            {3L, "Arrow right", "Arrows", "arrow right next", false, "M5 40 H60 V20 L95 50 L60 80 V60 H5 Z"},
            {4L, "Arrow up", "Arrows", "arrow up top", false, "M40 95 V40 H20 L50 5 L80 40 H60 V95 Z"},
            {5L, "Sun", "Nature", "sun summer weather", false, "M50 25 A25 25 0 1 1 49.9 25 Z"},
            {6L, "Leaf", "Nature", "leaf plant nature", false, "M10 90 C10 40 40 10 90 10 C90 60 60 90 10 90 Z"},
            {7L, "Sale ribbon", "Banners", "sale ribbon offer", true, "M5 30 H95 L85 50 L95 70 H5 L15 50 Z"},
            {8L, "Title band", "Banners", "title heading band", true, "M0 35 H100 V65 H0 Z"},
    };

    /** The shape library: per category of the editor's shape panel, shape paths on a 300 x 300 canvas. */
    private static final Object[][] SHAPES = {
            {"basic", "M0 0 H300 V300 H0 Z", "M150 0 A150 150 0 1 1 149.9 0 Z", "M150 0 L300 300 H0 Z"},
            {"animal", "M20 150 C80 60 200 60 240 150 C200 240 80 240 20 150 Z M240 150 L300 90 V210 Z"},
            {"arrow", "M0 110 H180 V40 L300 150 L180 260 V190 H0 Z", "M190 0 V120 H300 L150 300 L0 120 H110 V0 Z"},
            {"dialog_balloon", "M20 20 H280 V200 H120 L60 280 V200 H20 Z"},
            {"electronics", "M20 80 H260 V220 H20 Z M260 120 H290 V180 H260 Z"},
            {"flowchart", "M150 0 L300 150 L150 300 L0 150 Z", "M60 0 H300 L240 300 H0 Z"},
            {"game", "M100 0 H200 V100 H300 V200 H200 V300 H100 V200 H0 V100 H100 Z"},
            {"math", "M0 120 H300 V180 H0 Z", "M0 70 H300 V130 H0 Z M0 170 H300 V230 H0 Z"},
            {"misc", "M75 20 H225 L300 150 L225 280 H75 L0 150 Z"},
            {"music", "M200 20 V220 A40 40 0 1 1 180 185 V60 L110 80 V240 A40 40 0 1 1 90 205 V40 Z"},
            {"object", "M150 10 L290 140 H250 V290 H50 V140 H10 Z"},
            {"symbol", "M150 15 L183 114 L285 114 L201 174 L234 276 L150 216 L66 276 L99 174 L15 114 L117 114 Z"},
            {"web", "M80 220 A60 60 0 0 1 90 100 A80 80 0 0 1 240 110 A55 55 0 0 1 240 220 Z"},
    };

    Res handle(Req r) {
        String path = r.path.startsWith("assets/") ? r.path.substring(7) : r.path;
        if (r.method.equals("GET") && path.startsWith("js/editor/modules/shapelib/") && path.endsWith(".json"))
            return shapes(path.substring(27, path.length() - 5));
        if (r.at("GET", "assets/elements/*")) return svg(r.p.get(0));
        if (r.at("GET", "api/search/category")) return Res.ok(categories(r.q("type")));
        if (r.at("GET", "api/search/stickers")) return Res.ok(stickers(r));
        if (r.at("POST", "icons")) return Res.ok(icons(r));
        return null;
    }

    private static Res shapes(String category) {
        for (Object[] c : SHAPES) {
            if (!c[0].equals(category)) continue;
            List<Object> data = new ArrayList<>();
            for (int k = 1; k < c.length; k++) data.add(Json.obj("path", c[k]));
            return Res.ok(Json.obj("size", 300L, "data", data));
        }
        throw new Fail(404, "No shape category " + category);
    }

    private static Res svg(String file) {
        Object[] e = file.endsWith(".svg") ? byId(file.substring(0, file.length() - 4)) : null;
        if (e == null) throw new Fail(404, "No such element");
        String svg = "<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"100\" height=\"100\" viewBox=\"0 0 100 100\"><path fill=\"#6659E3\" d=\"" + e[5] + "\"/></svg>";
        return Res.bytes(200, svg.getBytes(StandardCharsets.UTF_8), "image/svg+xml");
    }

    private static Object[] byId(String id) {
        for (Object[] e : ELEMENTS) if (String.valueOf(e[0]).equals(id)) return e;
        return null;
    }

    /** The sticker categories (of the elements that are not text banners). */
    private static List<Object> categories(String type) {
        Set<String> names = new LinkedHashSet<>();
        if ("sticker".equals(type))
            for (Object[] e : ELEMENTS) if (!(Boolean) e[4]) names.add((String) e[2]);
        List<Object> list = new ArrayList<>();
        for (String name : names) list.add(Json.obj("name", name));
        return list;
    }

    /** Whether [e] matches the words of [query] (in its name, category or tags); an empty query matches all. */
    private static boolean matches(Object[] e, String query) {
        if (query == null || query.trim().isEmpty()) return true;
        String text = (e[1] + " " + e[2] + " " + e[3]).toLowerCase(Locale.US);
        for (String word : query.toLowerCase(Locale.US).trim().split("\\s+"))
            if (!text.contains(word)) return false;
        return true;
    }

    private static String url(Req r, Object[] e) {
        return r.base() + "assets/elements/" + e[0] + ".svg";
    }

    /**
     * api/search/stickers: "where[isText]" keeps the text banners (1) or the stickers (0), "where[category]" one
     * category, "q" a search; "from" and "limit" page through the result.
     */
    private static Map<String, Object> stickers(Req r) {
        String text = r.q("where[isText]"), category = r.q("where[category]");
        List<Object[]> found = new ArrayList<>();
        for (Object[] e : ELEMENTS)
            if ((text == null || State.bool(text) == (Boolean) e[4]) && (category == null || category.equals(e[2])) && matches(e, r.q("q")))
                found.add(e);
        List<Object> data = new ArrayList<>();
        int from = Math.max(0, r.qInt("from", 0)), limit = Math.max(0, r.qInt("limit", 50));
        for (int k = from; k < found.size() && data.size() < limit; k++) {
            Object[] e = found.get(k);
            data.add(Json.obj("id", String.valueOf(e[0]), "name", e[1], "url", url(r, e), "svg_url", url(r, e), "width", 100L, "height", 100L));
        }
        return Json.obj("data", data, "total", (long) found.size());
    }

    /** The icon search host's "icons": "searchTerm" over the stickers, 1-based "page" of "limit" icons. */
    private static Map<String, Object> icons(Req r) {
        List<Object[]> found = new ArrayList<>();
        for (Object[] e : ELEMENTS) if (!(Boolean) e[4] && matches(e, r.form.get("searchTerm"))) found.add(e);
        int limit = Math.max(1, (int) State.num(r.form.getOrDefault("limit", "20")));
        int first = (Math.max(1, (int) State.num(r.form.getOrDefault("page", "1"))) - 1) * limit;
        List<Object> icons = new ArrayList<>();
        for (int k = first; k < found.size() && icons.size() < limit; k++) {
            Object[] e = found.get(k);
            icons.add(Json.obj("id", String.valueOf(e[0]), "attribution", e[1] + " by the stand-in", "preview_url", url(r, e),
                    "license_description", "public-domain"));
        }
        return Json.obj("icons", icons);
    }
}
