/*
 * Stand-in for the SVG reader org.csiro.svg.viewer.SVG2JLX, which cannot be had. See README.md.
 */
package org.csiro.svg.viewer;

import com.gardaria.jloox.LxAbstractGraph;
import com.gardaria.jloox.LxAbstractText;
import com.gardaria.jloox.LxCircle;
import com.gardaria.jloox.LxComponent;
import com.gardaria.jloox.LxElement;
import com.gardaria.jloox.LxGeneralPath;
import com.gardaria.jloox.LxGroup;
import com.gardaria.jloox.LxPolyline;
import com.gardaria.jloox.LxRectangle;
import com.gardaria.jloox.LxText;

import java.awt.Color;
import java.awt.Font;
import java.awt.geom.AffineTransform;
import java.awt.geom.Path2D;
import java.io.File;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JProgressBar;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * Reads an SVG file into a graph: rect, circle, ellipse, line, polyline, polygon, path (lines and
 * curves; an elliptic arc becomes a line to its end point), text, and g or a (a group; translate
 * transforms are applied, other transforms ignored), with
 * their fill, stroke, stroke-width and opacity from attributes or a style attribute.
 */
public class SVG2JLX {
    /** The style properties read; all but opacity are inherited. */
    private static final String[] PROPERTIES = { "fill", "stroke", "stroke-width", "font-family",
        "font-size", "font-weight", "font-style", "opacity" };
    private static final Pattern NUMBER = Pattern.compile("[-+]?(\\d+\\.?\\d*|\\.\\d+)([eE][-+]?\\d+)?");

    private final LxAbstractGraph _graph;
    private Document _doc;
    private String _error;
    private JProgressBar _bar;
    private int _done;

    public SVG2JLX(LxAbstractGraph graph) {
        _graph = graph;
    }

    /** Parses the file, without loading any DTD or external entity; false with an error message on failure. */
    public boolean parse(String path) {
        return parse(new InputSource(new File(path).toURI().toString()), path);
    }

    /**
     * Reads an SVG document from in and adds its shapes to graph, as one edit (the graph's read of
     * the "SVG" format, used by insert); returns null, or what went wrong, in which case nothing is added.
     */
    public static String read(LxAbstractGraph graph, InputStream in) {
        SVG2JLX svg = new SVG2JLX(graph);
        if (!svg.parse(new InputSource(in), "the SVG stream")) {
            return svg.getErrorMessage();
        }
        svg.build(null);
        return null;
    }

    private boolean parse(InputSource source, String path) {
        _doc = null;
        try {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setNamespaceAware(true);
            DocumentBuilder b = f.newDocumentBuilder();
            b.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
            b.setErrorHandler(new org.xml.sax.helpers.DefaultHandler());
            Document doc = b.parse(source);
            if (!"svg".equals(local(doc.getDocumentElement()))) {
                _error = "Not an SVG document: " + path;
                return false;
            }
            _doc = doc;
            _error = null;
            return true;
        } catch (org.xml.sax.SAXParseException e) {
            _error = "SVG parse error at line " + e.getLineNumber() + ": " + e.getMessage();
        } catch (Exception e) {
            _error = "Cannot read SVG document: " + e.getMessage();
        }
        return false;
    }

    /** Creates the parsed document's shapes in the graph, advancing bar (may be null) by element. */
    public void build(JProgressBar bar) {
        if (_doc == null) {
            return;
        }
        Element root = _doc.getDocumentElement();
        _bar = bar;
        _done = 0;
        if (bar != null) {
            bar.setMinimum(0);
            bar.setMaximum(root.getElementsByTagName("*").getLength() + 1);
            bar.setValue(0);
        }
        Map<String, String> style = new HashMap<String, String>();
        style.put("fill", "black");
        style.put("stroke", "none");
        style.put("stroke-width", "1");
        List<LxComponent> made = new ArrayList<LxComponent>();
        children(root, style(root, style), 0, 0, made);
        _graph.startUndoEdit("SVG");
        try {
            for (LxComponent c : made) {
                _graph.add(c);
            }
        } finally {
            _graph.finishUndoEdit();
        }
        if (bar != null) {
            bar.setValue(bar.getMaximum());
        }
    }

    /** An error text after a failed parse, else null. */
    public String getErrorMessage() {
        return _error;
    }

