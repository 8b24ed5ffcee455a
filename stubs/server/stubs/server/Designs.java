// Stands in for the app's backend (not reachable here): its endpoints of designs, pages, folders, templates, brand kits and scheduled posts.
package stubs.server;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Designs and their pages, design folders, the template catalog, brand kit assets and scheduled
 * posts.
 */
final class Designs {
    private static final String BUCKET = "virginia-testing.studio.example";
    private final State s;
    /** The social network account of each user and network ("<network> <user id>"), signed in to for scheduling. */
    private final Map<String, Map<String, Object>> socialAccounts = new LinkedHashMap<>();

    Designs(State s) {
        this.s = s;
    }

    Res handle(Req r) {
        // The catalog can be browsed signed out
        if (r.at("GET", "brand/companies/*/campaigns")) return Res.ok(campaigns(r));
        if (r.at("GET", "brand/companies/*/formats")) return Res.ok(values(s.formats));
        if (r.at("GET", "brand/companies/*/templates")) return Res.ok(templates(r, null, null));
        if (r.at("GET", "brand/companies/*/campaigns/*/templates")) return Res.ok(templates(r, "campaign", State.num(r.p.get(1))));
        if (r.at("GET", "brand/companies/*/formats/*/templates")) return Res.ok(templates(r, "format", State.num(r.p.get(1))));
        if (r.at("GET", "brand/companies/*/campaigns/*")) return Res.ok(campaign(r, found(s.campaigns.get(State.num(r.p.get(1))), "campaign")));
        if (r.at("GET", "brand/companies/*/templates/*")) return Res.ok(template(r, found(s.templates.get(State.num(r.p.get(1))), "template")));
        if (r.at("GET", "v/*")) return viewer(r.p.get(0));

        if (r.at(null, "brand/companies/*/designs")) return designs(r, State.requireUser(r), State.companyId(r.p.get(0)));
        if (r.at(null, "brand/companies/*/designs/*")) return design(r, State.requireUser(r), find(r.p.get(1), State.requireUser(r)));
        if (r.at(null, "brand/designs/*")) return design(r, State.requireUser(r), find(r.p.get(0), State.requireUser(r)));
        if (r.at(null, "brand/companies/*/designs/*/permissions")) return permissions(r, State.requireUser(r), find(r.p.get(1), State.requireUser(r)), null);
        if (r.at(null, "brand/companies/*/designs/*/permissions/*")) return permissions(r, State.requireUser(r), find(r.p.get(1), State.requireUser(r)), r.p.get(2));
        if (r.at("POST", "generatelink")) return generateLink(r, State.requireUser(r));
        if (r.at("GET", "brand/companies/*/templates/*/templatepermissions/me")) return templatePermissions(r);
        if (r.at("POST", "brand/companies/*/content-automations/*")) return automate(r, State.requireUser(r), State.companyId(r.p.get(0)), r.p.get(1));

        if (r.at("POST", "brand/companies/*/designs-folders")) return createFolder(r, State.requireUser(r), State.companyId(r.p.get(0)));
        if (r.at("GET", "brand/companies/*/designs-folders/*/children")) return children(State.requireUser(r), State.companyId(r.p.get(0)), r.p.get(1));
        if (r.at("GET", "brand/companies/*/designs-folders/*/resources")) return resources(r, State.requireUser(r), State.companyId(r.p.get(0)), r.p.get(1));
        if (r.at(null, "brand/companies/*/designs-folders/*")) return folder(r, State.requireUser(r), State.companyId(r.p.get(0)), State.num(r.p.get(1)));

        if (r.at(null, "business/projects/*")) return project(r, State.requireUser(r), find(r.p.get(0), State.requireUser(r)));
        if (r.at("POST", "business/projects/*/pages")) return addPage(r, State.requireUser(r), find(r.p.get(0), State.requireUser(r)));
        if (r.at(null, "business/projects/*/pages/*")) return page(r, State.requireUser(r), find(r.p.get(0), State.requireUser(r)), State.num(r.p.get(1)));
        if (r.at("GET", "business/projects/*/pages/*/versions")) return versions(find(r.p.get(0), State.requireUser(r)), State.num(r.p.get(1)));

        if (r.seg.length >= 4 && r.seg[0].equals("brand") && r.seg[1].equals("companies") && (r.seg[3].equals("assets") || r.seg[3].equals("library")))
            return assets(r, State.requireUser(r));

        if (r.at("GET", "schedulepost/getposts")) return posts(r, State.requireUser(r));
        if (r.at("GET", "schedulepost/*")) return Res.ok(socialAccount(r, State.requireUser(r), r.p.get(0)));
        if (r.at("POST", "schedulepost")) return schedule(r, State.requireUser(r));
        if (r.at("POST", "schedulepost/editpost")) return editPosts(r, State.requireUser(r));
        if (r.at("POST", "schedulepost/deletepost")) return deletePosts(r, State.requireUser(r));
        if (r.at("POST", "postscheduled/postnow")) return postNow(r, State.requireUser(r));
        return null;
    }

