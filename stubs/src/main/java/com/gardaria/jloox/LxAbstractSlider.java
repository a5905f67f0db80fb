/*
 * Stand-in for the drawing library com.gardaria.jloox, which cannot be had: a plain replacement
 * with the members the editor calls, written from its callers. See README.md.
 */
package com.gardaria.jloox;

import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

/**
 * A slider: the INDICATOR is drawn stretched from the anchor edge of the BOX (left or top when
 * "anchorTopLeft", else right or bottom) to the place of the value along the box. Pressing or
 * dragging in a view sets the value at the pointer.
 */
public abstract class LxAbstractSlider extends LxValueDyno {
    protected LxAbstractSlider() {
        init("horizontalSlider", Boolean.TRUE);
        init("anchorTopLeft", Boolean.TRUE);
    }

    public boolean isAnchorTopLeft() {
        return bool("anchorTopLeft");
    }

    public void setAnchorTopLeft(boolean v) {
        setProp("anchorTopLeft", v);
    }

    public boolean isHorizontalSlider() {
        return bool("horizontalSlider");
    }

    public void setHorizontalSlider(boolean v) {
        setProp("horizontalSlider", v);
    }

    /** Sets the value, kept within the range. */
    public void setValue(double v) {
        putValue(v);
    }

    // ---- drawing and operating ----

    protected void paintChild(Graphics2D g, LxComponent child) {
        if (!child.getName().equals(INDICATOR)) {
            super.paintChild(g, child);
            return;
        }
        Rectangle2D box = partBounds(BOX), b = child.getBounds2D();
        double p = toPercent();
        if (isHorizontalSlider()) {
            double w = p * box.getWidth();
            b.setRect(isAnchorTopLeft() ? box.getX() : box.getMaxX() - w, b.getY(), w, b.getHeight());
        } else {
            double h = p * box.getHeight();
            b.setRect(b.getX(), isAnchorTopLeft() ? box.getY() : box.getMaxY() - h, b.getWidth(), h);
        }
        if (b.getWidth() > 0 && b.getHeight() > 0) {
            LxComponent copy = (LxComponent) child.clone();
            copy.setBounds(b.getX(), b.getY(), b.getWidth(), b.getHeight());
            look(copy).paint(g);
        }
    }

    void operatePress(double x, double y) {
        operateDrag(x, y);
    }

    void operateDrag(double x, double y) {
        Rectangle2D box = partBounds(BOX);
        Point2D p = local(x, y);
        double f = isHorizontalSlider() ? (p.getX() - box.getX()) / box.getWidth()
            : (p.getY() - box.getY()) / box.getHeight();
        if (!Double.isNaN(f) && !Double.isInfinite(f)) {
            putFraction(clamp(isAnchorTopLeft() ? f : 1 - f, 0, 1));
        }
    }
}