    private void children(Element parent, Map<String, String> style, double tx, double ty, List<LxComponent> into) {
        for (Element e : elements(parent.getChildNodes())) {
            step();
            LxComponent c = build(e, style, tx, ty);
            if (c != null) {
                into.add(c);
            }
        }
    }

    private void step() {
        if (_bar != null) {
            _bar.setValue(++_done);
        }
    }

    /** The component of element e, or null; tx, ty is the translation of its parents. */
    private LxComponent build(Element e, Map<String, String> parentStyle, double tx, double ty) {
        String tag = local(e);
        Map<String, String> s = style(e, parentStyle);
        Matcher m = Pattern.compile("translate\\s*\\(([^)]*)\\)").matcher(e.getAttribute("transform"));
        while (m.find()) {
            double[] t = numbers(m.group(1));
            tx += t.length > 0 ? t[0] : 0;
            ty += t.length > 1 ? t[1] : 0;
        }
        LxElement c;
        switch (tag) {
        case "g":
        case "a": {
            List<LxComponent> kids = new ArrayList<LxComponent>();
            children(e, s, tx, ty, kids);
            if (kids.isEmpty()) {
                return null;
            }
            LxGroup g = new LxGroup();
            for (LxComponent k : kids) {
                g.add(k);
            }
            name(g, e);
            return g;
        }
        case "rect": {
            LxRectangle r = new LxRectangle();
            r.setBounds(tx + num(e, "x"), ty + num(e, "y"), num(e, "width"), num(e, "height"));
            double rx = num(e, e.hasAttribute("rx") ? "rx" : "ry"), ry = num(e, e.hasAttribute("ry") ? "ry" : "rx");
            if (rx > 0 || ry > 0) {
                r.setRounded(true);
                r.setArcWidth(2 * rx);
                r.setArcHeight(2 * ry);
            }
            c = r;
            break;
        }
        case "circle":
        case "ellipse": {
            double rx = num(e, "circle".equals(tag) ? "r" : "rx"), ry = num(e, "circle".equals(tag) ? "r" : "ry");
            c = new LxCircle();
            c.setBounds(tx + num(e, "cx") - rx, ty + num(e, "cy") - ry, 2 * rx, 2 * ry);
            break;
        }
        case "line":
            c = polyline(new double[] { num(e, "x1"), num(e, "y1"), num(e, "x2"), num(e, "y2") }, false, tx, ty);
            break;
        case "polyline":
        case "polygon":
            c = polyline(numbers(e.getAttribute("points")), "polygon".equals(tag), tx, ty);
            break;
        case "path":
            return path(e, s, tx, ty);
        case "text": {
            String text = e.getTextContent().trim().replaceAll("\\s+", " ");
            if (text.isEmpty()) {
                return null;
            }
            LxText t = new LxText();
            t.setText(text);
            t.setFont(font(s));
            double ascent = t.getFont().getLineMetrics(text, new java.awt.font.FontRenderContext(null, true, true))
                .getAscent();
            t.setBounds(tx + num(e, "x"), ty + num(e, "y") - ascent, t.getWidth(), t.getHeight());
            c = t;
            break;
        }
        default:
            return null;
        }
        apply(c, e, s, !"line".equals(tag));
        return c;
    }

