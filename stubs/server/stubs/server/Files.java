// Stands in for the app's backend (not reachable here): its upload, export and file endpoints.
package stubs.server;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

/**
 * Files: upload policy signing and the upload targets (S3-style form POST and the direct upload),
 * upload confirmations, design exports and previews rendered from the stored pages, and serving
 * what was stored.
 */
final class Files {
    private final State s;
    private final Designs designs;

    Files(State s, Designs designs) {
        this.s = s;
        this.designs = designs;
    }

    Res handle(Req r) {
        if (r.at("POST", "upload")) return sign(r);
        if (r.at("POST", "upload/success")) return confirm(r, false);
        if (r.at("POST", "upload/successasync")) return confirm(r, true);
        if (r.method.equals("POST") && r.path.endsWith("versionphoto/directupload")) return directUpload(r);
        if (r.at("POST", "submitorder/downloadfromeditor")) return export(r, State.requireUser(r));
        if (r.at("GET", "design/generatejpegonthefly/*/*")) return preview(r);
        if (r.at("GET", "design/template/*/*")) return templateCover(r);
        if (r.method.equals("POST") && r.form.containsKey("key") && r.form.containsKey("policy")) return s3Upload(r);
        if (r.method.equals("GET") || r.method.equals("HEAD")) {
            State.StoredFile f = s.files.get(r.path);
            if (f != null) return Res.bytes(200, f.data, f.type);
        }
        return null;
    }

    // Uploads

