/*
 * Stand-in for the drawing library com.gardaria.jloox, which cannot be had: a plain replacement
 * with the members the editor calls, written from its callers. See README.md.
 */
package com.gardaria.jloox;

import java.awt.Font;
import java.awt.geom.Arc2D;
import java.awt.geom.Rectangle2D;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;

/**
 * Reads an ASCII DXF file (group code and value on alternate lines) and turns the LINE, CIRCLE,
 * ARC, LWPOLYLINE and TEXT entities of its ENTITIES section into components of a graph (polylines,
 * circles, open arcs as general paths, texts), scaled into a screen box with the y axis turned
 * downwards. Each component goes on the layer numbered
 * by the order of its DXF layer name ("0" is layer 0).
 */
public class LxDXFReader {
    private final LxGraph _graph;
    /** The file's group codes and values, in order; null when no file is open. */
    private List<Integer> _codes;
    private List<String> _values;
    private final List<String> _layerNames = new ArrayList<String>();
    private double _minX, _minY, _maxX = 1000, _maxY = 1000;
    private boolean _keepAspect, _resetToOrigin;

    public LxDXFReader(LxGraph graph) {
        _graph = graph;
    }

    /** Reads the file; throws when it cannot be read or is not an ASCII DXF file. */
    public void open(String path) throws IOException {
        List<Integer> codes = new ArrayList<Integer>();
        List<String> values = new ArrayList<String>();
        boolean section = false;
        try (BufferedReader in = new BufferedReader(
            new InputStreamReader(new FileInputStream(path), StandardCharsets.ISO_8859_1))) {
            String code;
            while ((code = in.readLine()) != null) {
                if (code.trim().isEmpty() && codes.isEmpty()) {
                    continue;
                }
                String value = in.readLine();
                int c;
                try {
                    c = Integer.parseInt(code.trim());
                } catch (NumberFormatException e) {
                    throw new IOException("Not an ASCII DXF file: " + path);
                }
                if (value == null) {
                    break;
                }
                value = value.trim();
                section |= c == 0 && "SECTION".equals(value);
                codes.add(c);
                values.add(value);
                if (c == 0 && "EOF".equals(value)) {
                    break;
                }
            }
        }
        if (!section) {
            throw new IOException("Not an ASCII DXF file: " + path);
        }
        _codes = codes;
        _values = values;
    }

    /** Forgets the file read by open. */
    public void close() {
        _codes = null;
        _values = null;
    }

    /** Adds the file's entities to the graph; false when there is none (or no file). */
    public boolean convert(JFrame frame) {
        if (_codes == null) {
            return false;
        }
        _layerNames.clear();
        _layerNames.add("0");
        List<Entity> entities = new ArrayList<Entity>();
        String section = null;
        Entity e = null;
        for (int i = 0; i < _codes.size(); i++) {
            int c = _codes.get(i);
            String v = _values.get(i);
            if (c == 0) {
                e = null;
                if ("SECTION".equals(v) && i + 1 < _codes.size() && _codes.get(i + 1) == 2) {
                    section = _values.get(i + 1);
                } else if ("ENDSEC".equals(v)) {
                    section = null;
                } else if ("ENTITIES".equals(section)) {
                    e = new Entity(v);
                    entities.add(e);
                } else if ("TABLES".equals(section) && "LAYER".equals(v)) {
                    e = new Entity(v);
                }
            } else if (e != null && "LAYER".equals(e.type) && c == 2) {
                layerOf(v);
            } else if (e != null) {
                e.set(c, v);
            }
        }
        double[] box = { Double.MAX_VALUE, Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE };
        List<Entity> kept = new ArrayList<Entity>();
        for (Entity en : entities) {
            if (en.extend(box)) {
                kept.add(en);
            }
        }
        if (kept.isEmpty()) {
            return false;
        }
        if (!_resetToOrigin) {
            box[0] = Math.min(box[0], 0);
            box[1] = Math.min(box[1], 0);
            box[2] = Math.max(box[2], 0);
            box[3] = Math.max(box[3], 0);
        }
        double w = box[2] - box[0], h = box[3] - box[1];
        double sx = w > 0 ? (_maxX - _minX) / w : 1, sy = h > 0 ? (_maxY - _minY) / h : 1;
        if (_keepAspect) {
            sx = sy = w > 0 && h > 0 ? Math.min(sx, sy) : w > 0 ? sx : sy;
        }
        Transform t = new Transform(box[0], box[3], sx, sy);
        _graph.startUndoEdit("DXF");
        try {
            for (Entity en : kept) {
                LxComponent comp = en.toComponent(t);
                LxLayers layers = new LxLayers();
                layers.setLayer(layerOf(en.layer), true);
                comp.setLayers(layers);
                _graph.add(comp);
            }
        } finally {
            _graph.finishUndoEdit();
        }
        return true;
    }

    /** The layers met by convert, set and named. */
    public LxLayers registerLayers() {
        LxLayers layers = new LxLayers();
        for (int i = 0; i < _layerNames.size(); i++) {
            layers.setLayer(i, true);
            layers.setLayerName(i, _layerNames.get(i));
        }
        return layers;
    }

    public void setKeepAspectRatio(boolean b) {
        _keepAspect = b;
    }

