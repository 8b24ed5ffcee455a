// Stands in for Sharp's SVG path-data parser (com.pixplicity.sharp, not served): every command of the d attribute, arcs as cubic curves.
package com.pixplicity.sharp;

import android.graphics.Path;

final class PathParser {
    private final String d;
    private int pos;

    private PathParser(String d) {
        this.d = d;
    }

    static Path parse(String d) {
        return new PathParser(d).run();
    }

    private Path run() {
        Path path = new Path();
        float x = 0, y = 0, startX = 0, startY = 0;
        float lastCtrlX = 0, lastCtrlY = 0;
        char cmd = 0, prev = 0;
        while (true) {
            skipSeparators();
            if (pos >= d.length()) break;
            char c = d.charAt(pos);
            if (Character.isLetter(c)) {
                cmd = c;
                pos++;
            } else if (cmd == 0 || cmd == 'Z' || cmd == 'z') {
                throw new SvgParseException("Number without a command at " + pos + " in " + d);
            } else if (cmd == 'M') {
                cmd = 'L';
            } else if (cmd == 'm') {
                cmd = 'l';
            }
            boolean rel = Character.isLowerCase(cmd);
            float ox = rel ? x : 0, oy = rel ? y : 0;
            switch (Character.toUpperCase(cmd)) {
                case 'M':
                    x = ox + next(); y = oy + next();
                    path.moveTo(x, y);
                    startX = x; startY = y;
                    break;
                case 'L':
                    x = ox + next(); y = oy + next();
                    path.lineTo(x, y);
                    break;
                case 'H':
                    x = ox + next();
                    path.lineTo(x, y);
                    break;
                case 'V':
                    y = oy + next();
                    path.lineTo(x, y);
                    break;
                case 'C': {
                    float x1 = ox + next(), y1 = oy + next(), x2 = ox + next(), y2 = oy + next();
                    x = ox + next(); y = oy + next();
                    path.cubicTo(x1, y1, x2, y2, x, y);
                    lastCtrlX = x2; lastCtrlY = y2;
                    break;
                }
                case 'S': {
                    boolean smooth = "CcSs".indexOf(prev) >= 0;
                    float x1 = smooth ? 2 * x - lastCtrlX : x, y1 = smooth ? 2 * y - lastCtrlY : y;
                    float x2 = ox + next(), y2 = oy + next();
                    x = ox + next(); y = oy + next();
                    path.cubicTo(x1, y1, x2, y2, x, y);
                    lastCtrlX = x2; lastCtrlY = y2;
                    break;
                }
                case 'Q': {
                    float x1 = ox + next(), y1 = oy + next();
                    x = ox + next(); y = oy + next();
                    path.quadTo(x1, y1, x, y);
                    lastCtrlX = x1; lastCtrlY = y1;
                    break;
                }
                case 'T': {
                    boolean smooth = "QqTt".indexOf(prev) >= 0;
                    float x1 = smooth ? 2 * x - lastCtrlX : x, y1 = smooth ? 2 * y - lastCtrlY : y;
                    x = ox + next(); y = oy + next();
                    path.quadTo(x1, y1, x, y);
                    lastCtrlX = x1; lastCtrlY = y1;
                    break;
                }
                case 'A': {
                    float rx = next(), ry = next(), angle = next();
                    boolean largeArc = flag(), sweep = flag();
                    float x2 = ox + next(), y2 = oy + next();
                    arcTo(path, x, y, x2, y2, rx, ry, angle, largeArc, sweep);
                    x = x2; y = y2;
                    break;
                }
                case 'Z':
                    path.close();
                    x = startX; y = startY;
                    break;
                default:
                    throw new SvgParseException("Unknown path command " + cmd + " in " + d);
            }
            prev = cmd;
        }
        return path;
    }

    private void skipSeparators() {
        while (pos < d.length() && (Character.isWhitespace(d.charAt(pos)) || d.charAt(pos) == ',')) pos++;
    }