    private String signature(String policy) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(s.uploadSecret.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            return Base64.getEncoder().encodeToString(mac.doFinal(policy.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Signs the upload policy the app sends; it must have an expiration and a key. */
    @SuppressWarnings("unchecked")
    private Res sign(Req r) {
        if (!(r.json instanceof Map)) throw new Fail(400, "A policy object is required");
        Map<String, Object> policy = (Map<String, Object>) r.json;
        if (State.parseDate(String.valueOf(policy.get("expiration"))) == null && !String.valueOf(policy.get("expiration")).matches("\\d{4}-\\d\\d-\\d\\dT.*"))
            throw new Fail(400, "The policy needs an expiration");
        if (!(policy.get("conditions") instanceof List) || condition(policy, "key") == null) throw new Fail(400, "The policy needs a key condition");
        String encoded = Base64.getEncoder().encodeToString(Json.write(policy).getBytes(StandardCharsets.UTF_8));
        return Res.ok(Json.obj("policy", encoded, "signature", signature(encoded)));
    }

    @SuppressWarnings("unchecked")
    private static Object condition(Map<String, Object> policy, String name) {
        for (Object c : (List<Object>) policy.get("conditions")) {
            if (c instanceof Map && ((Map<String, Object>) c).containsKey(name)) return ((Map<String, Object>) c).get(name);
            if (c instanceof List && !((List<Object>) c).isEmpty() && name.equals(((List<Object>) c).get(0))) return c;
        }
        return null;
    }

    /** An S3-style form POST to "<bucket>": checked against its signed policy, stored at "<bucket>/<key>". */
    @SuppressWarnings("unchecked")
    private Res s3Upload(Req r) {
        String policyText = r.form.get("policy");
        if (!s.config.get("s3_key").equals(r.form.get("AWSAccessKeyId"))) throw new Fail(403, "Unknown access key id");
        if (!signature(policyText).equals(r.form.get("signature"))) throw new Fail(403, "Signature does not match");
        Map<String, Object> policy;
        try {
            policy = (Map<String, Object>) Json.parse(new String(Base64.getDecoder().decode(policyText), StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            throw new Fail(400, "Unreadable policy");
        }
        Long expiration = expiration(String.valueOf(policy.get("expiration")));
        if (expiration == null || expiration < System.currentTimeMillis()) throw new Fail(403, "Policy expired");
        String key = r.form.get("key");
        // The key must equal the value of a key condition given as an object; a list condition
        // such as starts-with is returned whole here and so never matches, unlike S3, which also
        // accepts a key that begins with the given prefix.
        if (!key.equals(condition(policy, "key"))) throw new Fail(403, "Key not allowed by the policy");
        Object bucket = condition(policy, "bucket");
        if (bucket != null && r.seg.length > 0 && !bucket.equals(r.seg[r.seg.length - 1])) throw new Fail(403, "Bucket not allowed by the policy");
        Object type = condition(policy, "Content-Type");
        if (type != null && !type.equals(r.form.get("Content-Type"))) throw new Fail(403, "Content-Type not allowed by the policy");
        Req.Part file = r.parts.get("file");
        if (file == null) throw new Fail(400, "No file");
        Object range = condition(policy, "content-length-range");
        if (range instanceof List && (file.data.length < State.num(((List<Object>) range).get(1)) || file.data.length > State.num(((List<Object>) range).get(2))))
            throw new Fail(400, "File size outside the allowed range");
        String path = (r.path.isEmpty() ? "" : r.path + "/") + key.replaceAll("^/+", "");
        s.files.put(path, new State.StoredFile(file.data, r.form.getOrDefault("Content-Type", "application/octet-stream"), 0));
        // Any success_action_status other than "200" gets an empty 204 answer in this stub, while
        // S3 answers 201 with an XML document that describes the upload.
        return "200".equals(r.form.get("success_action_status")) ? Res.bytes(200, new byte[0], "text/plain") : Res.bytes(204, new byte[0], "text/plain");
    }

    private static Long expiration(String text) {
        Long t = State.parseDate(text);
        if (t != null) return t;
        try {
            return java.time.OffsetDateTime.parse(text).toInstant().toEpochMilli();
        } catch (RuntimeException e) {
            try {
                return java.time.Instant.parse(text).toEpochMilli();
            } catch (RuntimeException e2) {
                return null;
            }
        }
    }

    private Res directUpload(Req r) {
        Req.Part file = r.parts.get("userfile");
        String path = r.form.get("path");
        if (file == null || path == null) throw new Fail(400, "path and userfile are required");
        String name = file.filename == null || file.filename.isEmpty() ? s.randomHex(8) : file.filename.replaceAll("[^A-Za-z0-9._-]", "_");
        String key = path.replaceAll("^/+|/+$", "") + "/" + name;
        s.files.put("direct/" + key, new State.StoredFile(file.data, file.contentType == null ? "application/octet-stream" : file.contentType, 0));
        return Res.ok(Json.obj("key", key, "url", r.base() + "direct/" + key));
    }

    /** The stored file an upload confirmation names by its key. */
    private String storedPath(String key) {
        if (key == null) return null;
        String k = key.replaceAll("^/+", "");
        for (String path : s.files.keySet()) if (path.equals(k) || path.endsWith("/" + k)) return path;
        return null;
    }

    private Res confirm(Req r, boolean async) {
        Map<String, Object> u = State.requireUser(r);
        String path = storedPath(r.form.containsKey("key") ? r.form.get("key") : r.str("key"));
        if (path == null) throw new Fail(404, Json.obj("success", false, "message", "Nothing was uploaded under this key"));
        String url = r.base() + path;
        if ("profile".equals(r.form.get("type"))) u.put("profile_picture", url);
        if (!async) return Res.ok(Json.obj("success", true, "url", url));
        return Res.ok(Json.obj("success", true, "photoId", String.valueOf(s.id()), "tempLink", url));
    }

    // Exports and previews

    /** Pixels of a page side at 96 dpi. */
    private static double px(Object unit, double value) {
        switch (String.valueOf(unit).toLowerCase(Locale.US)) {
            case "mm": return value / 25.4 * 96;
            case "cm": return value / 2.54 * 96;
            case "in": return value * 96;
            case "pt": return value * 96 / 72;
            case "pc": return value * 16;
            default: return value;
        }
    }

    private static Color color(Object hex) {
        try {
            String h = String.valueOf(hex).replace("#", "");
            return new Color(Integer.parseInt(h.length() == 8 ? h.substring(2) : h, 16));
        } catch (RuntimeException e) {
            return Color.WHITE;
        }
    }

    /** A page drawn at [width] pixels: its background inside a thin frame. */
    static BufferedImage render(Map<String, Object> page, int width, boolean transparent) {
        double w = px(page.get("unit"), State.dbl(page.get("width"), 1080));
        double h = px(page.get("unit"), State.dbl(page.get("height"), 1080));
        int iw = Math.max(1, Math.min(4000, width));
        int ih = Math.max(1, Math.min(4000, (int) Math.round(iw * h / Math.max(1, w))));
        BufferedImage image = new BufferedImage(iw, ih, transparent ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        if (!transparent) {
            g.setColor(color(page.get("background")));
            g.fillRect(0, 0, iw, ih);
        }
        g.setColor(new Color(0xBDBDBD));
        g.drawRect(0, 0, iw - 1, ih - 1);
        g.dispose();
        return image;
    }

    static byte[] encode(BufferedImage image, String format) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            if (!ImageIO.write(image, format, out)) throw new IOException("No writer for " + format);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A PDF with one page per design page, sized in points, filled with its background. */
    @SuppressWarnings("unchecked")
    static byte[] pdf(List<Map<String, Object>> pages) {
        List<String> objects = new ArrayList<>();
        StringBuilder kids = new StringBuilder();
        objects.add("<< /Type /Catalog /Pages 2 0 R >>");
        objects.add(null); // the page tree, once the kids are known
        for (Map<String, Object> page : pages) {
            double w = px(page.get("unit"), State.dbl(page.get("width"), 1080)) * 0.75;
            double h = px(page.get("unit"), State.dbl(page.get("height"), 1080)) * 0.75;
            Color c = color(page.get("background"));
            String content = String.format(Locale.US, "%.3f %.3f %.3f rg 0 0 %.2f %.2f re f\n", c.getRed() / 255.0, c.getGreen() / 255.0, c.getBlue() / 255.0, w, h);
            objects.add(String.format(Locale.US, "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 %.2f %.2f] /Contents %d 0 R >>", w, h, objects.size() + 2));
            kids.append(objects.size()).append(" 0 R ");
            objects.add("<< /Length " + content.length() + " >>\nstream\n" + content + "endstream");
        }
        objects.set(1, "<< /Type /Pages /Kids [" + kids.toString().trim() + "] /Count " + pages.size() + " >>");
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        List<Integer> offsets = new ArrayList<>();
        for (int k = 0; k < objects.size(); k++) {
            offsets.add(pdf.length());
            pdf.append(k + 1).append(" 0 obj\n").append(objects.get(k)).append("\nendobj\n");
        }
        int xref = pdf.length();
        pdf.append("xref\n0 ").append(objects.size() + 1).append("\n0000000000 65535 f \n");
        for (int offset : offsets) pdf.append(String.format("%010d 00000 n \n", offset));
        pdf.append("trailer\n<< /Size ").append(objects.size() + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    @SuppressWarnings("unchecked")
    private Res export(Req r, Map<String, Object> u) {
        String bookId = r.form.containsKey("book_id") ? r.form.get("book_id") : r.str("book_id");
        if (bookId == null) throw new Fail(400, "book_id is required");
        Map<String, Object> d = designs.find(bookId, u);
        List<Object> all = (List<Object>) d.get("pages");
        List<Map<String, Object>> pages = new ArrayList<>();
        String designIds = r.form.get("design_ids");
        String pageNumbers = r.form.get("pages");
        if (designIds != null && designIds.startsWith("[") && !((List<Object>) Json.parse(designIds)).isEmpty()) {
            for (Object id : (List<Object>) Json.parse(designIds))
                for (Object p : all)
                    if (State.num(((Map<String, Object>) p).get("id")) == State.num(id)) pages.add((Map<String, Object>) p);
        } else if (pageNumbers != null && pageNumbers.startsWith("[")) {
            for (Object n : (List<Object>) Json.parse(pageNumbers)) pages.add(pageAt(all, State.num(n)));
        } else if (r.form.containsKey("start_page")) {
            for (long n = State.num(r.form.get("start_page")); n <= State.num(r.form.getOrDefault("end_page", r.form.get("start_page"))); n++)
                pages.add(pageAt(all, n));
        } else {
            for (Object p : all) pages.add((Map<String, Object>) p);
        }
        if (pages.isEmpty()) throw new Fail(400, "No pages selected");

        String format = String.valueOf(r.form.getOrDefault("format", "png")).toLowerCase(Locale.US);
        boolean zip = "y".equals(r.form.get("is_zip"));
        boolean transparent = "y".equals(r.form.get("forced_transparency")) && format.equals("png");
        int width = (int) Math.max(1, Math.min(4000, State.num(r.form.getOrDefault("width", "1080"))));
        String name = String.valueOf(d.get("name")).replaceAll("[^A-Za-z0-9_-]+", "_");
        if (name.isEmpty()) name = "design";
        String dir = "exports/" + s.id() + "/";

        byte[] data;
        String ext, type;
        if (format.equals("pdf")) {
            data = pdf(pages);
            ext = "pdf";
            type = "application/pdf";
        } else if (format.equals("png") || format.equals("jpeg") || format.equals("jpg")) {
            String imageFormat = format.equals("png") ? "png" : "jpeg";
            ext = format.equals("png") ? "png" : "jpg";
            if (zip || pages.size() > 1) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                try (ZipOutputStream zos = new ZipOutputStream(out)) {
                    for (int k = 0; k < pages.size(); k++) {
                        zos.putNextEntry(new ZipEntry(name + "-" + (k + 1) + "." + ext));
                        zos.write(encode(render(pages.get(k), width, transparent), imageFormat));
                        zos.closeEntry();
                    }
                } catch (IOException e) {
                    throw new IllegalStateException(e);
                }
                data = out.toByteArray();
                ext = "zip";
                type = "application/zip";
            } else {
                data = encode(render(pages.get(0), width, transparent), imageFormat);
                type = format.equals("png") ? "image/png" : "image/jpeg";
            }
        } else {
            throw new Fail(422, "Export to " + format + " is not available");
        }
        String path = dir + name + "." + ext;
        s.files.put(path, new State.StoredFile(data, type, State.uid(u)));
        // The app downloads over https (rewriteHttpUrl): the file is named on a host that the TLS front serves
        return Res.ok(Json.list("https://s3-ap-southeast-1.amazonaws.com/" + path));
    }

    private static Map<String, Object> pageAt(List<Object> pages, long oneBased) {
        if (oneBased < 1 || oneBased > pages.size()) throw new Fail(400, "No page " + oneBased);
        @SuppressWarnings("unchecked") Map<String, Object> p = (Map<String, Object>) pages.get((int) oneBased - 1);
        return p;
    }

    /** A JPEG preview of a design page; the encoded id is the access key, as for a bucket link. */
    @SuppressWarnings("unchecked")
    private Res preview(Req r) {
        String encoded = r.p.get(0);
        int width = (int) Math.max(16, Math.min(2000, State.num(r.p.get(1))));
        for (Map<String, Object> d : s.designs.values()) {
            if (!encoded.equals(d.get("encoded_id"))) continue;
            List<Object> pages = (List<Object>) d.get("pages");
            Map<String, Object> page = (Map<String, Object>) pages.get(0);
            if (r.q("page") != null)
                for (Object p : pages) if (String.valueOf(((Map<String, Object>) p).get("id")).equals(r.q("page"))) page = (Map<String, Object>) p;
            return Res.bytes(200, encode(render(page, width, false), "jpeg"), "image/jpeg");
        }
        throw new Fail(404, "No such design");
    }

    private Res templateCover(Req r) {
        Map<String, Object> t = s.templates.get(State.num(r.p.get(0)));
        if (t == null) throw new Fail(404, "No such template");
        int width = (int) Math.max(16, Math.min(2000, State.num(r.p.get(1))));
        return Res.bytes(200, encode(render(t, width, false), "jpeg"), "image/jpeg");
    }
}
