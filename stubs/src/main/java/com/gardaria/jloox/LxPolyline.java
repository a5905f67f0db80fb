/*
 * Stand-in for the drawing library com.gardaria.jloox, which cannot be had: a plain replacement
 * with the members the editor calls, written from its callers. See README.md.
 */
package com.gardaria.jloox;

/**
 * The plain polyline. A new one shows three default points (a caret 80 x 40) until its first
 * addPoint, which starts the line afresh.
 */
public class LxPolyline extends LxAbstractPolyline {
    /** The default points; recognised by identity, never changed. */
    private static final double[] DEFAULT = { 0, 40, 40, 0, 80, 40 };

    public LxPolyline() {
        init("points", DEFAULT);
    }

    public void addPoint(double x, double y) {
        if (points() == DEFAULT) {
            setProp("points", new double[] { x, y });
        } else {
            super.addPoint(x, y);
        }
    }
}
