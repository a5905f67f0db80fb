/*
 * Stand-in for the drawing library com.gardaria.jloox, which cannot be had: a plain replacement
 * with the members the editor calls, written from its callers. See README.md.
 */
package com.gardaria.jloox;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

/**
 * A knob: the INDICATOR turns about its own centre, from "minimumAngle" at the minimum to
 * "maximumAngle" at the maximum (degrees, counter-clockwise); the indicator as built points at the
 * minimum angle. Pressing or dragging in a view turns it towards the pointer.
 */
public abstract class LxAbstractKnob extends LxValueDyno {
    protected LxAbstractKnob() {
        init("minimumAngle", 0.0);
        init("maximumAngle", 90.0);
    }

    public double getMinimumAngle() {
        return num("minimumAngle");
    }

    public void setMinimumAngle(double v) {
        setProp("minimumAngle", v);
    }

    public double getMaximumAngle() {
        return num("maximumAngle");
    }

    public void setMaximumAngle(double v) {
        setProp("maximumAngle", v);
    }

    // ---- drawing and operating ----

    protected void paintChild(Graphics2D g, LxComponent child) {
        if (child.getName().equals(INDICATOR)) {
            Rectangle2D b = child.getBounds2D();
            double angle = toPercent() * (getMaximumAngle() - getMinimumAngle());
            paintPart(g, child, AffineTransform.getRotateInstance(-Math.toRadians(angle), b.getCenterX(), b.getCenterY()));
        } else {
            super.paintChild(g, child);
        }
    }

    void operatePress(double x, double y) {
        operateDrag(x, y);
    }

    void operateDrag(double x, double y) {
        Rectangle2D b = partBounds(INDICATOR);
        putFraction(turnFraction(local(x, y), new Point2D.Double(b.getCenterX(), b.getCenterY()), getMinimumAngle()));
    }
}
