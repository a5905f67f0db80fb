/*
 * Stand-in for the drawing library com.gardaria.jloox, which cannot be had: a plain replacement
 * with the members the editor calls, written from its callers. See README.md.
 */
package com.gardaria.jloox;

import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.Arc2D;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Rectangle2D;

/**
 * An ellipse in its bounds, or an arc of it: angleStart and angleExtent in degrees (extent 360 is
 * the whole ellipse), closed by a chord or, when not chordClosed, as a pie.
 */
public abstract class LxAbstractCircle extends LxVectorial {
    protected LxAbstractCircle() {
        init("angleStart", 0.0);
        init("angleExtent", 360.0);
        init("chordClosed", Boolean.TRUE);
    }

    public double getAngleStart() {
        return num("angleStart");
    }

    public void setAngleStart(double v) {
        setProp("angleStart", v);
    }

    public double getAngleExtent() {
        return num("angleExtent");
    }

    public void setAngleExtent(double v) {
        setProp("angleExtent", v);
    }

    public boolean isChordClosed() {
        return bool("chordClosed");
    }

    public void setChordClosed(boolean v) {
        setProp("chordClosed", v);
    }

    public Shape getShape() {
        Rectangle2D b = getBounds2D();
        if (Math.abs(getAngleExtent()) >= 360) {
            return new Ellipse2D.Double(b.getX(), b.getY(), b.getWidth(), b.getHeight());
        }
        return new Arc2D.Double(b, getAngleStart(), getAngleExtent(), isChordClosed() ? Arc2D.CHORD : Arc2D.PIE);
    }

    protected void draw(Graphics2D g) {
        drawShape(g, getShape(), true);
    }
}