    private static List<Object> values(Map<Long, Map<String, Object>> records) {
        return new ArrayList<>(records.values());
    }

    private static <T> T found(T record, String what) {
        if (record == null) throw new Fail(404, "No such " + what);
        return record;
    }

    // Catalog

    private Map<String, Object> template(Req r, Map<String, Object> t) {
        Map<String, Object> v = Json.copy(t);
        v.put("url", r.base() + "design/template/" + t.get("id") + "/400");
        if (!r.hasQuery("placeholders")) {
            v.remove("placeholders");
            v.remove("user_input_mappings");
            v.remove("placeholders_configuration");
            v.remove("groups");
        }
        return v;
    }

    /** A campaign; its automation placeholders only when asked for with "placeholders". */
    private static Map<String, Object> campaign(Req r, Map<String, Object> c) {
        Map<String, Object> v = Json.copy(c);
        if (!r.hasQuery("placeholders")) {
            v.remove("placeholders");
            v.remove("user_input_mappings");
        }
        return v;
    }

    private List<Object> campaigns(Req r) {
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> c : s.campaigns.values()) list.add(campaign(r, c));
        return list;
    }

    /**
     * Content automation: designs made from a template ("template") or from every template of a
     * campaign ("collection") with the placeholder values sent. The request is kept as pending; the
     * server reports the designs later (push, websocket), so 201 carries only the request id.
     */
    @SuppressWarnings("unchecked")
    private Res automate(Req r, Map<String, Object> u, long companyId, String kind) {
        s.requirePermission(companyId, u, "designs_create");
        if (!(r.json instanceof Map)) throw new Fail(400, "JSON body required");
        Map<String, Object> body = (Map<String, Object>) r.json;
        if (kind.equals("template")) found(s.templates.get(State.num(body.get("template"))), "template");
        else if (kind.equals("collection")) found(s.campaigns.get(State.num(body.get("campaign"))), "campaign");
        else throw new Fail(404, "No endpoint " + r.method + " /" + r.path);
        if (!(body.get("placeholders") instanceof Map)) throw new Fail(422, "placeholders required");
        String id = s.randomHex(12);
        Map<String, Object> request = Json.obj("id", id, "type", kind, "status", "pending", "created_at", State.date(System.currentTimeMillis()));
        request.put("_owner", State.uid(u));
        request.put("_company", companyId);
        request.put("params", Json.copy(body));
        s.automations.add(request);
        return Res.json(201, Json.obj("id", id, "type", kind, "status", "pending"));
    }

    /** The templates (of a campaign or format); "q" keeps those whose name holds it. */
    private List<Object> templates(Req r, String field, Long value) {
        String q = r.q("q");
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> t : s.templates.values())
            if ((field == null || State.num(t.get(field)) == value)
                    && (q == null || String.valueOf(t.get("name")).toLowerCase(Locale.US).contains(q.toLowerCase(Locale.US))))
                list.add(template(r, t));
        return list;
    }

    /**
     * A premium template the user has not bought keeps its restrictions. The id is a template's, or a design's
     * (the page list asks by the design's id): the permissions of the template that design was made from.
     */
    @SuppressWarnings("unchecked")
    private Res templatePermissions(Req r) {
        Map<String, Object> t = s.templates.get(State.num(r.p.get(1)));
        if (t == null && r.user != null) t = s.templates.get(State.num(find(r.p.get(1), r.user).get("template")));
        found(t, "template");
        Map<String, Object> restrictions = Json.copy((Map<String, Object>) t.get("restrictions"));
        boolean owned = r.user != null && ((List<Object>) r.user.get("_expenses")).contains(t.get("id"));
        if (State.bool(t.get("is_premium")) && !owned) {
            restrictions.put("function_download", false);
            restrictions.put("function_print_file", false);
        }
        return Res.ok(restrictions);
    }

    // Designs

    /** A design by numeric id or encoded id that [user] sees; 404 otherwise. */
    Map<String, Object> find(String id, Map<String, Object> user) {
        for (Map<String, Object> d : s.designs.values())
            if ((id.equals(d.get("encoded_id")) || id.equals(String.valueOf(d.get("id")))) && (s.sees(d, user) || shared(d, user)))
                return d;
        throw new Fail(404, "No such design");
    }

    @SuppressWarnings("unchecked")
    private boolean shared(Map<String, Object> d, Map<String, Object> user) {
        for (Object p : (List<Object>) d.get("permissions"))
            if (State.num(((Map<String, Object>) p).get("user_id")) == State.uid(user)) return true;
        return false;
    }

    private Res designs(Req r, Map<String, Object> u, long companyId) {
        s.requireCompany(companyId, u);
        if (r.method.equals("POST")) return create(r, u, companyId);
        if (!r.method.equals("GET")) throw new Fail(405, "Method not allowed");
        String q = r.q("q");
        // q[name.keyword]: the exact name, as a keyword field matches it
        String keyword = r.q("q[name.keyword]");
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> d : s.designs.values()) {
            if (State.num(d.get("_company")) != companyId || !s.sees(d, u)) continue;
            if (r.hasQuery("pdf") && !State.bool(d.get("is_pdf")) && !"false".equals(r.q("pdf"))) continue;
            if (q != null && !q.isEmpty() && !(String.valueOf(d.get("name")) + " " + d.get("description")).toLowerCase(Locale.US).contains(q.toLowerCase(Locale.US)))
                continue;
            if (keyword != null && !keyword.equals(d.get("name"))) continue;
            list.add(d);
        }
        return Res.ok(page(r, list));
    }

    /** Newest first, then "first" and "limit" from the query. */
    private static List<Object> page(Req r, List<Map<String, Object>> list) {
        list.sort(Comparator.comparingLong((Map<String, Object> d) -> State.num(d.get("updated_at"))).reversed()
                .thenComparing(Comparator.comparingLong((Map<String, Object> d) -> State.num(d.get("id"))).reversed()));
        int first = Math.max(0, r.qInt("first", 0));
        int limit = Math.max(0, r.qInt("limit", 50));
        List<Object> out = new ArrayList<>();
        for (int k = first; k < list.size() && out.size() < limit; k++) out.add(list.get(k));
        return out;
    }

    @SuppressWarnings("unchecked")
    private Res create(Req r, Map<String, Object> u, long companyId) {
        if (companyId != State.PERSONAL) s.requirePermission(companyId, u, "designs_create");
        Map<String, Object> b = r.body();
        double width, height;
        String unit;
        long formatId = 0;
        long templateId = -1;
        String name = b.get("name") == null ? null : b.get("name").toString();
        String background = "#FFFFFF";
        Map<String, Object> basedOn = b.get("based_on") == null ? null : find(String.valueOf(b.get("based_on")), u);
        if (basedOn != null) {
            // A duplicate: the source's name, format and pages
            Map<String, Object> first = (Map<String, Object>) ((List<Object>) basedOn.get("pages")).get(0);
            formatId = basedOn.get("format") == null ? 0 : State.num(basedOn.get("format"));
            width = State.dbl(first.get("width"), 1080);
            height = State.dbl(first.get("height"), 1080);
            unit = String.valueOf(first.get("unit"));
            if (name == null) name = String.valueOf(basedOn.get("name"));
        } else if (b.get("template") != null && State.num(b.get("template")) > 0) {
            Map<String, Object> t = found(s.templates.get(State.num(b.get("template"))), "template");
            if (State.bool(t.get("is_premium"))) {
                // Premium templates are paid with credits; there is no subscription here
                List<Object> owned = (List<Object>) u.get("_expenses");
                if (!owned.contains(t.get("id"))) {
                    Map<String, Object> format = s.formats.get(State.num(t.get("format")));
                    long price = t.get("credits") != null ? State.num(t.get("credits")) : format != null && "presentation".equals(format.get("key")) ? 2 : 1;
                    long funds = State.num(u.get("_funds"));
                    if (funds < price)
                        throw new Fail(402, Json.obj("message", "This template needs " + price + " credits", "required_credits", price, "available_funds", funds));
                    u.put("_funds", funds - price);
                    owned.add(t.get("id"));
                }
            }
            templateId = State.num(t.get("id"));
            formatId = State.num(t.get("format"));
            width = State.dbl(t.get("width"), 1080);
            height = State.dbl(t.get("height"), 1080);
            unit = String.valueOf(t.get("unit"));
            background = String.valueOf(t.get("background"));
            if (name == null) name = String.valueOf(t.get("name"));
        } else if (b.get("format") != null && s.formats.containsKey(State.num(b.get("format")))) {
            Map<String, Object> f = s.formats.get(State.num(b.get("format")));
            formatId = State.num(f.get("id"));
            width = State.dbl(f.get("width"), 1080);
            height = State.dbl(f.get("height"), 1080);
            unit = String.valueOf(f.get("unit"));
            if (name == null) name = String.valueOf(f.get("name"));
        } else {
            // A size of its own: "custom_format" {width, height, unit}, or the same keys at the top level
            Map<String, Object> size = b.get("custom_format") instanceof Map ? (Map<String, Object>) b.get("custom_format") : b;
            width = State.dbl(size.get("width"), 1080);
            height = State.dbl(size.get("height"), 1080);
            unit = size.get("unit") == null ? "px" : size.get("unit").toString();
            if (width <= 0 || height <= 0) throw new Fail(400, "Width and height must be positive");
        }
        long folder = State.num(b.get("folder"));
        if (folder != 0) folderOf(folder, u, companyId);

        long id = s.id();
        String encoded = s.randomHex(6);
        Map<String, Object> d = Json.obj(
                "id", id,
                "encoded_id", encoded,
                "name", name == null ? "Untitled design" : name,
                "description", "",
                "folder", folder,
                "format", formatId == 0 ? null : String.valueOf(formatId),
                "is_team_shared", false,
                "is_sharable", true,
                "is_printable", true,
                "is_multipage", true,
                "is_public", false,
                "created_at", State.now(),
                "updated_at", State.now(),
                "has_missing_fonts", false,
                "has_missing_format", false,
                "permissions", new ArrayList<>(),
                "is_being_processed", false,
                "is_broken", false,
                "is_pdf", State.bool(b.get("pdf")) || r.hasQuery("pdf"),
                "template", templateId,
                "pages", new ArrayList<>(),
                "viewer_url", "",
                "created_by_id", u.get("id"),
                "master_bucket", BUCKET);
        d.put("_company", companyId);
        d.put("_owner", u.get("id"));
        s.designs.put(id, d);
        if (basedOn != null) {
            d.put("is_pdf", basedOn.get("is_pdf"));
            for (Object o : (List<Object>) basedOn.get("pages")) {
                Map<String, Object> source = (Map<String, Object>) o;
                newPage(r, d, State.dbl(source.get("width"), width), State.dbl(source.get("height"), height), String.valueOf(source.get("unit")),
                        formatId, String.valueOf(source.get("background")), -1);
            }
            return Res.json(201, d);
        }
        int pageCount = (int) Math.max(1, Math.min(100, State.num(b.get("pages")) > 0 ? State.num(b.get("pages")) : 1));
        for (int k = 0; k < pageCount; k++) newPage(r, d, width, height, unit, formatId, background, -1);
        return Res.json(201, d);
    }

    @SuppressWarnings("unchecked")
    Map<String, Object> newPage(Req r, Map<String, Object> d, double width, double height, String unit, long formatId, String background, int index) {
        long pageId = s.id();
        Map<String, Object> p = Json.obj(
                "id", pageId,
                "project_id", d.get("encoded_id"),
                "width", width,
                "height", height,
                "unit", unit,
                "format_id", formatId == 0 ? "" : String.valueOf(formatId),
                "last_mod", State.now(),
                "background", background,
                "thumbnail", r.base() + "design/generatejpegonthefly/" + d.get("encoded_id") + "/400?page=" + pageId);
        p.put("_versions", new ArrayList<>());
        List<Object> pages = (List<Object>) d.get("pages");
        if (index < 0 || index > pages.size()) pages.add(p);
        else pages.add(index, p);
        version(p);
        return p;
    }

    @SuppressWarnings("unchecked")
    private void version(Map<String, Object> page) {
        List<Object> versions = (List<Object>) page.get("_versions");
        long id = s.id();
        versions.add(0, Json.obj("versionId", String.valueOf(id), "previewName", page.get("id") + "-" + id + ".jpg", "_time", System.currentTimeMillis()));
    }

    @SuppressWarnings("unchecked")
    private Res design(Req r, Map<String, Object> u, Map<String, Object> d) {
        switch (r.method) {
            case "GET":
                return Res.ok(d);
            case "PATCH":
            case "PUT": {
                Map<String, Object> b = r.body();
                for (String key : new String[]{"name", "description"})
                    if (b.get(key) != null) d.put(key, b.get(key).toString());
                for (String key : new String[]{"is_public", "is_team_shared", "is_sharable", "is_printable"})
                    if (b.containsKey(key)) d.put(key, State.bool(b.get(key)));
                if (b.containsKey("folder")) {
                    long folder = State.num(b.get("folder"));
                    if (folder != 0) folderOf(folder, u, State.num(d.get("_company")));
                    d.put("folder", folder);
                }
                if (b.get("pages") instanceof List) reorder(d, (List<Object>) b.get("pages"));
                d.put("updated_at", State.now());
                return Res.ok(d);
            }
            case "DELETE":
                if (State.num(d.get("_owner")) != State.uid(u) && !s.hasPermission(State.num(d.get("_company")), u, "designs_create"))
                    throw new Fail(403, "Not your design");
                s.designs.remove(State.num(d.get("id")));
                return Res.json(204, null);
            default:
                throw new Fail(405, "Method not allowed");
        }
    }

    /** Puts the pages in the order of [order] ({"id": pageId} or ids); unknown ids are refused. */
    @SuppressWarnings("unchecked")
    private void reorder(Map<String, Object> d, List<Object> order) {
        List<Object> pages = (List<Object>) d.get("pages");
        List<Object> sorted = new ArrayList<>();
        for (Object o : order) {
            long id = State.num(o instanceof Map ? ((Map<String, Object>) o).get("id") : o);
            Object match = null;
            for (Object p : pages) if (State.num(((Map<String, Object>) p).get("id")) == id) match = p;
            if (match == null || sorted.contains(match)) throw new Fail(400, "Unknown page " + id);
            sorted.add(match);
        }
        if (sorted.size() != pages.size()) throw new Fail(400, "Every page must be listed once");
        pages.clear();
        pages.addAll(sorted);
    }

    @SuppressWarnings("unchecked")
    private Res permissions(Req r, Map<String, Object> u, Map<String, Object> d, String permissionId) {
        List<Object> permissions = (List<Object>) d.get("permissions");
        if (permissionId == null && r.method.equals("GET")) return Res.ok(permissions);
        if (State.num(d.get("_owner")) != State.uid(u)) throw new Fail(403, "Only the owner shares the design");
        if (permissionId == null && r.method.equals("POST")) {
            Map<String, Object> b = r.body();
            Map<String, Object> target = b.get("user") != null ? s.users.get(State.num(b.get("user"))) : s.userByEmail(r.str("email"));
            if (target == null) throw new Fail(404, "No such user");
            long id = s.id();
            Map<String, Object> p = Json.obj("id", id, "user_id", target.get("id"), "email", target.get("email"),
                    "nickname", target.get("nickname"), "permission", b.get("permission") == null ? "edit" : b.get("permission").toString());
            permissions.add(p);
            s.notify(State.uid(target), "inked", "inkive", Json.obj("design_id", d.get("id"), "encoded_id", d.get("encoded_id")), u)
                    .putAll(Json.obj("scrapbook_name", d.get("name"), "inkive_id", String.valueOf(d.get("id"))));
            return Res.json(201, p);
        }
        if (permissionId != null && r.method.equals("DELETE")) {
            boolean removed = permissions.removeIf(p -> String.valueOf(((Map<String, Object>) p).get("id")).equals(permissionId));
            if (!removed) throw new Fail(404, "No such permission");
            return Res.ok(Json.obj("status", "success"));
        }
        throw new Fail(405, "Method not allowed");
    }

    private Res generateLink(Req r, Map<String, Object> u) {
        String id = r.str("id");
        if (id == null) throw new Fail(400, "No design id");
        Map<String, Object> d = find(id, u);
        d.put("viewer_url", r.base() + "v/" + d.get("encoded_id"));
        d.put("_link", true);
        return Res.ok(d.get("viewer_url"));
    }

    @SuppressWarnings("unchecked")
    private Res viewer(String encodedId) {
        for (Map<String, Object> d : s.designs.values())
            if (encodedId.equals(d.get("encoded_id")) && (State.bool(d.get("is_public")) || Boolean.TRUE.equals(d.get("_link")))) {
                StringBuilder html = new StringBuilder("<html><head><title>").append(escape(d.get("name"))).append("</title></head><body><h1>")
                        .append(escape(d.get("name"))).append("</h1>");
                for (Object p : (List<Object>) d.get("pages"))
                    html.append("<img src=\"/design/generatejpegonthefly/").append(encodedId).append("/800?page=").append(((Map<String, Object>) p).get("id")).append("\"/>");
                return Res.bytes(200, html.append("</body></html>").toString().getBytes(StandardCharsets.UTF_8), "text/html; charset=utf-8");
            }
        throw new Fail(404, "No such design");
    }

    private static String escape(Object text) {
        return String.valueOf(text).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    // Pages

    @SuppressWarnings("unchecked")
    private Res project(Req r, Map<String, Object> u, Map<String, Object> d) {
        if (r.method.equals("GET")) return Res.ok(d);
        if (!r.method.equals("PATCH") && !r.method.equals("PUT")) throw new Fail(405, "Method not allowed");
        Map<String, Object> b = r.body();
        if (b.get("pages") instanceof List) reorder(d, (List<Object>) b.get("pages"));
        if (b.get("name") != null) d.put("name", b.get("name").toString());
        d.put("updated_at", State.now());
        return Res.ok(Json.obj("status", "success", "pages", d.get("pages")));
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> pageOf(Map<String, Object> d, long pageId) {
        for (Object p : (List<Object>) d.get("pages"))
            if (State.num(((Map<String, Object>) p).get("id")) == pageId) return (Map<String, Object>) p;
        throw new Fail(404, "No such page");
    }

    @SuppressWarnings("unchecked")
    private Res addPage(Req r, Map<String, Object> u, Map<String, Object> d) {
        Map<String, Object> b = r.body();
        List<Object> pages = (List<Object>) d.get("pages");
        Map<String, Object> p;
        if (b.get("based_on") != null) {
            Map<String, Object> source = pageOf(d, State.num(b.get("based_on")));
            p = newPage(r, d, State.dbl(source.get("width"), 1080), State.dbl(source.get("height"), 1080), String.valueOf(source.get("unit")),
                    State.num(source.get("format_id")), String.valueOf(source.get("background")), pages.indexOf(source) + 1);
        } else {
            Map<String, Object> last = (Map<String, Object>) pages.get(pages.size() - 1);
            p = newPage(r, d, State.dbl(b.get("width"), State.dbl(last.get("width"), 1080)), State.dbl(b.get("height"), State.dbl(last.get("height"), 1080)),
                    b.get("unit") == null ? String.valueOf(last.get("unit")) : b.get("unit").toString(), State.num(b.get("format")), "#FFFFFF", -1);
        }
        d.put("updated_at", State.now());
        return Res.ok(Json.obj("status", "success", "page", p, "id", p.get("id")));
    }

    @SuppressWarnings("unchecked")
    private Res page(Req r, Map<String, Object> u, Map<String, Object> d, long pageId) {
        Map<String, Object> p = pageOf(d, pageId);
        switch (r.method) {
            case "GET":
                return Res.ok(p);
            case "DELETE": {
                List<Object> pages = (List<Object>) d.get("pages");
                if (pages.size() == 1) throw new Fail(409, Json.obj("status", "error", "message", "A design keeps at least one page"));
                pages.remove(p);
                d.put("updated_at", State.now());
                return Res.ok(Json.obj("status", "success"));
            }
            case "PATCH":
            case "PUT": {
                Map<String, Object> b = r.body();
                for (String key : new String[]{"width", "height"})
                    if (b.get(key) != null) p.put(key, State.dbl(b.get(key), State.dbl(p.get(key), 1)));
                for (String key : new String[]{"unit", "background", "animation"})
                    if (b.get(key) != null) p.put(key, b.get(key).toString());
                p.put("last_mod", State.now());
                d.put("updated_at", State.now());
                version(p);
                return Res.ok(Json.obj("status", "success", "page", p));
            }
            default:
                throw new Fail(405, "Method not allowed");
        }
    }

    @SuppressWarnings("unchecked")
    private Res versions(Map<String, Object> d, long pageId) {
        List<Object> out = new ArrayList<>();
        long now = System.currentTimeMillis();
        for (Object o : (List<Object>) pageOf(d, pageId).get("_versions")) {
            Map<String, Object> v = Json.copy((Map<String, Object>) o);
            long time = State.num(((Map<String, Object>) o).get("_time"));
            v.put("creationTime", time / 1000);
            v.put("secondsAgo", (now - time) / 1000);
            out.add(v);
        }
        return Res.ok(out);
    }

    // Folders

    private Map<String, Object> folderOf(long id, Map<String, Object> u, long companyId) {
        Map<String, Object> f = s.folders.get(id);
        if (f == null || State.num(f.get("_company")) != companyId || !s.sees(f, u)) throw new Fail(404, "No such folder");
        return f;
    }

    private Res createFolder(Req r, Map<String, Object> u, long companyId) {
        s.requireCompany(companyId, u);
        String name = r.str("name");
        if (name == null || name.trim().isEmpty()) throw new Fail(400, "A name is required");
        long parent = State.num(first(r.body(), "parent", "folder"));
        if (parent != 0) folderOf(parent, u, companyId);
        long id = s.id();
        Map<String, Object> f = Json.obj("id", id, "name", name.trim(), "parent", parent, "created_at", State.now(), "updated_at", State.now());
        f.put("_company", companyId);
        f.put("_owner", u.get("id"));
        s.folders.put(id, f);
        return Res.json(201, f);
    }

    private static Object first(Map<String, Object> b, String... keys) {
        for (String k : keys) if (b.get(k) != null) return b.get(k);
        return null;
    }

    private Res children(Map<String, Object> u, long companyId, String parentId) {
        s.requireCompany(companyId, u);
        long parent = parentId.equals("root") ? 0 : State.num(folderOf(State.num(parentId), u, companyId).get("id"));
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> f : s.folders.values())
            if (State.num(f.get("_company")) == companyId && s.sees(f, u) && State.num(f.get("parent")) == parent) list.add(f);
        return Res.ok(list);
    }

    private Res resources(Req r, Map<String, Object> u, long companyId, String folderId) {
        s.requireCompany(companyId, u);
        long folder = folderId.equals("root") ? 0 : State.num(folderId);
        if (folder != 0) folderOf(folder, u, companyId);
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> d : s.designs.values())
            if (State.num(d.get("_company")) == companyId && s.sees(d, u) && State.num(d.get("folder")) == folder
                    && (!"true".equals(r.q("pdf")) || State.bool(d.get("is_pdf"))))
                list.add(d);
        return Res.ok(page(r, list));
    }

    private Res folder(Req r, Map<String, Object> u, long companyId, long id) {
        s.requireCompany(companyId, u);
        Map<String, Object> f = folderOf(id, u, companyId);
        switch (r.method) {
            case "GET":
                return Res.ok(f);
            case "PATCH":
            case "PUT": {
                Map<String, Object> b = r.body();
                if (b.get("name") != null) f.put("name", b.get("name").toString());
                Object parent = first(b, "folder", "parent");
                if (parent != null) {
                    long target = State.num(parent);
                    // A folder cannot move into itself or below itself
                    for (long k = target; k != 0; k = State.num(folderOf(k, u, companyId).get("parent")))
                        if (k == id) throw new Fail(400, "A folder cannot be moved into itself");
                    f.put("parent", target);
                }
                f.put("updated_at", State.now());
                return Res.ok(f);
            }
            case "DELETE": {
                // What the folder held moves up to its parent
                long parent = State.num(f.get("parent"));
                for (Map<String, Object> d : s.designs.values()) if (State.num(d.get("folder")) == id) d.put("folder", parent);
                for (Map<String, Object> c : s.folders.values()) if (State.num(c.get("parent")) == id) c.put("parent", parent);
                s.folders.remove(id);
                return Res.json(204, null);
            }
            default:
                throw new Fail(405, "Method not allowed");
        }
    }

    // Brand kit: brand/companies/<key>/(assets|library)/<type>s[/<id>]

    @SuppressWarnings("unchecked")
    private Res assets(Req r, Map<String, Object> u) {
        if (r.seg.length < 5 || r.seg.length > 6) return null;
        long companyId = State.companyId(r.seg[2]);
        s.requireCompany(companyId, u);
        String area = r.seg[3];
        String kind = r.seg[4];
        String type = kind.endsWith("s") ? kind.substring(0, kind.length() - 1) : kind;
        if (r.seg.length == 5) {
            if (r.method.equals("GET")) {
                List<String> in = r.query.get("in[]");
                String folder = r.q("folder");
                List<Object> list = new ArrayList<>();
                for (Map<String, Object> a : s.assets.values()) {
                    if (!kind.equals(a.get("_kind")) || !area.equals(a.get("_area")) || State.num(a.get("_company")) != companyId || !s.sees(a, u)) continue;
                    if (in != null && !in.contains(String.valueOf(a.get("id")))) continue;
                    if (folder != null && State.num(folder) != State.num(a.get("folder"))) continue;
                    list.add(a);
                }
                list.sort(Comparator.comparingLong(a -> State.num(((Map<String, Object>) a).get("order"))));
                return Res.ok(list);
            }
            if (!r.method.equals("POST")) throw new Fail(405, "Method not allowed");
            if (companyId != State.PERSONAL) s.requirePermission(companyId, u, "assets_manage");
            List<Object> created = new ArrayList<>();
            List<Object> items = r.json instanceof List ? (List<Object>) r.json : Json.list(r.body());
            for (Object item : items) {
                if (!(item instanceof Map)) throw new Fail(400, "An asset must be an object");
                long id = s.id();
                Map<String, Object> a = Json.obj("id", id, "type", type, "folder", 0L, "order", (long) s.assets.size(), "meta", null, "licence", null, "tags", Json.list());
                a.putAll(Json.copy((Map<String, Object>) item));
                a.put("id", id);
                a.put("created_at", State.now());
                a.put("_kind", kind);
                a.put("_area", area);
                a.put("_company", companyId);
                a.put("_owner", u.get("id"));
                s.assets.put(id, a);
                created.add(a);
            }
            return Res.json(201, r.json instanceof List ? created : created.get(0));
        }
        Map<String, Object> a = s.assets.get(State.num(r.seg[5]));
        if (a == null || !kind.equals(a.get("_kind")) || State.num(a.get("_company")) != companyId || !s.sees(a, u))
            throw new Fail(404, Json.obj("message", "No such " + type));
        switch (r.method) {
            case "GET":
                return Res.ok(a);
            case "PATCH":
            case "PUT":
                if (companyId != State.PERSONAL) s.requirePermission(companyId, u, "assets_manage");
                for (Map.Entry<String, Object> e : r.body().entrySet())
                    if (!e.getKey().equals("id") && !e.getKey().startsWith("_")) a.put(e.getKey(), Json.copy(e.getValue()));
                a.put("updated_at", State.now());
                return Res.ok(a);
            case "DELETE":
                if (companyId != State.PERSONAL) s.requirePermission(companyId, u, "assets_manage");
                s.assets.remove(State.num(a.get("id")));
                return Res.json(204, null);
            default:
                throw new Fail(405, "Method not allowed");
        }
    }

    // Scheduled posts: one record per target and time

    private Res posts(Req r, Map<String, Object> u) {
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> p : s.posts.values()) {
            if (State.num(p.get("_owner")) != State.uid(u)) continue;
            boolean keep = true;
            for (Map.Entry<String, List<String>> e : r.query.entrySet()) {
                String key = e.getKey();
                String value = e.getValue().get(0);
                if (key.equals("posted")) keep &= State.bool(p.get("posted")) == State.bool(value);
                else if (p.containsKey(key)) keep &= String.valueOf(p.get(key)).equals(value);
            }
            if (keep) list.add(p);
        }
        return Res.ok(list);
    }

    /**
     * The account that a network's sign-in code (schedulepost/<network>?code=&state=) gives: no network is
     * reachable from here, so the user's own account of that network, with a token for the code that
     * expires in 60 days.
     */
    private Map<String, Object> socialAccount(Req r, Map<String, Object> u, String network) {
        String code = r.q("code");
        if (code == null || code.isEmpty() || r.q("state") == null) throw new Fail(400, "code and state required");
        String key = network + " " + State.uid(u);
        Map<String, Object> account = Json.copy(socialAccounts.computeIfAbsent(key, k -> Json.obj("id", String.valueOf(s.id()), "name", u.get("nickname"))));
        account.put("token", State.sha256(key + " " + code));
        account.put("expires", System.currentTimeMillis() + 60L * 24 * 3600 * 1000);
        return account;
    }

    @SuppressWarnings("unchecked")
    private Res schedule(Req r, Map<String, Object> u) {
        Map<String, Object> b = r.body();
        if (!(b.get("targets") instanceof List) || ((List<Object>) b.get("targets")).isEmpty()) throw new Fail(400, "No targets");
        if (!(b.get("schedule_times") instanceof List) || ((List<Object>) b.get("schedule_times")).isEmpty()) throw new Fail(400, "No schedule times");
        Map<String, Object> design = find(String.valueOf(b.get("project_id")), u);
        pageOf(design, State.num(b.get("design_id")));
        List<Object> ids = new ArrayList<>();
        for (Object time : (List<Object>) b.get("schedule_times")) {
            Long when = State.parseDate(String.valueOf(time));
            if (when == null) throw new Fail(400, "Unreadable time " + time);
            for (Object t : (List<Object>) b.get("targets")) {
                Map<String, Object> target = (Map<String, Object>) t;
                Map<String, Object> data = target.get("additional_data") instanceof Map ? (Map<String, Object>) target.get("additional_data") : Json.obj();
                long id = s.id();
                Map<String, Object> post = Json.obj(
                        "id", String.valueOf(id),
                        "project_id", design.get("encoded_id"),
                        "design_id", State.num(b.get("design_id")),
                        "social_network_type", target.get("social_network_type"),
                        "social_network_id", target.get("social_network_id"),
                        "schedule_time", State.date(when),
                        "posted", 0L,
                        "posting_failed", false,
                        "additional_data", Json.copy(data),
                        "post_image", r.base() + "design/generatejpegonthefly/" + design.get("encoded_id") + "/1080?page=" + State.num(b.get("design_id")),
                        "modified", State.now());
                post.put("_owner", u.get("id"));
                s.posts.put(id, post);
                ids.add(String.valueOf(id));
            }
        }
        return Res.ok(Json.obj("status", "success", "post_ids", ids));
    }

    @SuppressWarnings("unchecked")
    private List<Map<String, Object>> ownPosts(Req r, Map<String, Object> u) {
        Object ids = r.body().get("post_ids");
        if (ids == null) ids = r.body().get("post_id") == null ? null : Json.list(r.body().get("post_id"));
        if (!(ids instanceof List) || ((List<Object>) ids).isEmpty()) throw new Fail(400, "No post ids");
        List<Map<String, Object>> out = new ArrayList<>();
        for (Object id : (List<Object>) ids) {
            Map<String, Object> p = s.posts.get(State.num(id));
            if (p == null || State.num(p.get("_owner")) != State.uid(u)) throw new Fail(404, "No such post " + id);
            out.add(p);
        }
        return out;
    }

    @SuppressWarnings("unchecked")
    private Res editPosts(Req r, Map<String, Object> u) {
        Map<String, Object> edit = r.body().get("edit_data") instanceof Map ? (Map<String, Object>) r.body().get("edit_data") : new LinkedHashMap<>();
        List<Map<String, Object>> posts = ownPosts(r, u);
        Long when = edit.containsKey("schedule_time") ? State.parseDate(String.valueOf(edit.get("schedule_time"))) : null;
        if (edit.containsKey("schedule_time") && when == null) throw new Fail(400, "Unreadable time");
        for (Map<String, Object> p : posts) {
            if (edit.containsKey("posted")) p.put("posted", State.bool(edit.get("posted")) ? 1L : 0L);
            if (when != null) p.put("schedule_time", State.date(when));
            for (String key : new String[]{"text", "caption", "link"})
                if (edit.get(key) != null) ((Map<String, Object>) p.get("additional_data")).put(key, edit.get(key).toString());
            p.put("modified", State.now());
        }
        return Res.ok(Json.obj("status", "success"));
    }

    private Res deletePosts(Req r, Map<String, Object> u) {
        for (Map<String, Object> p : ownPosts(r, u)) s.posts.remove(State.num(p.get("id")));
        return Res.ok(Json.obj("status", "success"));
    }

    /** No social network is reachable from here: the posts are recorded as posted now. */
    private Res postNow(Req r, Map<String, Object> u) {
        for (Map<String, Object> p : ownPosts(r, u)) {
            p.put("posted", 1L);
            p.put("schedule_time", State.date(System.currentTimeMillis()));
            p.put("modified", State.now());
        }
        return Res.ok(Json.obj("status", "success"));
    }
}
