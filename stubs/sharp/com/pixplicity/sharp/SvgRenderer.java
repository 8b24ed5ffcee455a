// Stands in for Sharp's SVG parser (com.pixplicity.sharp, not served): shapes, paths, groups, transforms, fill and stroke; gradients, text and filters are not drawn.
package com.pixplicity.sharp;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Picture;
import android.graphics.RectF;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Draws an SVG in one pass of an XML pull parser, recording onto a Picture sized from the root's
 * width, height and viewBox. The first element must be svg, or a SvgParseException is thrown. Each
 * element copies its parent's style map and pushes it; on its end tag the map is popped and the
 * canvas restored if a save was made for it. Skipped elements such as defs, clipPath, mask,
 * symbol, pattern and style are skipped together with everything inside them. Only the basic
 * shapes and path are drawn; use, image and any other element draws nothing. currentColor always
 * paints black, whatever color is set.
 */
final class SvgRenderer {
    private static final Pattern NUMBER = Pattern.compile("[-+]?(?:\\d+\\.?\\d*|\\.\\d+)(?:[eE][-+]?\\d+)?");
    private static final Pattern TRANSFORM = Pattern.compile("(matrix|translate|scale|rotate|skewX|skewY)\\s*\\(([^)]*)\\)");

    /** Style properties that children inherit, one map per open element. */
    private final Deque<Map<String, String>> styles = new ArrayDeque<>();
    private Canvas canvas;

