package stubs.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Stands in for the backend's stock media marketplace: its providers (business/marketplace/providers),
 * its search (business/marketplace/search/Image|Illustration|Vector) over a small stock library whose
 * pictures are drawn here (marketplace/stock/...), and the one-off price list (payment/prices/products).
 * Prices are only listed: licences and payments stay refused.
 */
final class Marketplace {
    /** Search provider ("" is Shutterstock), provider, type, collection, model, price code, description, colour. */
    private static final String[][] STOCK = {
            {"", "sstk", "Image", "shutterstock_images", "paid", "stock_image", "Sandy beach at sunset", "#F4A261"},
            {"", "sstk", "Image", "shutterstock_images", "paid", "stock_image", "Mountain lake in the morning", "#2A9D8F"},
            {"pixabay", "pixabay", "Image", "pixabay", "free", null, "Beach umbrellas in a row", "#E9C46A"},
            {"", "sstk", "Illustration", "shutterstock_images", "paid", "stock_image", "Summer beach pattern", "#E76F51"},
            {"", "sstk", "Vector", "shutterstock_vectors", "paid", "stock_vector", "Star badge", "#264653"},
            {"photodexia", "photodexia", "Vector", "photodexia", "free", null, "Arrow icon", "#8AB17D"},
    };

    Res handle(Req r) {
        if (r.at("GET", "payment/prices/products"))
            return Res.ok(Json.obj("stock_image", Json.obj("usd", 9.99), "stock_vector", Json.obj("usd", 4.99)));
        if (r.at("GET", "business/marketplace/providers")) return providers();
        if (r.at("GET", "business/marketplace/search/*")) return search(r, r.p.get(0));
        if (r.at("GET", "marketplace/stock/*/*")) return picture(r.p.get(0), r.p.get(1));
        return null;
    }

    /** One entry per search provider and collection: "provider type collection model". */
    private Res providers() {
        Map<String, Map<String, Object>> rows = new LinkedHashMap<>();
        for (String[] s : STOCK) {
            String name = s[1] + " " + s[2] + " " + s[3] + " " + s[4];
            rows.putIfAbsent(s[0] + "|" + name, Json.obj("search_provider", s[0], "name", name));
        }
        return Res.ok(new ArrayList<Object>(rows.values()));
    }

    /** The items of [type] whose description holds a word of "search", filtered as asked, one page of "size". */
    private Res search(Req r, String type) {
        String words = r.q("search") == null ? "" : r.q("search").toLowerCase(Locale.US);
        List<String> providers = values(r, "provider"), collections = values(r, "collection"), models = values(r, "model");
        int size = Math.max(1, r.qInt("size", 30)), page = Math.max(1, r.qInt("page", 1));
        List<Object> found = new ArrayList<>();
        for (int i = 0; i < STOCK.length; i++) {
            String[] s = STOCK[i];
            if (!s[2].equals(type) || !providers.isEmpty() && !providers.contains(s[0])
                    || !collections.isEmpty() && !collections.contains(s[3]) || !models.isEmpty() && !models.contains(s[4])) continue;
            boolean match = words.isEmpty();
            for (String word : words.split("\\s+"))
                if (!word.isEmpty() && s[6].toLowerCase(Locale.US).contains(word)) match = true;
            if (match) found.add(item(r, i));
        }
        int from = Math.min(found.size(), (page - 1) * size);
        return Res.ok(new ArrayList<>(found.subList(from, Math.min(found.size(), from + size))));
    }

    private static List<String> values(Req r, String name) {
        List<String> out = new ArrayList<>();
        for (String key : new String[]{name, name + "[]"})
            if (r.query.get(key) != null) out.addAll(r.query.get(key));
        return out;
    }

    private static Map<String, Object> item(Req r, int i) {
        String[] s = STOCK[i];
        String id = s[1] + "-" + (101 + i);
        Map<String, Object> data = new LinkedHashMap<>();
        for (int[] v : new int[][]{{240, 160}, {480, 320}, {1500, 1000}})
            data.put(v[0] == 240 ? "mobile" : v[0] == 480 ? "tab" : "huge",
                    Json.obj("url", r.base() + "marketplace/stock/" + i + "/" + v[0] + "x" + v[1] + ".png", "width", (long) v[0], "height", (long) v[1]));
        return Json.obj("id", id, "provider", s[1], "model", s[4], "collection", s[3], "type", s[2], "description", s[6],
                "marketplace", Json.obj("one_off", s[5] == null ? null : id + "_licence", "price_code", s[5]),
                "data", data, "provider_data", Json.obj("is_eps", s[2].equals("Vector")));
    }

    /** The stock picture [index] drawn at "WxH.png" in its colour. */
    private static Res picture(String index, String file) {
        String[] wh = file.replace(".png", "").split("x");
        int i = Integer.parseInt(index);
        if (i < 0 || i >= STOCK.length || wh.length != 2) throw new Fail(404, "No such picture");
        Map<String, Object> page = Json.obj("width", Double.parseDouble(wh[0]), "height", Double.parseDouble(wh[1]), "unit", "px", "background", STOCK[i][7]);
        return Res.bytes(200, Files.encode(Files.render(page, Integer.parseInt(wh[0]), false), "png"), "image/png");
    }
}