    private float next() {
        skipSeparators();
        int start = pos;
        if (pos < d.length() && (d.charAt(pos) == '-' || d.charAt(pos) == '+')) pos++;
        boolean dot = false, exp = false;
        while (pos < d.length()) {
            char c = d.charAt(pos);
            if (Character.isDigit(c)) {
                pos++;
            } else if (c == '.' && !dot && !exp) {
                dot = true;
                pos++;
            } else if ((c == 'e' || c == 'E') && !exp) {
                exp = true;
                pos++;
                if (pos < d.length() && (d.charAt(pos) == '-' || d.charAt(pos) == '+')) pos++;
            } else {
                break;
            }
        }
        if (start == pos) throw new SvgParseException("Number expected at " + start + " in " + d);
        return Float.parseFloat(d.substring(start, pos));
    }

    /** Arc flags may be written without separators, as in "a5 5 0 011 1". */
    private boolean flag() {
        skipSeparators();
        if (pos >= d.length()) throw new SvgParseException("Arc flag expected in " + d);
        return d.charAt(pos++) == '1';
    }

    /** Endpoint arc to centre form (SVG spec F.6.5), drawn as cubic segments of at most 90 degrees. */
    private static void arcTo(Path path, float x1, float y1, float x2, float y2, float rx, float ry,
                              float angle, boolean largeArc, boolean sweep) {
        if (x1 == x2 && y1 == y2) return;
        if (rx == 0 || ry == 0) {
            path.lineTo(x2, y2);
            return;
        }
        double phi = Math.toRadians(angle), cos = Math.cos(phi), sin = Math.sin(phi);
        double dx = (x1 - x2) / 2.0, dy = (y1 - y2) / 2.0;
        double x1p = cos * dx + sin * dy, y1p = -sin * dx + cos * dy;
        double arx = Math.abs(rx), ary = Math.abs(ry);
        double lambda = (x1p * x1p) / (arx * arx) + (y1p * y1p) / (ary * ary);
        if (lambda > 1) {
            arx *= Math.sqrt(lambda);
            ary *= Math.sqrt(lambda);
        }
        double num = arx * arx * ary * ary - arx * arx * y1p * y1p - ary * ary * x1p * x1p;
        double den = arx * arx * y1p * y1p + ary * ary * x1p * x1p;
        double coef = (largeArc == sweep ? -1 : 1) * Math.sqrt(Math.max(0, num / den));
        double cxp = coef * arx * y1p / ary, cyp = -coef * ary * x1p / arx;
        double cx = cos * cxp - sin * cyp + (x1 + x2) / 2.0, cy = sin * cxp + cos * cyp + (y1 + y2) / 2.0;
        double theta1 = Math.atan2((y1p - cyp) / ary, (x1p - cxp) / arx);
        double delta = Math.atan2((-y1p - cyp) / ary, (-x1p - cxp) / arx) - theta1;
        if (sweep && delta < 0) delta += 2 * Math.PI;
        else if (!sweep && delta > 0) delta -= 2 * Math.PI;
        int segments = (int) Math.ceil(Math.abs(delta) / (Math.PI / 2));
        double step = delta / segments, t = 4.0 / 3.0 * Math.tan(step / 4);
        double theta = theta1;
        for (int i = 0; i < segments; i++) {
            double c1 = Math.cos(theta), s1 = Math.sin(theta), c2 = Math.cos(theta + step), s2 = Math.sin(theta + step);
            double[] p1 = {c1 - t * s1, s1 + t * c1}, p2 = {c2 + t * s2, s2 - t * c2}, p3 = {c2, s2};
            double[][] points = {p1, p2, p3};
            float[] out = new float[6];
            for (int k = 0; k < 3; k++) {
                double ex = points[k][0] * arx, ey = points[k][1] * ary;
                out[2 * k] = (float) (cos * ex - sin * ey + cx);
                out[2 * k + 1] = (float) (sin * ex + cos * ey + cy);
            }
            path.cubicTo(out[0], out[1], out[2], out[3], out[4], out[5]);
            theta += step;
        }
    }
}