    /** A path as a general path: lines and curves; an arc becomes a line to its end point. */
    private LxComponent path(Element e, Map<String, String> s, double tx, double ty) {
        Path2D.Double p = new Path2D.Double();
        String d = e.getAttribute("d");
        Matcher m = Pattern.compile("([MmLlHhVvZzCcSsQqTtAa])([^MmLlHhVvZzCcSsQqTtAa]*)").matcher(d);
        double x = 0, y = 0, sx = 0, sy = 0, cx = 0, cy = 0;
        char last = ' ';
        while (m.find()) {
            char op = m.group(1).charAt(0), up = Character.toUpperCase(op);
            double[] a = numbers(m.group(2));
            if (up == 'Z') {
                if (p.getCurrentPoint() != null) {
                    p.closePath();
                }
                x = sx;
                y = sy;
                last = up;
                continue;
            }
            int n = "MLT".indexOf(up) >= 0 ? 2 : "HV".indexOf(up) >= 0 ? 1 : "SQ".indexOf(up) >= 0 ? 4 : up == 'C' ? 6 : 7;
            for (int i = 0; i + n <= a.length; i += n) {
                double[] v = Arrays.copyOfRange(a, i, i + n);
                if (op != up) {
                    if (up == 'H' || up == 'V') {
                        v[0] += up == 'H' ? x : y;
                    } else {
                        for (int k = up == 'A' ? 5 : 0; k < n; k += 2) {
                            v[k] += x;
                            v[k + 1] += y;
                        }
                    }
                }
                if (p.getCurrentPoint() == null && up != 'M') {
                    p.moveTo(x, y);
                }
                // S and T reflect the previous control point, if the previous segment had one
                boolean reflect = up == 'S' && "CS".indexOf(last) >= 0 || up == 'T' && "QT".indexOf(last) >= 0;
                double rx = reflect ? 2 * x - cx : x, ry = reflect ? 2 * y - cy : y;
                switch (up) {
                case 'M':
                    if (i == 0) {
                        p.moveTo(v[0], v[1]);
                        sx = v[0];
                        sy = v[1];
                    } else {
                        p.lineTo(v[0], v[1]);
                    }
                    break;
                case 'C':
                    p.curveTo(v[0], v[1], v[2], v[3], v[4], v[5]);
                    cx = v[2];
                    cy = v[3];
                    break;
                case 'S':
                    p.curveTo(rx, ry, v[0], v[1], v[2], v[3]);
                    cx = v[0];
                    cy = v[1];
                    break;
                case 'Q':
                    p.quadTo(v[0], v[1], v[2], v[3]);
                    cx = v[0];
                    cy = v[1];
                    break;
                case 'T':
                    p.quadTo(rx, ry, v[0], v[1]);
                    cx = rx;
                    cy = ry;
                    break;
                case 'H':
                    p.lineTo(v[0], y);
                    break;
                case 'V':
                    p.lineTo(x, v[0]);
                    break;
                default: // L, and A as a line to its end point
                    p.lineTo(v[n - 2], v[n - 1]);
                }
                x = up == 'V' ? x : up == 'H' ? v[0] : v[n - 2];
                y = up == 'H' ? y : up == 'V' ? v[0] : v[n - 1];
                last = up;
            }
        }
        if (p.getCurrentPoint() == null) {
            return null;
        }
        LxGeneralPath c = new LxGeneralPath();
        c.setPath(AffineTransform.getTranslateInstance(tx, ty).createTransformedShape(p));
        c.setClosed(d.indexOf('z') >= 0 || d.indexOf('Z') >= 0);
        apply(c, e, s, true);
        return c;
    }

    private static LxPolyline polyline(double[] xy, boolean closed, double tx, double ty) {
        LxPolyline p = new LxPolyline();
        for (int i = 0; i + 1 < xy.length; i += 2) {
            p.addPoint(tx + xy[i], ty + xy[i + 1]);
        }
        p.setClosed(closed);
        return p;
    }

    /** Sets the paint (when filled), line colour, thickness, transparency and name of c from e. */
    private static void apply(LxElement c, Element e, Map<String, String> s, boolean filled) {
        if (c instanceof LxAbstractText) {
            // a text is drawn in its line colour
            Color fill = color(s.get("fill"));
            c.setLineColor(fill != null ? fill : Color.black);
            c.setPaint(null);
        } else {
            c.setPaint(filled ? color(s.get("fill")) : null);
            Color stroke = color(s.get("stroke"));
            c.setLineColor(stroke);
            double[] w = numbers(s.get("stroke-width"));
            c.setLineThickness(stroke == null ? 0f : w.length > 0 ? (float) w[0] : 1f);
        }
        double[] opacity = numbers(s.get("opacity"));
        if (opacity.length > 0) {
            c.setTransparency((float) (1 - Math.max(0, Math.min(1, opacity[0]))));
        }
        name(c, e);
    }

    private static void name(LxComponent c, Element e) {
        if (e.hasAttribute("id")) {
            c.setName(e.getAttribute("id"));
        }
    }

    /** The element's style: inherited values, then its attributes and style attribute. */
    private Map<String, String> style(Element e, Map<String, String> parent) {
        Map<String, String> s = new HashMap<String, String>(parent);
        s.remove("opacity");
        for (String k : PROPERTIES) {
            if (e.hasAttribute(k)) {
                s.put(k, e.getAttribute(k).trim());
            }
        }
        declarations(e.getAttribute("style"), s);
        return s;
    }

