/*
 * Stand-in for the drawing library com.gardaria.jloox, which cannot be had: a plain replacement
 * with the members the editor calls, written from its callers. See README.md.
 */
package com.gardaria.jloox;

import java.awt.Color;
import java.awt.Font;
import java.awt.Paint;
import java.awt.font.FontRenderContext;
import java.awt.font.LineMetrics;
import java.awt.geom.PathIterator;
import java.awt.geom.Rectangle2D;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.URI;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Writes a graph as an SVG document: rectangles, ellipses, arcs and other shapes as paths (from
 * their outline), polylines and polygons, texts, text areas (box and lines, not wrapped), groups
 * and dynos (translated to their origin) and links, with their paint, line and transparency.
 * Arrow heads, shadows, scripts and extra data are not written.
 */
public class LxSVGGenerator {
    private String _standAlone = "no";
    private boolean _hidden, _shareStyles;

    /** Class names of the shared styles met while writing. */
    private Map<LxAbstractStyle, String> _classes;

    public LxSVGGenerator() {
    }

    public boolean getGenerateHiddenComponents() {
        return _hidden;
    }

    public boolean getShareStyles() {
        return _shareStyles;
    }

    /** "yes": the document declares itself standalone and names the SVG DTD; "no": not standalone. */
    public String getStandAlone() {
        return _standAlone;
    }

    /** Not written by this stand-in. */
    public void setGenerateExtraData(boolean b) {
    }

    public void setGenerateHiddenComponents(boolean b) {
        _hidden = b;
    }

    /** Not written by this stand-in. */
    public void setGenerateObjectScript(boolean b) {
    }

    /** Not written by this stand-in. */
    public void setGenerateScriptSection(boolean b) {
    }

    public void setShareStyles(boolean b) {
        _shareStyles = b;
    }

    public void setStandAlone(String s) {
        _standAlone = "yes".equalsIgnoreCase(s) ? "yes" : "no";
    }

    /** Writes graph as SVG to name, a file: URL or a path. */
    public void saveAsSVG(LxAbstractGraph graph, String name) throws IOException {
        StringBuilder body = new StringBuilder();
        _classes = new LinkedHashMap<LxAbstractStyle, String>(); // styles hash by identity
        for (LxComponent c : graph.getComponents()) {
            write(c, "  ", body);
        }
        Rectangle2D b = graph.getBounds2D();
        boolean yes = "yes".equals(_standAlone);
        try (PrintWriter out = new PrintWriter(new OutputStreamWriter(new FileOutputStream(toFile(name)),
            StandardCharsets.UTF_8))) {
            out.println("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"" + _standAlone + "\"?>");
            if (yes) {
                out.println("<!DOCTYPE svg PUBLIC \"-//W3C//DTD SVG 1.1//EN\" "
                    + "\"http://www.w3.org/Graphics/SVG/1.1/DTD/svg11.dtd\">");
            }
            out.println("<svg xmlns=\"http://www.w3.org/2000/svg\" version=\"1.1\" width=\""
                + num(Math.ceil(Math.max(0, b.getMaxX()) + 1)) + "\" height=\""
                + num(Math.ceil(Math.max(0, b.getMaxY()) + 1)) + "\">");
            if (!_classes.isEmpty()) {
                out.println("  <style type=\"text/css\"><![CDATA[");
                for (Map.Entry<LxAbstractStyle, String> e : _classes.entrySet()) {
                    out.println("    ." + e.getValue() + " { " + css(e.getKey()._props) + " }");
                }
                out.println("  ]]></style>");
            }
            out.print(body);
            out.println("</svg>");
            if (out.checkError()) {
                throw new IOException("Cannot write " + name);
            }
        }
    }

    private static File toFile(String name) throws IOException {
        if (!name.startsWith("file:")) {
            return new File(name);
        }
        try {
            return new File(new URI(name));
        } catch (Exception e) {
            return new File(URLDecoder.decode(new URL(name).getFile(), "UTF-8"));
        }
    }

