/*
 * Stand-in for the drawing library com.gardaria.jloox, which cannot be had: a plain replacement
 * with the members the editor calls, written from its callers. See README.md.
 */
package com.gardaria.jloox;

import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import javax.swing.JPopupMenu;

/**
 * The library's settings and helpers.
 */
public final class Lx {
    private static String _encoding = "UTF-8";
    private static boolean _xor = true;
    private static final List<URL> _searchURLs = new ArrayList<URL>();

    static {
        System.setProperty("jloox.version", "2.0");
    }

    private Lx() {
    }

    public static String getDefaultEncoding() {
        return _encoding;
    }

    /** The encoding of the drawing files; null gives UTF-8. */
    public static void setDefaultEncoding(String encoding) {
        _encoding = encoding != null ? encoding : "UTF-8";
    }

    public static Font getDefaultFont() {
        return new Font("Dialog", Font.PLAIN, 12);
    }

    public static void setUseXORForSelection(boolean xor) {
        _xor = xor;
    }

    static boolean isUseXORForSelection() {
        return _xor;
    }

    /** Adds a place against which the relative references of drawings are resolved. */
    public static void addSearchURL(URL url) {
        if (url != null && !_searchURLs.contains(url)) {
            _searchURLs.add(url);
        }
    }

    /** Removes a place given as a URL string; null removes none. */
    public static void removeSearchURL(String url) {
        for (URL u : new ArrayList<URL>(_searchURLs)) {
            if (u.toString().equals(url)) {
                _searchURLs.remove(u);
            }
        }
    }

    public static void showPopupMenu(JPopupMenu menu, MouseEvent e) {
        menu.show(e.getComponent(), e.getX(), e.getY());
    }

    /** Draws c scaled and centred into box. */
    public static void paintComponentInBox(Graphics2D g, LxComponent c, Rectangle2D box) {
        Rectangle2D b = c.getBounds2D();
        double s = Math.min(box.getWidth() / Math.max(1, b.getWidth()), box.getHeight() / Math.max(1, b.getHeight()));
        Graphics2D g2 = (Graphics2D) g.create();
        g2.translate(box.getCenterX() - b.getCenterX() * s, box.getCenterY() - b.getCenterY() * s);
        g2.scale(s, s);
        c.paint(g2);
        g2.dispose();
    }

    /**
     * Aligns components, per axis (horizontal, then vertical): 0 none, 1 left or top edges, 2 right
     * or bottom edges, 3 centres, 4 side by side (each starting where the previous ends). The edges
     * line up on the first component; each next one is also moved by shift more than the previous
     * (for 4: the gap). With sort, they are taken in their order along the axis, else in array order.
     */
    public static void alignComponents(LxComponent[] components, int hAlign, double hShift, int vAlign,
        double vShift, boolean sort) {
        if (components.length == 0) {
            return;
        }
        LxAbstractGraph g = components[0].getGraph();
        if (g != null) {
            g.startUndoEdit("align");
        }
        _align(components, hAlign, hShift, sort, true);
        _align(components, vAlign, vShift, sort, false);
        if (g != null) {
            g.finishUndoEdit();
        }
    }

    private static void _align(LxComponent[] components, int align, double shift, boolean sort,
        final boolean horizontal) {
        if (align <= 0) {
            return;
        }
        LxComponent[] c = components.clone();
        if (sort) {
            Arrays.sort(c, Comparator.comparingDouble(x -> horizontal ? x.getX() : x.getY()));
        }
        Rectangle2D first = c[0].getBounds2D();
        double next = horizontal ? first.getMaxX() : first.getMaxY();
        for (int i = 1; i < c.length; i++) {
            Rectangle2D b = c[i].getBounds2D();
            double pos = horizontal ? b.getX() : b.getY(), size = horizontal ? b.getWidth() : b.getHeight();
            double start = horizontal ? first.getX() : first.getY();
            double end = horizontal ? first.getMaxX() : first.getMaxY();
            switch (align) {
                case 1: pos = start + i * shift; break;
                case 2: pos = end - size + i * shift; break;
                case 3: pos = (start + end) / 2 - size / 2 + i * shift; break;
                case 4: pos = next + shift; next = pos + size; break;
                default: break;
            }
            c[i].setBounds(horizontal ? pos : b.getX(), horizontal ? b.getY() : pos, b.getWidth(), b.getHeight());
        }
    }
}
