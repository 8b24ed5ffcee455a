// Stands in for the app's backend (not reachable here): its print order and address endpoints.
package stubs.server;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Print orders of designs and the postal addresses they are shipped to. An order is quoted from a
 * price list once it has a delivery address; it is never paid or sent to a printer here.
 */
final class Printing {
    private static final List<Object> COUNTRIES = Json.list("us", "gb", "de", "fr", "es", "it");
    private static final List<Object> SIZES = Json.list("a4", "a5", "letter", "business_card");
    /** Width and height in mm of each paper size, in the order of SIZES. */
    private static final double[][] SIZE_MM = {{210, 297}, {148, 210}, {215.9, 279.4}, {88.9, 50.8}};
    private static final List<Object> PAPER_TYPES = Json.list("matte-170", "glossy-170");
    private static final List<Object> COATING_TYPES = Json.list("none", "glossy-protection");
    private static final List<Object> SIDE_TYPES = Json.list("single", "double");
    private static final List<Object> QUANTITIES = Json.list(10L, 25L, 50L, 100L, 250L, 500L);
    private static final String[] ADDRESS_FIELDS = {"first_name", "last_name", "company_name", "address_line1", "address_line2", "city",
            "state_code", "postcode", "country", "email", "phone", "federal_tax_id", "state_tax_id", "registration_state_code", "is_business"};
    private static final String[] REQUIRED_ADDRESS_FIELDS = {"first_name", "last_name", "address_line1", "city", "postcode", "country"};

    private final State s;

    Printing(State s) {
        this.s = s;
    }

    Res handle(Req r) {
        if (r.at(null, "business/address")) return addresses(r, State.requireUser(r));
        if (r.at(null, "business/address/*")) return address(r, State.requireUser(r), State.num(r.p.get(0)));
        if (r.at("POST", "business/print-order")) return createOrder(r, State.requireUser(r));
        if (r.at(null, "business/print-order/*")) return order(r, State.requireUser(r), r.p.get(0));
        return null;
    }

    // Addresses: each user's own book

    private Res addresses(Req r, Map<String, Object> u) {
        if (r.method.equals("GET")) {
            List<Object> list = new ArrayList<>();
            for (Map<String, Object> a : s.addresses.values())
                if (State.num(a.get("_owner")) == State.uid(u)) list.add(a);
            return Res.ok(list);
        }
        if (!r.method.equals("POST")) throw new Fail(405, "Method not allowed");
        long id = s.id();
        Map<String, Object> a = Json.obj("id", id, "created_at", State.now());
        a.put("_owner", State.uid(u));
        setAddressFields(a, r.body());
        s.addresses.put(id, a);
        return Res.json(201, a);
    }

    private Res address(Req r, Map<String, Object> u, long id) {
        Map<String, Object> a = s.addresses.get(id);
        if (a == null || State.num(a.get("_owner")) != State.uid(u)) throw new Fail(404, "No such address");
        switch (r.method) {
            case "GET":
                return Res.ok(a);
            case "PUT":
            case "PATCH":
                setAddressFields(a, r.body());
                return Res.ok(a);
            case "DELETE":
                for (Map<String, Object> o : s.printOrders.values())
                    if (State.num(o.get("recipient_address")) == id || State.num(o.get("billing_address")) == id)
                        throw new Fail(409, "The address is used by a print order");
                s.addresses.remove(id);
                return Res.json(204, null);
            default:
                throw new Fail(405, "Method not allowed");
        }
    }

    /** Copies the known fields of [body] onto [a]; the result must hold a complete address. */
    private static void setAddressFields(Map<String, Object> a, Map<String, Object> body) {
        Map<String, Object> updated = Json.copy(a);
        for (String key : ADDRESS_FIELDS)
            if (body.containsKey(key)) updated.put(key, body.get(key));
        for (String key : REQUIRED_ADDRESS_FIELDS)
            if (updated.get(key) == null || updated.get(key).toString().trim().isEmpty()) throw new Fail(400, Json.obj("error", key + " is required"));
        String country = updated.get("country").toString().toLowerCase(Locale.US);
        if (!COUNTRIES.contains(country)) throw new Fail(412, Json.obj("error", "Printing is not shipped to " + country));
        if (country.equals("us") && (updated.get("state_code") == null || updated.get("state_code").toString().isEmpty()))
            throw new Fail(412, Json.obj("error", "state_code is required in the US"));
        updated.put("country", country);
        a.putAll(updated);
    }

    // Print orders

    private Res createOrder(Req r, Map<String, Object> u) {
        Object project = r.body().get("project");
        if (!(project instanceof Map)) throw new Fail(400, "A project is required");
        String encodedId = String.valueOf(((Map<?, ?>) project).get("encoded_id"));
        Map<String, Object> design = null;
        for (Map<String, Object> d : s.designs.values())
            if (encodedId.equals(d.get("encoded_id")) && s.sees(d, u)) design = d;
        if (design == null) throw new Fail(404, "No such design");
        String country = String.valueOf(u.get("country")).toLowerCase(Locale.US);
        String id = s.randomHex(8);
        Map<String, Object> o = Json.obj("id", id, "country", COUNTRIES.contains(country) ? country : "us", "size", paperSize(design),
                "paper_type", PAPER_TYPES.get(0), "coating_type", COATING_TYPES.get(0), "side_type", SIDE_TYPES.get(0), "copies", QUANTITIES.get(0),
                "recipient_address", null, "billing_address", null, "file", null,
                "project", Json.obj("encoded_id", encodedId, "pages", ((Map<?, ?>) project).get("pages"), "is_parsed_pdf", false),
                "status", "draft", "created_at", State.now());
        o.put("_owner", State.uid(u));
        s.printOrders.put(id, o);
        return Res.json(201, view(o));
    }

