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
public abstract class LxAbstractKnob extends LxAbstractDyno implements LxVariableListener {
    protected LxAbstractKnob() {
        init("minimum", 0.0);
        init("maximum", 1.0);
        init("value", 0.0);
        init("increment", 0.0);
        init("pattern", "#0.##");
        init("minimumColor", java.awt.Color.black);
        init("maximumColor", java.awt.Color.black);
        init("colorIndicator", Boolean.FALSE);
        init("threshold", Boolean.FALSE);
        init("thresholdValue", 0.5);
        init("minimumAngle", 0.0);
        init("maximumAngle", 90.0);
    }

    /** Follows the variable: the value takes the same place in this knob's range. */
    public void valueChanged(LxVariableEvent e) {
        follow(e);
    }

    public double getIncrement() {
        return num("increment");
    }

    public void setIncrement(double v) {
        setProp("increment", v);
    }

    public String getPattern() {
        return (String) prop("pattern");
    }

    public void setPattern(String v) {
        setProp("pattern", v);
    }

    public java.awt.Color getMinimumColor() {
        return (java.awt.Color) prop("minimumColor");
    }

    public void setMinimumColor(java.awt.Color v) {
        setProp("minimumColor", v);
    }

    public java.awt.Color getMaximumColor() {
        return (java.awt.Color) prop("maximumColor");
    }

    public void setMaximumColor(java.awt.Color v) {
        setProp("maximumColor", v);
    }

    public boolean getColorIndicator() {
        return bool("colorIndicator");
    }

    public void setColorIndicator(boolean v) {
        setProp("colorIndicator", v);
    }

    public boolean getThreshold() {
        return bool("threshold");
    }

    public void setThreshold(boolean v) {
        setProp("threshold", v);
    }

    public double getThresholdValue() {
        return num("thresholdValue");
    }

    public void setThresholdValue(double v) {
        setProp("thresholdValue", v);
    }

    public double getMinimum() {
        return num("minimum");
    }

    public double getMaximum() {
        return num("maximum");
    }

    /** Sets the range and the value, kept within it. */
    public void setAll(double min, double max, double value) {
        putAll(min, max, value);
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