    /** Appends the element of c (and of its children for a group). */
    private void write(LxComponent c, String indent, StringBuilder out) {
        if (!c.isVisible() && !_hidden) {
            return;
        }
        String common = c.isVisible() ? "" : " visibility=\"hidden\"";
        if (c instanceof LxAbstractGroup) {
            LxAbstractGroup g = (LxAbstractGroup) c;
            out.append(indent).append("<g transform=\"translate(").append(num(g.originX())).append(',')
                .append(num(g.originY())).append(")\"").append(common).append(">\n");
            for (LxComponent child : g.getComponents()) {
                write(child, indent + "  ", out);
            }
            out.append(indent).append("</g>\n");
            return;
        }
        if (!(c instanceof LxElement)) {
            return;
        }
        LxElement e = (LxElement) c;
        Rectangle2D b = c.getBounds2D();
        String tag, geometry;
        boolean fill = true;
        if (c instanceof LxAbstractRectangle) {
            LxAbstractRectangle r = (LxAbstractRectangle) c;
            tag = "rect";
            geometry = " x=\"" + num(b.getX()) + "\" y=\"" + num(b.getY()) + "\" width=\"" + num(b.getWidth())
                + "\" height=\"" + num(b.getHeight()) + "\"" + (r.isRounded() ? " rx=\"" + num(r.getArcWidth() / 2)
                + "\" ry=\"" + num(r.getArcHeight() / 2) + "\"" : "");
        } else if (c instanceof LxAbstractCircle && isFull(((LxAbstractCircle) c).getAngleExtent())) {
            tag = "ellipse";
            geometry = " cx=\"" + num(b.getCenterX()) + "\" cy=\"" + num(b.getCenterY()) + "\" rx=\""
                + num(b.getWidth() / 2) + "\" ry=\"" + num(b.getHeight() / 2) + "\"";
        } else if (c instanceof LxAbstractPolyline) {
            boolean closed = ((LxAbstractPolyline) c).isClosed();
            tag = closed ? "polygon" : "polyline";
            geometry = " points=\"" + points(c) + "\"";
            fill = closed;
        } else if (c instanceof LxAbstractLink) {
            List<double[]> p = pointList(c);
            double[] a = p.get(0), z = p.get(p.size() - 1);
            tag = "line";
            geometry = " x1=\"" + num(a[0]) + "\" y1=\"" + num(a[1]) + "\" x2=\"" + num(z[0]) + "\" y2=\"" + num(z[1]) + "\"";
            fill = false;
        } else if (c instanceof LxAbstractText) {
            LxAbstractText t = (LxAbstractText) c;
            writeText(t.getText(), t.getFont(), b.getX(), b.getY(), e, common, indent, out);
            return;
        } else if (c instanceof LxAbstractTextArea) {
            LxAbstractTextArea t = (LxAbstractTextArea) c;
            out.append(indent).append("<g").append(common).append(">\n");
            out.append(indent).append("  <rect x=\"").append(num(b.getX())).append("\" y=\"").append(num(b.getY()))
                .append("\" width=\"").append(num(b.getWidth())).append("\" height=\"").append(num(b.getHeight()))
                .append('"').append(style(e, true, false)).append("/>\n");
            writeText(t.getText(), t.getFont(), b.getX() + 3, b.getY() + 3, e, "", indent + "  ", out);
            out.append(indent).append("</g>\n");
            return;
        } else {
            tag = "path";
            geometry = " d=\"" + path(c) + "\"";
            fill = !(c instanceof LxAbstractGeneralPath) || ((LxAbstractGeneralPath) c).isClosed();
        }
        out.append(indent).append('<').append(tag).append(geometry).append(style(e, fill, false)).append(common)
            .append("/>\n");
    }

    /** Writes each line of text as a text element, the first one's top left at (x, y). */
    private void writeText(String text, Font f, double x, double y, LxElement e, String common, String indent,
        StringBuilder out) {
        LineMetrics m = f.getLineMetrics("Ag", new FontRenderContext(null, true, true));
        String[] lines = text.split("\n", -1);
        for (int i = 0; i < lines.length; i++) {
            out.append(indent).append("<text x=\"").append(num(x)).append("\" y=\"")
                .append(num(y + m.getAscent() + i * m.getHeight())).append("\" font-family=\"").append(esc(f.getFamily()))
                .append("\" font-size=\"").append(num(f.getSize2D())).append('"')
                .append(f.isBold() ? " font-weight=\"bold\"" : "").append(f.isItalic() ? " font-style=\"italic\"" : "")
                .append(style(e, true, true)).append(common).append('>').append(esc(lines[i])).append("</text>\n");
        }
    }

    private static boolean isFull(double extent) {
        return extent == 0 || Math.abs(extent) >= 360;
    }

