/*
 * Stand-in for the drawing library com.gardaria.jloox, which cannot be had: a plain replacement
 * with the members the editor calls, written from its callers. See README.md.
 */
package com.gardaria.jloox;

import java.awt.Graphics2D;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;

/**
 * A grid of rows x columns equal cells filling its bounds: filled with the paint, lines drawn
 * with the line.
 */
public abstract class LxAbstractArray extends LxElement {
    protected LxAbstractArray() {
        init("rows", 1.0);
        init("columns", 1.0);
    }

    public int getRowCount() {
        return (int) num("rows");
    }

    /** Sets the number of rows, at least 1. */
    public void setRows(int rows) {
        setProp("rows", Double.valueOf(Math.max(1, rows)));
    }

    public int getColumnCount() {
        return (int) num("columns");
    }

    /** Sets the number of columns, at least 1. */
    public void setColumns(int columns) {
        setProp("columns", Double.valueOf(Math.max(1, columns)));
    }

    protected void draw(Graphics2D g) {
        Rectangle2D b = getBounds2D();
        fillAndStroke(g, b, true);
        for (int i = 1; i < getRowCount(); i++) {
            double y = b.getY() + b.getHeight() * i / getRowCount();
            fillAndStroke(g, new Line2D.Double(b.getX(), y, b.getMaxX(), y), false);
        }
        for (int j = 1; j < getColumnCount(); j++) {
            double x = b.getX() + b.getWidth() * j / getColumnCount();
            fillAndStroke(g, new Line2D.Double(x, b.getY(), x, b.getMaxY()), false);
        }
    }
}
