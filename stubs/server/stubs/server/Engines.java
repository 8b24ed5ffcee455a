package stubs.server;

import com.tom_roush.pdfbox.cos.COSArray;
import com.tom_roush.pdfbox.cos.COSBase;
import com.tom_roush.pdfbox.cos.COSDictionary;
import com.tom_roush.pdfbox.cos.COSName;
import com.tom_roush.pdfbox.cos.COSStream;
import com.tom_roush.pdfbox.multipdf.PDFMergerUtility;
import com.tom_roush.pdfbox.multipdf.Splitter;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.pdmodel.PDPage;
import com.tom_roush.pdfbox.pdmodel.PDResources;
import com.tom_roush.pdfbox.pdmodel.common.PDRectangle;
import com.tom_roush.pdfbox.pdmodel.common.PDStream;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import javax.imageio.ImageIO;

/**
 * Stands in for the PDF engines (EnvironmentConfig.getPdfAddonsUrl, https, reached through the TLS
 * front): the import's font check, the fonts it adds to the brand kit and the import itself, done
 * on the PDF the app uploaded (read with the PDF library the app's PDF module uses); and the PDF
 * tools: merging PDFs and making a PDF of an image (PDF engines), splitting a PDF into its pages
 * and rendering its pages as images (API host; rendered with the desktop PDFBox, as the Android one
 * renders only on Android). A tool keeps its result where the app fetches it and tells the app as the server
 * does (see done).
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
        if (r.at("POST", "splitpdfs")) return split(r);
        if (r.at("POST", "pdftoimage")) return pdfToImage(r);
        if (!r.method.equals("POST") || !r.path.startsWith("engine/pdfaddons/")) return null;
        switch (r.path.substring("engine/pdfaddons/".length())) {
            case "checkfonts": return checkFonts(r);
            case "addserverfonts": return addServerFonts(r);
            case "receive": return receive(r);
            case "mergepdfs": return merge(r);
            case "imagetopdf": return imageToPdf(r);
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
        return pdf(pdfFile(r));
    }

    private static String pdfFile(Req r) {
        String url = r.form.get("pdf_file");
        if (url == null) throw new Fail(400, "pdf_file is required");
        return url;
    }

    private PDDocument pdf(String url) {
        try {
            return PDDocument.load(stored(url).data);
        } catch (IOException e) {
            throw new Fail(415, "Not a readable PDF");
        }
    }

    /** The file stored at the path of [url] (uploaded, or a result of a tool). */
    private State.StoredFile stored(String url) {
        State.StoredFile f = s.files.get(URI.create(url).getPath().replaceAll("^/+", ""));
        if (f == null) throw new Fail(404, "No file at " + url);
        return f;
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

    /**
     * The import: the design project_id gets one page per PDF page, in points; no queue here. The
     * user's feed gets a "doc" item "parsed" for the design, which tells the app the import is done.
     */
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
        s.notify(State.uid(u), "parsed", "doc", Json.obj(), null).put("inkive_id", d.get("encoded_id"));
        return Res.ok(Json.obj("queue_size", 0L));
    }

    // The PDF tools

    /** The PDFs of pdf_list[], one after the other. */
    private Res merge(Req r) {
        Map<String, Object> u = user(r);
        List<String> urls = Req.parseQuery(new String(r.raw, StandardCharsets.UTF_8)).get("pdf_list[]");
        if (urls == null || urls.size() < 2) throw new Fail(400, "pdf_list[] needs two PDFs or more");
        try (PDDocument merged = new PDDocument()) {
            PDFMergerUtility merger = new PDFMergerUtility();
            List<PDDocument> sources = new ArrayList<>();
            try {
                for (String url : urls) {
                    sources.add(pdf(url));
                    merger.appendDocument(merged, sources.get(sources.size() - 1));
                }
            } finally {
                for (PDDocument d : sources) d.close();
            }
            return done(r, u, "mergepdfs", urls.get(0), List.of("merged.pdf"), List.of(save(merged)), "application/pdf");
        } catch (IOException e) {
            throw new Fail(415, "Not a readable PDF");
        }
    }

    /** One PDF per page of pdf_file; in one zip when should_zip is "y". */
    private Res split(Req r) {
        Map<String, Object> u = user(r);
        List<String> names = new ArrayList<>();
        List<byte[]> pages = new ArrayList<>();
        try (PDDocument pdf = pdf(r)) {
            for (PDDocument page : new Splitter().split(pdf)) {
                try (PDDocument p = page) {
                    names.add((pages.size() + 1) + ".pdf");
                    pages.add(save(p));
                }
            }
        } catch (IOException e) {
            throw new Fail(415, "Not a readable PDF");
        }
        return doneOrZipped(r, u, "splitpdfs", names, pages, "application/pdf");
    }

    /** Each page of pdf_file as an image of image_type (jpg or png); in one zip when should_zip is "y". */
    private Res pdfToImage(Req r) {
        Map<String, Object> u = user(r);
        String url = pdfFile(r);
        boolean png = "png".equalsIgnoreCase(r.form.get("image_type"));
        List<String> names = new ArrayList<>();
        List<byte[]> images = new ArrayList<>();
        try (org.apache.pdfbox.pdmodel.PDDocument pdf = org.apache.pdfbox.Loader.loadPDF(stored(url).data)) {
            org.apache.pdfbox.rendering.PDFRenderer renderer = new org.apache.pdfbox.rendering.PDFRenderer(pdf);
            for (int k = 0; k < pdf.getNumberOfPages(); k++) {
                names.add((k + 1) + (png ? ".png" : ".jpg"));
                images.add(Files.encode(renderer.renderImageWithDPI(k, 72, org.apache.pdfbox.rendering.ImageType.RGB), png ? "png" : "jpeg"));
            }
        } catch (IOException e) {
            throw new Fail(415, "Not a readable PDF");
        }
        return doneOrZipped(r, u, "pdftoimage", names, images, png ? "image/png" : "image/jpeg");
    }

    /** The files of a tool on pdf_file as they are, or in one zip when should_zip is "y". */
    private Res doneOrZipped(Req r, Map<String, Object> u, String endpoint, List<String> names, List<byte[]> files, String type) {
        if (!"y".equals(r.form.get("should_zip")))
            return done(r, u, endpoint, r.form.get("pdf_file"), names, files, type);
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            for (int k = 0; k < files.size(); k++) {
                out.putNextEntry(new ZipEntry(names.get(k)));
                out.write(files.get(k));
                out.closeEntry();
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return done(r, u, endpoint, r.form.get("pdf_file"), List.of("pages.zip"), List.of(zip.toByteArray()), "application/zip");
    }

    /** A one-page PDF of the image at image_file, the page as large as the image (a pixel a point). */
    private Res imageToPdf(Req r) {
        Map<String, Object> u = user(r);
        String url = r.form.get("image_file");
        if (url == null) throw new Fail(400, "image_file is required");
        BufferedImage image;
        try {
            image = ImageIO.read(new ByteArrayInputStream(stored(url).data));
        } catch (IOException e) {
            image = null;
        }
        if (image == null) throw new Fail(415, "Not a readable image");
        BufferedImage rgb = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_RGB);
        rgb.createGraphics().drawImage(image, 0, 0, java.awt.Color.WHITE, null);
        try (PDDocument pdf = new PDDocument()) {
            // The image as a JPEG XObject drawn over the whole page
            COSStream jpeg = pdf.getDocument().createCOSStream();
            try (OutputStream out = jpeg.createRawOutputStream()) {
                out.write(Files.encode(rgb, "jpeg"));
            }
            jpeg.setItem(COSName.TYPE, COSName.XOBJECT);
            jpeg.setItem(COSName.SUBTYPE, COSName.IMAGE);
            jpeg.setItem(COSName.FILTER, COSName.DCT_DECODE);
            jpeg.setInt(COSName.WIDTH, rgb.getWidth());
            jpeg.setInt(COSName.HEIGHT, rgb.getHeight());
            jpeg.setInt(COSName.BITS_PER_COMPONENT, 8);
            jpeg.setItem(COSName.COLORSPACE, COSName.DEVICERGB);
            PDPage page = new PDPage(new PDRectangle(rgb.getWidth(), rgb.getHeight()));
            COSDictionary xObjects = new COSDictionary();
            xObjects.setItem(COSName.getPDFName("Im1"), jpeg);
            PDResources resources = new PDResources();
            resources.getCOSObject().setItem(COSName.XOBJECT, xObjects);
            page.setResources(resources);
            PDStream content = new PDStream(pdf);
            try (OutputStream out = content.createOutputStream()) {
                out.write(("q " + rgb.getWidth() + " 0 0 " + rgb.getHeight() + " 0 0 cm /Im1 Do Q").getBytes(StandardCharsets.US_ASCII));
            }
            page.setContents(content);
            pdf.addPage(page);
            String name = URI.create(url).getPath().replaceAll(".*/", "").replaceAll("\\.[^.]*$", "") + ".pdf";
            return done(r, u, "imagetopdf", url, List.of(name), List.of(save(pdf)), "application/pdf");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] save(PDDocument pdf) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        pdf.save(out);
        return out.toByteArray();
    }

    /**
     * A finished tool: the result files are kept on the host that was called, with the data file the
     * app reads ("<endpoint>-<id>.json": the source and the target links); the user's activity feed
     * gets a "doc" item with it (nothing delivers pushes here). No queue here.
     */
    private Res done(Req r, Map<String, Object> u, String endpoint, String source, List<String> names, List<byte[]> files, String type) {
        String base = r.path.startsWith("engine/") ? "https://" + r.header("host") + "/" : r.base();
        String dir = "engine/results/" + s.randomHex(8) + "/";
        List<Object> targets = new ArrayList<>();
        for (int k = 0; k < files.size(); k++) {
            s.files.put(dir + names.get(k), new State.StoredFile(files.get(k), type, State.uid(u)));
            targets.add(base + dir + names.get(k));
        }
        String data = dir + endpoint + "-" + s.id() + ".json";
        s.files.put(data, new State.StoredFile(Json.write(Json.obj("source", source, "target", targets.size() == 1 ? targets.get(0) : targets))
                .getBytes(StandardCharsets.UTF_8), "application/json", State.uid(u)));
        s.notify(State.uid(u), "SUCCESS", "doc", Json.obj("download_url", base + data), null);
        return Res.ok(Json.obj("queue_size", 0L));
    }
}