    private static void declarations(String css, Map<String, String> into) {
        if (css == null) {
            return;
        }
        for (String decl : css.split(";")) {
            int i = decl.indexOf(':');
            if (i > 0) {
                into.put(decl.substring(0, i).trim(), decl.substring(i + 1).trim());
            }
        }
    }

    private static Font font(Map<String, String> s) {
        String family = s.containsKey("font-family") ? s.get("font-family").split(",")[0].replaceAll("['\"]", "").trim()
            : "Dialog";
        family = "serif".equals(family) ? "Serif" : "sans-serif".equals(family) ? "SansSerif"
            : "monospace".equals(family) ? "Monospaced" : family;
        double[] size = numbers(s.get("font-size"));
        String weight = s.getOrDefault("font-weight", "normal");
        int style = ("bold".equals(weight) || "bolder".equals(weight) || (weight.matches("\\d+")
            && Integer.parseInt(weight) >= 600) ? Font.BOLD : 0)
            | ("italic".equals(s.get("font-style")) || "oblique".equals(s.get("font-style")) ? Font.ITALIC : 0);
        return new Font(family, style, 12).deriveFont((float) (size.length > 0 && size[0] > 0 ? size[0] : 12));
    }

    private static final String[][] NAMED = { { "black", "000000" }, { "white", "ffffff" }, { "red", "ff0000" },
        { "green", "008000" }, { "lime", "00ff00" }, { "blue", "0000ff" }, { "yellow", "ffff00" },
        { "cyan", "00ffff" }, { "aqua", "00ffff" }, { "magenta", "ff00ff" }, { "fuchsia", "ff00ff" },
        { "gray", "808080" }, { "grey", "808080" }, { "silver", "c0c0c0" }, { "maroon", "800000" },
        { "olive", "808000" }, { "navy", "000080" }, { "purple", "800080" }, { "teal", "008080" },
        { "orange", "ffa500" }, { "brown", "a52a2a" }, { "pink", "ffc0cb" } };

    /** An SVG colour (#rgb, #rrggbb, rgb(), a basic name); null for none, url() and the unknown. */
    static Color color(String v) {
        if (v == null) {
            return null;
        }
        v = v.trim().toLowerCase();
        for (String[] n : NAMED) {
            if (n[0].equals(v)) {
                v = "#" + n[1];
            }
        }
        try {
            if (v.matches("#[0-9a-f]{3}")) {
                return new Color(Integer.parseInt("" + v.charAt(1) + v.charAt(1) + v.charAt(2) + v.charAt(2)
                    + v.charAt(3) + v.charAt(3), 16));
            }
            if (v.matches("#[0-9a-f]{6}")) {
                return new Color(Integer.parseInt(v.substring(1), 16));
            }
            if (v.startsWith("rgb(")) {
                double[] c = numbers(v);
                double k = v.contains("%") ? 2.55 : 1;
                return new Color((int) Math.min(255, c[0] * k), (int) Math.min(255, c[1] * k),
                    (int) Math.min(255, c[2] * k));
            }
        } catch (RuntimeException e) {
            // not a colour we know
        }
        return null;
    }

    /** Every number in s (units and separators are skipped). */
    static double[] numbers(String s) {
        List<Double> l = new ArrayList<Double>();
        if (s != null) {
            Matcher m = NUMBER.matcher(s);
            while (m.find()) {
                l.add(Double.parseDouble(m.group()));
            }
        }
        double[] a = new double[l.size()];
        for (int i = 0; i < a.length; i++) {
            a[i] = l.get(i);
        }
        return a;
    }

    private static double num(Element e, String attr) {
        double[] a = numbers(e.getAttribute(attr));
        return a.length > 0 ? a[0] : 0;
    }

    private static String local(Node n) {
        return n.getLocalName() != null ? n.getLocalName() : n.getNodeName();
    }

    private static List<Element> elements(org.w3c.dom.NodeList list) {
        List<Element> l = new ArrayList<Element>();
        for (int i = 0; i < list.getLength(); i++) {
            if (list.item(i) instanceof Element) {
                l.add((Element) list.item(i));
            }
        }
        return l;
    }
}
