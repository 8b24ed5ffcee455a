package stubs.server;

import com.tom_roush.pdfbox.cos.COSArray;
import com.tom_roush.pdfbox.cos.COSBase;
import com.tom_roush.pdfbox.cos.COSDictionary;
import com.tom_roush.pdfbox.cos.COSName;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.pdmodel.PDPage;
import com.tom_roush.pdfbox.pdmodel.PDResources;
import java.io.IOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stands in for the PDF engines (EnvironmentConfig.getPdfAddonsUrl, https, reached through the TLS
 * front): the import's font check, the fonts it adds to the brand kit and the import itself, done
 * on the PDF the app uploaded (read with the PDF library the app's PDF module uses).
 */
final class Engines {
    /** The standard 14 fonts: every PDF reader has them, so they need not be embedded. */
    private static final Set<String> STANDARD = new LinkedHashSet<>(Arrays.asList("Courier", "Courier-Bold", "Courier-Oblique",
            "Courier-BoldOblique", "Helvetica", "Helvetica-Bold", "Helvetica-Oblique", "Helvetica-BoldOblique", "Times-Roman",
            "Times-Bold", "Times-Italic", "Times-BoldItalic", "Symbol", "ZapfDingbats"));

    private final State s;
    private final Designs designs;

    Engines(State s, Designs designs) {
        this.s = s;
        this.designs = designs;
    }

    Res handle(Req r) {
        if (!r.method.equals("POST") || !r.path.startsWith("engine/pdfaddons/")) return null;
        switch (r.path.substring("engine/pdfaddons/".length())) {
            case "checkfonts": return checkFonts(r);
            case "addserverfonts": return addServerFonts(r);
            case "receive": return receive(r);
            default: return null;
        }
    }

    private Map<String, Object> user(Req r) {
        Map<String, Object> u = r.user != null ? r.user : s.userByCredentials(r.form.get("token"), r.form.get("hash"));
        if (u == null) throw new Fail(401, "Unknown token or hash");
        return u;
    }

    /** The uploaded PDF that pdf_file links to. */
    private PDDocument pdf(Req r) {
        String url = r.form.get("pdf_file");
        if (url == null) throw new Fail(400, "pdf_file is required");
        State.StoredFile f = s.files.get(URI.create(url).getPath().replaceAll("^/+", ""));
        if (f == null) throw new Fail(404, "No file at " + url);
        try {
            return PDDocument.load(f.data);
        } catch (IOException e) {
            throw new Fail(415, "Not a readable PDF");
        }
    }

    /** The fonts of the PDF: present (embedded, or standard), not embedded, missing (neither). */
    private Res checkFonts(Req r) {
        user(r);
        List<Object> present = new ArrayList<>(), notEmbedded = new ArrayList<>(), missing = new ArrayList<>();
        try (PDDocument pdf = pdf(r)) {
            for (PDPage page : pdf.getPages()) {
                PDResources resources = page.getResources();
                if (resources == null) continue;
                for (COSName name : resources.getFontNames()) {
                    COSDictionary font = fontDictionary(resources, name);
                    if (font == null) continue;
                    String base = font.getNameAsString(COSName.BASE_FONT, "").replaceAll("^[A-Z]{6}\\+", "");
                    if (base.isEmpty() || present.contains(base) || notEmbedded.contains(base)) continue;
                    if (embedded(font) || STANDARD.contains(base)) present.add(base);
                    else {
                        notEmbedded.add(base);
                        missing.add(base);
                    }
                }
            }
        } catch (IOException e) {
            throw new Fail(415, "Not a readable PDF");
        }
        return Res.ok(Json.obj("present_fonts", present, "not_embedded_in_pdf", notEmbedded, "missing_fonts", missing,
                "open_source_equivalents", Json.obj(), "linked_fonts", false));
    }

    private static COSDictionary fontDictionary(PDResources resources, COSName name) {
        COSDictionary fonts = resources.getCOSObject().getCOSDictionary(COSName.FONT);
        return fonts == null ? null : fonts.getCOSDictionary(name);
    }

    private static boolean embedded(COSDictionary font) {
        COSDictionary descriptor = font.getCOSDictionary(COSName.FONT_DESC);
        COSBase descendants = font.getDictionaryObject(COSName.DESCENDANT_FONTS);
        if (descriptor == null && descendants instanceof COSArray && ((COSArray) descendants).size() > 0
                && ((COSArray) descendants).getObject(0) instanceof COSDictionary)
            descriptor = ((COSDictionary) ((COSArray) descendants).getObject(0)).getCOSDictionary(COSName.FONT_DESC);
        return descriptor != null && (descriptor.containsKey(COSName.FONT_FILE) || descriptor.containsKey(COSName.FONT_FILE2)
                || descriptor.containsKey(COSName.FONT_FILE3));
    }

    /** The fonts named go into the brand kit that library_api names, as the user's own font assets. */
    @SuppressWarnings("unchecked")
    private Res addServerFonts(Req r) {
        Map<String, Object> u = user(r);
        String library = r.form.get("library_api");
        Object fonts = Json.parse(r.form.getOrDefault("fonts", "[]"));
        if (library == null || !(fonts instanceof List)) throw new Fail(400, "library_api and fonts are required");
        List<Object> assets = new ArrayList<>();
        for (Object family : (List<Object>) fonts)
            assets.add(Json.obj("type", "font", "data", Json.obj("name", family, "family", family, "is_system_font", false, "is_embedded_font", true,
                    "sources", Json.list(Json.obj("source", r.base() + "fonts/" + family + ".ttf", "variant", "regular", "type", "ttf")))));
        Req post = new Req("POST", URI.create(library).getRawPath(), null,
                Map.of("content-type", "application/json", "authorization", "Basic " + java.util.Base64.getEncoder().encodeToString(
                        (r.form.get("token") + ":" + r.form.get("hash")).getBytes(StandardCharsets.UTF_8))),
                Json.write(assets).getBytes(StandardCharsets.UTF_8));
        post.user = u;
        Res added = designs.handle(post);
        if (added == null || added.status >= 300) throw new Fail(502, "The brand kit did not take the fonts");
        return Res.ok(Json.obj("success", true));
    }

    /** The import: the design project_id gets one page per PDF page, in points; no queue here. */
    @SuppressWarnings("unchecked")
    private Res receive(Req r) {
        Map<String, Object> u = user(r);
        String projectId = r.form.get("project_id");
        if (projectId == null) throw new Fail(400, "project_id is required");
        Map<String, Object> d = designs.find(projectId, u);
        try (PDDocument pdf = pdf(r)) {
            ((List<Object>) d.get("pages")).clear();
            for (PDPage page : pdf.getPages())
                designs.newPage(r, d, page.getMediaBox().getWidth(), page.getMediaBox().getHeight(), "pt", 0, "#FFFFFF", -1);
        } catch (IOException e) {
            throw new Fail(415, "Not a readable PDF");
        }
        d.put("is_pdf", true);
        d.put("updated_at", State.now());
        return Res.ok(Json.obj("queue_size", 0L));
    }
}
