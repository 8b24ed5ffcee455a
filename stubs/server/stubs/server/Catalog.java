package stubs.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The data the backend stand-in starts with: the server config, the creation config, the
 * languages, and a small catalog of campaigns, formats and templates shared by all companies.
 */
final class Catalog {
    private Catalog() {
    }

    /** config/app_default.json. No paid plan or trial is offered by it. */
    static Map<String, Object> appConfig(String s3Key) {
        return Json.obj(
                "s3_key", s3Key,
                "cautious", false,
                "blacklist_emails", Json.obj("android", Json.list()),
                "temporary_email_providers", Json.list(),
                "ping", Json.obj(),
                "pdf", Json.obj("free_imports", true, "downloads_require_subscription", true, "free_page_limit", 5L, "free_mb_limit", 5L),
                "ads", Json.obj("projects_own_ads_enabled", false, "templates_own_ads_enabled", false),
                "scheduler", Json.obj("pinterest", true),
                "shutterstock", Json.obj("enabled", true,
                        "collections", Json.obj("royalty_free", Json.list("shutterstock_images", "shutterstock_vectors", "pixabay", "photodexia")),
                        "models", Json.obj("free", Json.list("free"), "paid", Json.list("paid"), "", Json.list(), "company", Json.list())),
                "images", Json.obj("default_search_queries", Json.list("nature", "business"), "default_element_search_queries", Json.list("arrow", "star")),
                "constants", Json.obj("icondexia_available_icons", 0L),
                "languages", Json.list("en_us", "en", "de", "fr", "es", "it", "pt"),
                "pricing", Json.obj("enable_credits", true, "credit_pack_1_size", 5L, "credit_pack_2_size", 10L, "credit_pack_3_size", 30L),
                "print", Json.obj("enabled", false, "google_pay_enabled", false),
                "templates", Json.obj("automation", Json.obj("enabled_android", true), "free_templates", Json.list()),
                "animation", Json.obj("enabled", false),
                // Editor features the stand-in serves (page versions); no element action is turned off
                "editor", Json.obj("page.history", true),
                "fonts", fonts(),
                "element", Json.obj(),
                "guest_mode", Json.obj("terms_required", true));
    }

    /** The config as served by the server at [base]: its icon search host ("temporary_nounproject_host") is that server. */
    @SuppressWarnings("unchecked")
    static Map<String, Object> withIconHost(Map<String, Object> config, String base) {
        Map<String, Object> served = Json.copy(config);
        ((Map<String, Object>) served.get("shutterstock")).put("temporary_nounproject_host", base.substring(0, base.length() - 1));
        return served;
    }

    /** config/creation_config.json. */
    static Map<String, Object> creationConfig() {
        return Json.obj(
                "standard_sizes", Json.obj(
                        "social", Json.list(
                                size("instagram_post", "Instagram post", 1080, 1080, "px"),
                                size("instagram_story", "Instagram story", 1080, 1920, "px"),
                                size("facebook_cover", "Facebook cover", 820, 312, "px")),
                        "print", Json.list(
                                size("a4", "A4", 210, 297, "mm"),
                                size("letter", "Letter", 8.5, 11, "in"),
                                size("business_card", "Business card", 3.5, 2, "in"))),
                "max_number_of_grid_photos", 9L,
                "limits", Json.obj(
                        "px", limits(16, 8000),
                        "mm", limits(10, 1500),
                        "cm", limits(1, 150),
                        "in", limits(0.5, 60)),
                "print_sizes", Json.list());
    }

    private static Map<String, Object> size(String format, String name, double w, double h, String unit) {
        return Json.obj("format", format, "name", name, "width", w, "height", h, "unit", unit, "in_custom", true);
    }

    private static Map<String, Object> limits(double min, double max) {
        return Json.obj("min_width", min, "max_width", max, "min_height", min, "max_height", max);
    }

    /** Google Fonts' catalogue (www.googleapis.com/webfonts/v1/webfonts): a few families, files on fonts.gstatic.com. */
    static List<Object> webFonts() {
        return Json.list(
                webFont("Lato", "sans-serif", "lato", Json.list("regular", "italic", "700"), Json.list("latin", "latin-ext")),
                webFont("Lora", "serif", "lora", Json.list("regular", "700"), Json.list("latin", "cyrillic")),
                webFont("Pacifico", "handwriting", "pacifico", Json.list("regular"), Json.list("latin", "vietnamese")));
    }

