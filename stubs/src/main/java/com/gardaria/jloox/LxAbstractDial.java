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
 * A dial: the INDICATOR turns about the centre of the CENTER part, or else about the bottom middle
 * of the BOX, from "minimumAngle" at the minimum to "maximumAngle" at the maximum (degrees,
 * counter-clockwise); the indicator as built stands for the minimum. Its length is scaled by the
 * indicator ratio about the pivot. Pressing or dragging in a view turns it towards the pointer.
 */
public abstract class LxAbstractDial extends LxValueDyno {
    protected LxAbstractDial() {
        init("minimumAngle", 0.0);
        init("maximumAngle", 90.0);
        init("indicatorRatio", 1.0);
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

    public double getIndicatorRatio() {
        return num("indicatorRatio");
    }

    public void setIndicatorRatio(double v) {
        setProp("indicatorRatio", v);
    }

    // ---- drawing and operating ----

    protected void paintChild(Graphics2D g, LxComponent child) {
        if (child.getName().equals(INDICATOR)) {
            paintPart(g, child, indicatorTransform(child));
        } else {
            super.paintChild(g, child);
        }
    }

    /** The point the indicator turns about, in this dial's frame. */
    Point2D pivot() {
        LxComponent center = part(CENTER);
        if (center != null) {
            Rectangle2D b = center.getBounds2D();
            return new Point2D.Double(b.getCenterX(), b.getCenterY());
        }
        Rectangle2D b = partBounds(BOX);
        return new Point2D.Double(b.getCenterX(), b.getMaxY());
    }

    /** The turn (by the value) and the length scaling (by the ratio, along the pivot-indicator line). */
    AffineTransform indicatorTransform(LxComponent indicator) {
        Point2D p = pivot();
        Rectangle2D b = indicator.getBounds2D();
        double phi = Math.atan2(b.getCenterY() - p.getY(), b.getCenterX() - p.getX());
        double r = getIndicatorRatio();
        AffineTransform at = AffineTransform.getRotateInstance(
            -Math.toRadians(toPercent() * (getMaximumAngle() - getMinimumAngle())), p.getX(), p.getY());
        at.translate(p.getX(), p.getY());
        at.rotate(phi);
        at.scale(r, b.getCenterX() == p.getX() && b.getCenterY() == p.getY() ? r : 1);
        at.rotate(-phi);
        at.translate(-p.getX(), -p.getY());
        return at;
    }

    void operatePress(double x, double y) {
        operateDrag(x, y);
    }

    /** Turns the indicator towards the pointer: its direction from the pivot as built stands for the minimum. */
    void operateDrag(double x, double y) {
        Point2D p = pivot();
        LxComponent indicator = part(INDICATOR);
        double rest = getMinimumAngle();
        if (indicator != null) {
            Rectangle2D b = indicator.getBounds2D();
            if (p.distance(b.getCenterX(), b.getCenterY()) > 0.5) {
                rest = Math.toDegrees(Math.atan2(p.getY() - b.getCenterY(), b.getCenterX() - p.getX()));
            }
        }
        putFraction(turnFraction(local(x, y), p, rest));
    }
}