    public void setResetToOrigin(boolean b) {
        _resetToOrigin = b;
    }

    /** The top left corner of the screen box (z is ignored). */
    public void setScreenMin(float x, float y, float z) {
        _minX = x;
        _minY = y;
    }

    /** The bottom right corner of the screen box (z is ignored). */
    public void setScreenMax(float x, float y, float z) {
        _maxX = x;
        _maxY = y;
    }

    /** The layer number of a DXF layer name, numbering a new name after the others. */
    private int layerOf(String name) {
        String n = name == null || name.isEmpty() ? "0" : name;
        int i = _layerNames.indexOf(n);
        if (i < 0) {
            i = _layerNames.size();
            _layerNames.add(n);
        }
        return Math.min(i, LxLayers.COUNT - 1);
    }

    /** From DXF coordinates to the screen box. */
    private final class Transform {
        final double x0, y0, sx, sy;

        Transform(double x0, double y0, double sx, double sy) {
            this.x0 = x0;
            this.y0 = y0;
            this.sx = sx;
            this.sy = sy;
        }

        double x(double x) {
            return _minX + (x - x0) * sx;
        }

        double y(double y) {
            return _minY + (y0 - y) * sy;
        }
    }

    /** One entity's values: the first of codes 1, 8, 40, 50, 51, 70, and every 10/20 and 11/21. */
    private static final class Entity {
        final String type;
        String layer = "0", text = "";
        double radius, height, start, end = 360;
        int flags;
        final List<double[]> points = new ArrayList<double[]>();

        Entity(String type) {
            this.type = type;
        }

        void set(int code, String v) {
            try {
                switch (code) {
                case 1: text = v; break;
                case 8: layer = v; break;
                case 10: case 11: points.add(new double[] { Double.parseDouble(v), 0 }); break;
                case 20: case 21:
                    if (!points.isEmpty()) {
                        points.get(points.size() - 1)[1] = Double.parseDouble(v);
                    }
                    break;
                case 40: radius = height = Double.parseDouble(v); break;
                case 50: start = Double.parseDouble(v); break;
                case 51: end = Double.parseDouble(v); break;
                case 70: flags = Integer.parseInt(v); break;
                default: break;
                }
            } catch (NumberFormatException e) {
                // a bad number leaves the value as it was
            }
        }

        /** Adds the entity's extent to box (minX, minY, maxX, maxY); false when it is not converted. */
        boolean extend(double[] box) {
            boolean round = "CIRCLE".equals(type) || "ARC".equals(type);
            if (points.isEmpty() || ("LINE".equals(type) && points.size() < 2)
                || (round && radius <= 0) || ("TEXT".equals(type) && text.isEmpty())
                || ("LWPOLYLINE".equals(type) && points.size() < 2)
                || !(round || "LINE".equals(type) || "LWPOLYLINE".equals(type) || "TEXT".equals(type))) {
                return false;
            }
            List<double[]> pts = new ArrayList<double[]>(points);
            double[] p = points.get(0);
            if (round) {
                pts.clear();
                pts.add(new double[] { p[0] - radius, p[1] - radius });
                pts.add(new double[] { p[0] + radius, p[1] + radius });
            } else if ("TEXT".equals(type)) {
                pts.add(new double[] { p[0] + height * 0.6 * text.length(), p[1] + height });
            }
            for (double[] q : pts) {
                box[0] = Math.min(box[0], q[0]);
                box[1] = Math.min(box[1], q[1]);
                box[2] = Math.max(box[2], q[0]);
                box[3] = Math.max(box[3], q[1]);
            }
            return true;
        }

        LxComponent toComponent(Transform t) {
            double[] p = points.get(0);
            Rectangle2D.Double box = new Rectangle2D.Double(t.x(p[0] - radius), t.y(p[1] + radius),
                2 * radius * t.sx, 2 * radius * t.sy);
            if ("CIRCLE".equals(type)) {
                LxCircle c = new LxCircle();
                c.setBounds(box.x, box.y, box.width, box.height);
                c.setPaint(null);
                return c;
            }
            if ("ARC".equals(type)) {
                // an open arc: a circle would draw it as a pie or a chord
                double extent = ((end - start) % 360 + 360) % 360;
                LxGeneralPath c = new LxGeneralPath();
                c.setPath(new Arc2D.Double(box, start, extent == 0 ? 360 : extent, Arc2D.OPEN));
                c.setClosed(false);
                c.setPaint(null);
                return c;
            }
            if ("TEXT".equals(type)) {
                LxText c = new LxText();
                c.setText(text);
                Font f = Lx.getDefaultFont().deriveFont((float) Math.max(1, height * t.sy));
                c.setFont(f);
                double ascent = f.getLineMetrics(text, LxAbstractText.FRC).getAscent();
                c.setBounds(t.x(p[0]), t.y(p[1]) - ascent, c.getWidth(), c.getHeight());
                return c;
            }
            LxPolyline c = new LxPolyline();
            int n = "LINE".equals(type) ? 2 : points.size();
            for (int i = 0; i < n; i++) {
                c.addPoint(t.x(points.get(i)[0]), t.y(points.get(i)[1]));
            }
            c.setClosed("LWPOLYLINE".equals(type) && (flags & 1) != 0);
            c.setPaint(null);
            return c;
        }
    }
}