    /** The style of e, as a class attribute (shared styles) or as presentation attributes. */
    private String style(LxElement e, boolean fill, boolean text) {
        Map<String, Object> p = e.getStyle()._props;
        if (text) {
            // texts are drawn in the line colour, else the paint (black in a text area)
            Paint ink = e.getLineColor() != null ? e.getLineColor()
                : e instanceof LxAbstractTextArea ? Color.black : e.getPaint();
            double t = e.getTransparency();
            return " fill=\"" + color(ink) + "\"" + (t > 0 ? " opacity=\"" + num(Math.max(0, 1 - t)) + "\"" : "");
        }
        if (_shareStyles) {
            String cls = _classes.get(e.getStyle());
            if (cls == null) {
                cls = "s" + _classes.size();
                _classes.put(e.getStyle(), cls);
            }
            return " class=\"" + cls + "\"" + (fill ? "" : " style=\"fill:none\"");
        }
        StringBuilder s = new StringBuilder();
        for (String decl : css(p).split("; ")) {
            String[] kv = decl.split(":", 2);
            if (!fill && "fill".equals(kv[0])) {
                kv[1] = "none";
            }
            s.append(' ').append(kv[0]).append("=\"").append(kv[1]).append('"');
        }
        return s.toString();
    }

    /** The style values as CSS declarations separated by "; ". */
    private static String css(Map<String, Object> p) {
        Color line = (Color) p.get("lineColor");
        double width = ((Number) p.get("lineThickness")).doubleValue();
        StringBuilder s = new StringBuilder("fill:" + color((Paint) p.get("paint")));
        s.append("; stroke:").append(width > 0 ? color(line) : "none");
        s.append("; stroke-width:").append(num(width));
        float[] dashes = (float[]) p.get("lineDashes");
        if (dashes != null && dashes.length > 0) {
            StringBuilder d = new StringBuilder();
            for (float f : dashes) {
                d.append(d.length() > 0 ? "," : "").append(num(f));
            }
            s.append("; stroke-dasharray:").append(d);
        }
        double t = ((Number) p.get("transparency")).doubleValue();
        if (t > 0) {
            s.append("; opacity:").append(num(Math.max(0, 1 - t)));
        }
        return s.toString();
    }

    private static String color(Paint p) {
        if (!(p instanceof Color)) {
            return "none";
        }
        Color c = (Color) p;
        return c.getAlpha() == 0 ? "none" : String.format("#%02x%02x%02x", c.getRed(), c.getGreen(), c.getBlue());
    }

    /** The points of c's (flattened) outline; its location when it has none. */
    private static List<double[]> pointList(LxComponent c) {
        List<double[]> l = new ArrayList<double[]>();
        for (PathIterator it = c.getShape().getPathIterator(null, 0.5); !it.isDone(); it.next()) {
            double[] p = new double[6];
            if (it.currentSegment(p) != PathIterator.SEG_CLOSE) {
                l.add(p);
            }
        }
        if (l.isEmpty()) {
            l.add(new double[] { c.getX(), c.getY() });
        }
        return l;
    }

    /** The points of c's outline as "x,y x,y ...". */
    private static String points(LxComponent c) {
        StringBuilder s = new StringBuilder();
        for (double[] p : pointList(c)) {
            s.append(s.length() > 0 ? " " : "").append(num(p[0])).append(',').append(num(p[1]));
        }
        return s.toString();
    }

    /** The outline of c as SVG path data. */
    private static String path(LxComponent c) {
        StringBuilder s = new StringBuilder();
        double[] p = new double[6];
        final String[] ops = { "M", "L", "Q", "C", "Z" };
        final int[] counts = { 1, 1, 2, 3, 0 };
        for (PathIterator it = c.getShape().getPathIterator(null); !it.isDone(); it.next()) {
            int type = it.currentSegment(p);
            s.append(s.length() > 0 ? " " : "").append(ops[type]);
            for (int i = 0; i < counts[type]; i++) {
                s.append(i > 0 ? " " : "").append(num(p[2 * i])).append(',').append(num(p[2 * i + 1]));
            }
        }
        return s.length() > 0 ? s.toString() : "M0,0";
    }

    private static String num(double d) {
        if (d == Math.rint(d) && Math.abs(d) < 1e15) {
            return Long.toString((long) d);
        }
        String s = String.format(Locale.ROOT, "%.3f", d).replaceAll("\\.?0+$", "");
        return "-0".equals(s) ? "0" : s;
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