    /**
     * A file of the catalogue (fonts.gstatic.com/[path]): a copy of Android's DroidSans, which the test classpath
     * has (Robolectric's native runtime), for each family; null for a file the catalogue does not name.
     */
    static Res webFontFile(String path) {
        boolean named = false;
        for (Object font : webFonts()) named |= ((Map<?, ?>) ((Map<?, ?>) font).get("files")).containsValue("https://fonts.gstatic.com/" + path);
        if (!named) return null;
        try (java.io.InputStream in = Catalog.class.getResourceAsStream("/fonts/DroidSans.ttf")) {
            if (in == null) throw new Fail(404, "No font file on this machine");
            return Res.bytes(200, in.readAllBytes(), "font/ttf");
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }

    /** The config's fonts: the Google families the editor offers, by family name. */
    private static Map<String, Object> fonts() {
        Map<String, Object> fonts = new LinkedHashMap<>();
        for (Object font : webFonts()) fonts.put((String) ((Map<?, ?>) font).get("family"), Json.obj());
        return fonts;
    }

    private static Map<String, Object> webFont(String family, String category, String dir, List<Object> variants, List<Object> subsets) {
        Map<String, Object> files = new java.util.LinkedHashMap<>();
        for (Object v : variants) files.put((String) v, "https://fonts.gstatic.com/s/" + dir + "/v1/" + family + "-" + v + ".ttf");
        return Json.obj("kind", "webfonts#webfont", "family", family, "category", category, "variants", variants, "subsets", subsets,
                "version", "v1", "lastModified", "2024-01-01", "files", files);
    }

    static List<Object> languages() {
        return Json.list(
                lang("en_us", "English (US)", "English (US)"),
                lang("en", "English (UK)", "English (UK)"),
                lang("de", "German", "Deutsch"),
                lang("fr", "French", "Français"),
                lang("es", "Spanish", "Español"),
                lang("it", "Italian", "Italiano"),
                lang("pt", "Portuguese", "Português"));
    }

    private static Map<String, Object> lang(String code, String name, String nativeName) {
        return Json.obj("code", code, "name", name, "nativeName", nativeName, "extraNames", Json.list());
    }

    /** brand/companies/<id>/versions.json: no endpoint has a versioned copy on a static host here, so the map is empty. */
    static Map<String, Object> versions() {
        return Json.obj();
    }

    /**
     * grid/fetch: photo grid layouts for min_photos..max_photos photos (at most max_number_of_grid_photos), drawn in a
     * cell of width x height. For each count: the photos side by side, stacked, and (from 4 photos) in rows of about
     * the square root of the count. Each layout gives its arrangement (per photo its x, y, width and height as parts of
     * the cell), the placeholder rects (defs) and the SVG that shows them with the placeholder image.
     */
    static Map<String, Object> grids(Req r) {
        long max = Math.min(State.num(creationConfig().get("max_number_of_grid_photos")), State.num(r.form.get("max_photos")));
        long min = Math.max(1, State.num(r.form.get("min_photos")));
        double w = State.dbl(r.form.get("width"), 0), h = State.dbl(r.form.get("height"), 0);
        if (w <= 0 || h <= 0) throw new Fail(400, "width and height must be positive");
        List<Object> grids = new ArrayList<>();
        for (int n = (int) min; n <= max; n++) {
            List<Integer> columns = new ArrayList<>();
            columns.add(n);
            if (n > 1) columns.add(1);
            int square = (int) Math.ceil(Math.sqrt(n));
            if (n >= 4 && square != n && square != 1) columns.add(square);
            for (int perRow : columns) grids.add(grid(n, perRow, w, h));
        }
        return Json.obj("STATUS", "SUCCESS", "MESSAGE", grids);
    }

    /** [n] photos in rows of [perRow] (the last row may hold fewer), with a gap of 2% of the cell around each. */
    private static Map<String, Object> grid(int n, int perRow, double w, double h) {
        Map<String, Object> arrangement = new LinkedHashMap<>();
        StringBuilder defs = new StringBuilder(), svg = new StringBuilder();
        int rows = (n + perRow - 1) / perRow;
        double gap = 0.02;
        for (int k = 0; k < n; k++) {
            int row = k / perRow, inRow = Math.min(perRow, n - row * perRow);
            double x = (double) (k % perRow) / inRow + gap, y = (double) row / rows + gap;
            double pw = 1.0 / inRow - 2 * gap, ph = 1.0 / rows - 2 * gap;
            arrangement.put(String.valueOf(k + 1), Json.obj("x", x, "y", y, "width", pw, "height", ph));
            String id = "photo_" + (k + 1);
            defs.append(String.format(Locale.US, "<rect id=\"%s\" x=\"%.2f\" y=\"%.2f\" width=\"%.2f\" height=\"%.2f\"/>", id, x * w, y * h, pw * w, ph * h));
            double icon = Math.min(pw * w, ph * h) / 3;
            svg.append(String.format(Locale.US, "<use xlink:href=\"#%s\"/><image xlink:href=\"imageplaceholder_no_text.png\" x=\"%.2f\" y=\"%.2f\" width=\"%.2f\" height=\"%.2f\"/>",
                    id, (x + pw / 2) * w - icon / 2, (y + ph / 2) * h - icon / 2, icon, icon));
        }
        return Json.obj("arrangement", arrangement, "defs", defs.toString(), "svg", svg.toString());
    }

    /** apps/status/statuspage.json: the platform is up. */
    static Map<String, Object> statusPage() {
        return Json.obj("status", 200L, "timestamp", State.now(), "message", Json.obj());
    }

    static void seed(State s) {
        long social = campaign(s, "social", "Social media");
        long print = campaign(s, "print", "Print");
        long post = format(s, social, "instagram_post", "Instagram post", 1080, 1080, "px");
        long story = format(s, social, "instagram_story", "Instagram story", 1080, 1920, "px");
        long a4 = format(s, print, "a4", "A4", 210, 297, "mm");
        long card = format(s, print, "business_card", "Business card", 3.5, 2, "in");
        long simplePost = template(s, social, post, "Simple post", false, null, "#FFFFFF");
        template(s, social, post, "Sale announcement", true, 1, "#FFE082");
        template(s, social, story, "Story", false, null, "#E3F2FD");
        template(s, print, a4, "Flyer", false, null, "#FFFFFF");
        template(s, print, a4, "Brochure", true, 2, "#F1F8E9");
        template(s, print, card, "Business card", false, null, "#ECEFF1");
        automation(s, social, simplePost);
    }

    private static long campaign(State s, String key, String name) {
        long id = s.id();
        s.campaigns.put(id, Json.obj("id", id, "key", key, "name", name, "status", 1L, "_formats", new ArrayList<>()));
        return id;
    }

    @SuppressWarnings("unchecked")
    private static long format(State s, long campaign, String key, String name, double w, double h, String unit) {
        long id = s.id();
        s.formats.put(id, Json.obj("id", id, "key", key, "name", name, "width", w, "height", h, "unit", unit,
                "campaign", campaign, "status", 1L, "is_custom", false, "total_templates", 0L, "total_drafts", 0L, "availability", "all"));
        ((List<Object>) s.campaigns.get(campaign).get("_formats")).add(id);
        return id;
    }

    private static long template(State s, long campaign, long formatId, String name, boolean premium, Integer credits, String background) {
        long id = s.id();
        Map<String, Object> format = s.formats.get(formatId);
        format.put("total_templates", State.num(format.get("total_templates")) + 1);
        Map<String, Object> t = Json.obj("id", id, "encoded_id", s.randomHex(6), "name", name, "format", formatId, "campaign", campaign,
                "is_premium", premium, "credits", credits == null ? null : (long) credits, "is_multipage", true,
                "width", format.get("width"), "height", format.get("height"), "unit", format.get("unit"),
                "background", background, "placeholders", Json.list(), "user_input_mappings", Json.obj(),
                "placeholders_configuration", Json.obj(), "groups", Json.list(),
                "restrictions", permissions(), "pages", Json.list(Json.obj("id", id, "last_mod", State.now())));
        s.templates.put(id, t);
        return id;
    }

    /** What a design made from a catalog template may do: every function the app checks is allowed. */
    private static Map<String, Object> permissions() {
        Map<String, Object> allowed = new LinkedHashMap<>();
        for (String function : new String[]{"function_download_file", "function_share_file", "function_print_file", "function_change_page_order",
                "function_add_page", "function_animation_file", "function_use_dorderio_vector", "function_use_dorderio_background",
                "function_use_dorderio_font", "function_use_own_images", "function_use_web_images", "function_use_asset_images",
                "function_use_asset_background"})
            allowed.put(function, true);
        return allowed;
    }

    /**
     * Makes a template and its campaign fit for content automation: the placeholders of the
     * template's design by asset type ("Text", "Image", "Color", "Logo"), each with its id and label.
     */
    private static void automation(State s, long campaign, long template) {
        Map<String, Object> placeholders = Json.obj(
                "Text", Json.list(Json.obj("id", "headline", "label", "Headline"), Json.obj("id", "tagline", "label", "Tagline")));
        Map<String, Object> t = s.templates.get(template);
        t.put("has_placeholders", true);
        t.put("placeholders", placeholders);
        Map<String, Object> c = s.campaigns.get(campaign);
        c.put("has_placeholders", true);
        c.put("is_auto_create_enabled", true);
        c.put("placeholders", Json.copy(placeholders));
        c.put("user_input_mappings", Json.obj("tagline", "Your tagline"));
    }
}