    /** The paper size of the design's first page (either orientation), else the first size. */
    @SuppressWarnings("unchecked")
    private static String paperSize(Map<String, Object> design) {
        List<Object> pages = (List<Object>) design.get("pages");
        if (pages.isEmpty()) return (String) SIZES.get(0);
        Map<String, Object> page = (Map<String, Object>) pages.get(0);
        String unit = String.valueOf(page.get("unit"));
        double mm = unit.equals("mm") ? 1 : unit.equals("cm") ? 10 : unit.equals("in") ? 25.4 : 0;
        double w = State.dbl(page.get("width"), 0) * mm, h = State.dbl(page.get("height"), 0) * mm;
        for (int i = 0; i < SIZES.size(); i++) {
            double[] size = SIZE_MM[i];
            if (Math.abs(Math.min(w, h) - Math.min(size[0], size[1])) < 2 && Math.abs(Math.max(w, h) - Math.max(size[0], size[1])) < 2)
                return (String) SIZES.get(i);
        }
        return (String) SIZES.get(0);
    }

    private Res order(Req r, Map<String, Object> u, String id) {
        Map<String, Object> o = s.printOrders.get(id);
        if (o == null || State.num(o.get("_owner")) != State.uid(u)) throw new Fail(404, "No such print order");
        if (r.method.equals("GET")) return Res.ok(view(o));
        if (!r.method.equals("PUT") && !r.method.equals("PATCH")) throw new Fail(405, "Method not allowed");
        Map<String, Object> b = r.body();
        Map<String, Object> updated = Json.copy(o);
        choose(updated, b, "country", COUNTRIES);
        choose(updated, b, "size", SIZES);
        choose(updated, b, "paper_type", PAPER_TYPES);
        choose(updated, b, "coating_type", COATING_TYPES);
        choose(updated, b, "side_type", SIDE_TYPES);
        if (b.containsKey("copies")) {
            long copies = State.num(b.get("copies"));
            if (copies < (Long) QUANTITIES.get(0) || copies > (Long) QUANTITIES.get(QUANTITIES.size() - 1))
                throw new Fail(412, Json.obj("error", "copies must be between " + QUANTITIES.get(0) + " and " + QUANTITIES.get(QUANTITIES.size() - 1)));
            updated.put("copies", copies);
        }
        for (String key : new String[]{"recipient_address", "billing_address"})
            if (b.get(key) != null) {
                Map<String, Object> a = s.addresses.get(State.num(b.get(key)));
                if (a == null || State.num(a.get("_owner")) != State.uid(u)) throw new Fail(412, Json.obj("error", "No such address for " + key));
                updated.put(key, a.get("id"));
            }
        if (b.get("file") != null) updated.put("file", b.get("file").toString());
        Map<String, Object> recipient = s.addresses.get(State.num(updated.get("recipient_address")));
        if (recipient != null && !recipient.get("country").equals(updated.get("country")))
            throw new Fail(412, Json.obj("error", "The delivery address is not in " + updated.get("country")));
        o.putAll(updated);
        return Res.ok(view(o));
    }

    private static void choose(Map<String, Object> order, Map<String, Object> body, String key, List<Object> allowed) {
        if (!body.containsKey(key)) return;
        String value = String.valueOf(body.get(key)).toLowerCase(Locale.US);
        if (!allowed.contains(value)) throw new Fail(412, Json.obj("error", key + " " + value + " is not offered"));
        order.put(key, value);
    }

    /** The order with what may be chosen for it and, once it has a delivery address, its quote. */
    private Map<String, Object> view(Map<String, Object> o) {
        Map<String, Object> v = Json.copy(o);
        Map<String, Object> recipient = s.addresses.get(State.num(o.get("recipient_address")));
        List<Object> shipments = new ArrayList<>();
        if (recipient != null) {
            boolean domestic = o.get("country").equals("us");
            shipments.add(Json.obj("promise_uid", o.get("id") + "-normal", "name", "Standard", "price", domestic ? 4.5 : 9.5,
                    "min_delivery_days", domestic ? 3L : 5L, "max_delivery_days", domestic ? 5L : 9L, "service_type", "NORMAL"));
            shipments.add(Json.obj("promise_uid", o.get("id") + "-express", "name", "Express", "price", domestic ? 14.5 : 24.5,
                    "min_delivery_days", 1L, "max_delivery_days", 2L, "service_type", "EXPRESS"));
            double unit = o.get("size").equals("business_card") ? 0.1 : 0.6;
            if (o.get("side_type").equals("double")) unit *= 1.5;
            if (!o.get("coating_type").equals("none")) unit += 0.1;
            double product = Math.round(unit * State.num(o.get("copies")) * 100) / 100.0;
            v.put("quote", Json.obj("promise_uid", o.get("id") + "-quote", "currency", "USD", "product_price", product,
                    "shipping_price", ((Map<?, ?>) shipments.get(0)).get("price")));
        }
        v.put("options", Json.obj("countries", COUNTRIES, "sizes", SIZES, "paper_types", PAPER_TYPES, "coating_types", COATING_TYPES,
                "side_types", SIDE_TYPES, "quantity_types", QUANTITIES, "shipments", shipments));
        return v;
    }
}
