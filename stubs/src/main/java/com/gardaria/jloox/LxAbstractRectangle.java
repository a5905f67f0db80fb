/*
 * Stand-in for the drawing library com.gardaria.jloox, which cannot be had: a plain replacement
 * with the members the editor calls, written from its callers. See README.md.
 */
package com.gardaria.jloox;

import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;

/**
 * A rectangle filling its bounds, with round corners of arcWidth x arcHeight when rounded.
 */
public abstract class LxAbstractRectangle extends LxVectorial {
    protected LxAbstractRectangle() {
        init("rounded", Boolean.FALSE);
        init("arcWidth", 20.0);
        init("arcHeight", 20.0);
    }

    public double getArcWidth() {
        return num("arcWidth");
    }

    public void setArcWidth(double v) {
        setProp("arcWidth", v);
    }

    public double getArcHeight() {
        return num("arcHeight");
    }

    public void setArcHeight(double v) {
        setProp("arcHeight", v);
    }

    public boolean isRounded() {
        return bool("rounded");
    }

    public void setRounded(boolean v) {
        setProp("rounded", v);
    }

    public Shape getShape() {
        Rectangle2D b = getBounds2D();
        if (isRounded()) {
            return new RoundRectangle2D.Double(b.getX(), b.getY(), b.getWidth(), b.getHeight(),
                getArcWidth(), getArcHeight());
        }
        return b;
    }

    protected void draw(Graphics2D g) {
        drawShape(g, getShape(), true);
    }
}