    SharpPicture render(InputStream inputStream) {
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(inputStream, null);
            Picture picture = new Picture();
            RectF bounds = null;
            int skipDepth = 0;
            List<Boolean> saved = new ArrayList<>();
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    String name = parser.getName();
                    if (skipDepth > 0 || "defs".equals(name) || "clipPath".equals(name) || "mask".equals(name)
                            || "symbol".equals(name) || "linearGradient".equals(name) || "radialGradient".equals(name)
                            || "pattern".equals(name) || "filter".equals(name) || "style".equals(name) || "text".equals(name)) {
                        skipDepth++;
                        continue;
                    }
                    Map<String, String> style = new HashMap<>(styles.isEmpty() ? defaultStyle() : styles.peek());
                    readStyle(parser, style);
                    styles.push(style);
                    if (bounds == null) {
                        if (!"svg".equals(name)) {
                            throw new SvgParseException("Not an SVG document: <" + name + ">");
                        }
                        bounds = startDocument(parser, picture);
                        saved.add(false);
                        continue;
                    }
                    String transform = parser.getAttributeValue(null, "transform");
                    boolean save = transform != null || style.containsKey("opacity");
                    if (save) {
                        float opacity = number(style.remove("opacity"), 1f);
                        if (opacity < 1f) {
                            canvas.saveLayerAlpha(null, Math.round(opacity * 255));
                        } else {
                            canvas.save();
                        }
                        if (transform != null) {
                            canvas.concat(parseTransform(transform));
                        }
                    }
                    saved.add(save);
                    drawElement(name, parser, style);
                } else if (event == XmlPullParser.END_TAG) {
                    if (skipDepth > 0) {
                        skipDepth--;
                        continue;
                    }
                    styles.pop();
                    if (saved.remove(saved.size() - 1)) {
                        canvas.restore();
                    }
                }
            }
            if (bounds == null) {
                throw new SvgParseException("No <svg> element");
            }
            picture.endRecording();
            return new SharpPicture(picture, bounds);
        } catch (SvgParseException e) {
            throw e;
        } catch (Exception e) {
            throw new SvgParseException(e);
        }
    }

    private static Map<String, String> defaultStyle() {
        Map<String, String> style = new HashMap<>();
        style.put("fill", "#000000");
        style.put("stroke", "none");
        return style;
    }

    /** Reads width, height and viewBox of the root, starts recording and maps the view box onto the size. */
    private RectF startDocument(XmlPullParser parser, Picture picture) {
        float[] viewBox = numbers(parser.getAttributeValue(null, "viewBox"));
        float width = length(parser.getAttributeValue(null, "width"), viewBox.length == 4 ? viewBox[2] : 100f);
        float height = length(parser.getAttributeValue(null, "height"), viewBox.length == 4 ? viewBox[3] : 100f);
        canvas = picture.beginRecording((int) Math.ceil(width), (int) Math.ceil(height));
        if (viewBox.length == 4 && viewBox[2] > 0 && viewBox[3] > 0) {
            canvas.scale(width / viewBox[2], height / viewBox[3]);
            canvas.translate(-viewBox[0], -viewBox[1]);
        }
        return new RectF(0, 0, width, height);
    }

    private void drawElement(String name, XmlPullParser parser, Map<String, String> style) {
        Path path = new Path();
        switch (name) {
            case "rect": {
                float x = attr(parser, "x"), y = attr(parser, "y");
                float w = attr(parser, "width"), h = attr(parser, "height");
                float rx = attr(parser, "rx"), ry = attr(parser, "ry");
                if (rx == 0) rx = ry;
                if (ry == 0) ry = rx;
                if (w <= 0 || h <= 0) return;
                path.addRoundRect(new RectF(x, y, x + w, y + h), Math.min(rx, w / 2), Math.min(ry, h / 2), Path.Direction.CW);
                break;
            }
            case "circle": {
                float r = attr(parser, "r");
                if (r <= 0) return;
                path.addCircle(attr(parser, "cx"), attr(parser, "cy"), r, Path.Direction.CW);
                break;
            }
            case "ellipse": {
                float cx = attr(parser, "cx"), cy = attr(parser, "cy"), rx = attr(parser, "rx"), ry = attr(parser, "ry");
                if (rx <= 0 || ry <= 0) return;
                path.addOval(new RectF(cx - rx, cy - ry, cx + rx, cy + ry), Path.Direction.CW);
                break;
            }
            case "line":
                path.moveTo(attr(parser, "x1"), attr(parser, "y1"));
                path.lineTo(attr(parser, "x2"), attr(parser, "y2"));
                break;
            case "polyline":
            case "polygon": {
                float[] points = numbers(parser.getAttributeValue(null, "points"));
                if (points.length < 2) return;
                path.moveTo(points[0], points[1]);
                for (int i = 2; i + 1 < points.length; i += 2) {
                    path.lineTo(points[i], points[i + 1]);
                }
                if ("polygon".equals(name)) path.close();
                break;
            }
            case "path": {
                String d = parser.getAttributeValue(null, "d");
                if (d == null) return;
                path = PathParser.parse(d);
                break;
            }
            default:
                return;
        }
        if ("evenodd".equals(style.get("fill-rule"))) {
            path.setFillType(Path.FillType.EVEN_ODD);
        }
        Paint fill = paint(style.get("fill"), number(style.get("fill-opacity"), 1f));
        if (fill != null && !"line".equals(name)) {
            fill.setStyle(Paint.Style.FILL);
            canvas.drawPath(path, fill);
        }
        Paint stroke = paint(style.get("stroke"), number(style.get("stroke-opacity"), 1f));
        if (stroke != null) {
            stroke.setStyle(Paint.Style.STROKE);
            stroke.setStrokeWidth(length(style.get("stroke-width"), 1f));
            String cap = style.get("stroke-linecap");
            if ("round".equals(cap)) stroke.setStrokeCap(Paint.Cap.ROUND);
            else if ("square".equals(cap)) stroke.setStrokeCap(Paint.Cap.SQUARE);
            String join = style.get("stroke-linejoin");
            if ("round".equals(join)) stroke.setStrokeJoin(Paint.Join.ROUND);
            else if ("bevel".equals(join)) stroke.setStrokeJoin(Paint.Join.BEVEL);
            stroke.setStrokeMiter(number(style.get("stroke-miterlimit"), 4f));
            canvas.drawPath(path, stroke);
        }
    }

    /** Presentation attributes first, then the style attribute, which wins. */
    private static void readStyle(XmlPullParser parser, Map<String, String> style) {
        for (String key : new String[]{"fill", "stroke", "stroke-width", "opacity", "fill-opacity", "stroke-opacity",
                "fill-rule", "stroke-linecap", "stroke-linejoin", "stroke-miterlimit", "color"}) {
            String value = parser.getAttributeValue(null, key);
            if (value != null) style.put(key, value.trim());
        }
        style.remove("opacity");
        String opacity = parser.getAttributeValue(null, "opacity");
        if (opacity != null) style.put("opacity", opacity.trim());
        String css = parser.getAttributeValue(null, "style");
        if (css != null) {
            for (String declaration : css.split(";")) {
                int colon = declaration.indexOf(':');
                if (colon > 0) {
                    style.put(declaration.substring(0, colon).trim(), declaration.substring(colon + 1).trim());
                }
            }
        }
    }

    private static Paint paint(String value, float opacity) {
        if (value == null || value.equals("none") || value.equals("transparent") || value.startsWith("url(")) {
            return null;
        }
        Integer color = color(value);
        if (color == null) {
            return null;
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        paint.setAlpha(Math.round(Color.alpha(color) * Math.max(0f, Math.min(1f, opacity))));
        return paint;
    }

    static Integer color(String value) {
        String v = value.trim().toLowerCase(Locale.US);
        try {
            if (v.startsWith("#") && v.length() == 4) {
                return Color.rgb(Integer.parseInt(v.substring(1, 2), 16) * 17,
                        Integer.parseInt(v.substring(2, 3), 16) * 17, Integer.parseInt(v.substring(3, 4), 16) * 17);
            }
            if (v.startsWith("#") && v.length() == 7) {
                return 0xFF000000 | Integer.parseInt(v.substring(1), 16);
            }
            if (v.startsWith("rgb")) {
                String[] parts = v.substring(v.indexOf('(') + 1, v.indexOf(')')).split("[,\\s]+");
                int[] rgb = new int[3];
                for (int i = 0; i < 3; i++) {
                    String part = parts[i].trim();
                    rgb[i] = part.endsWith("%")
                            ? Math.round(Float.parseFloat(part.substring(0, part.length() - 1)) * 2.55f)
                            : Math.round(Float.parseFloat(part));
                }
                int alpha = parts.length > 3 ? Math.round(Float.parseFloat(parts[3].trim()) * 255) : 255;
                return Color.argb(alpha, rgb[0], rgb[1], rgb[2]);
            }
            if (v.equals("currentcolor")) {
                return Color.BLACK;
            }
            return Color.parseColor(v);
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static float attr(XmlPullParser parser, String name) {
        return length(parser.getAttributeValue(null, name), 0f);
    }

    /** A length in px, with the absolute units converted at 96 dpi; percentages fall back to the default. */
    static float length(String value, float fallback) {
        if (value == null) return fallback;
        String v = value.trim();
        Matcher m = NUMBER.matcher(v);
        if (!m.lookingAt()) return fallback;
        float n = Float.parseFloat(m.group());
        String unit = v.substring(m.end()).trim();
        switch (unit) {
            case "pt": return n * 96f / 72f;
            case "pc": return n * 16f;
            case "mm": return n * 96f / 25.4f;
            case "cm": return n * 96f / 2.54f;
            case "in": return n * 96f;
            case "%": return fallback;
            default: return n;
        }
    }

    private static float number(String value, float fallback) {
        if (value == null) return fallback;
        Matcher m = NUMBER.matcher(value.trim());
        return m.lookingAt() ? Float.parseFloat(m.group()) : fallback;
    }

    static float[] numbers(String value) {
        if (value == null) return new float[0];
        List<Float> list = new ArrayList<>();
        Matcher m = NUMBER.matcher(value);
        while (m.find()) list.add(Float.parseFloat(m.group()));
        float[] result = new float[list.size()];
        for (int i = 0; i < result.length; i++) result[i] = list.get(i);
        return result;
    }

    static Matrix parseTransform(String value) {
        Matrix matrix = new Matrix();
        Matcher m = TRANSFORM.matcher(value);
        while (m.find()) {
            float[] a = numbers(m.group(2));
            Matrix step = new Matrix();
            switch (m.group(1)) {
                case "matrix":
                    if (a.length == 6) step.setValues(new float[]{a[0], a[2], a[4], a[1], a[3], a[5], 0, 0, 1});
                    break;
                case "translate":
                    if (a.length > 0) step.setTranslate(a[0], a.length > 1 ? a[1] : 0);
                    break;
                case "scale":
                    if (a.length > 0) step.setScale(a[0], a.length > 1 ? a[1] : a[0]);
                    break;
                case "rotate":
                    if (a.length >= 3) step.setRotate(a[0], a[1], a[2]);
                    else if (a.length > 0) step.setRotate(a[0]);
                    break;
                case "skewX":
                    if (a.length > 0) step.setSkew((float) Math.tan(Math.toRadians(a[0])), 0);
                    break;
                case "skewY":
                    if (a.length > 0) step.setSkew(0, (float) Math.tan(Math.toRadians(a[0])));
                    break;
            }
            matrix.preConcat(step);
        }
        return matrix;
    }
}
