/*
 * Stand-in for the drawing library com.gardaria.jloox, which cannot be had: a plain replacement
 * with the members the editor calls, written from its callers. See README.md.
 */
package com.gardaria.jloox;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;

/**
 * An element that may be drawn with a 3-D edge of some thickness along the inside of its outline:
 * raised (light top-left, dark bottom-right) or, when inverted, sunken (the reverse). A thickness
 * of 0 draws no edge.
 */
public abstract class LxShadowElement extends LxElement {
    protected LxShadowElement() {
        init("shadowThickness", 0.0);
        init("inverted", Boolean.FALSE);
    }

    public double getShadowThickness() {
        return num("shadowThickness");
    }

    public void setShadowThickness(double v) {
        setProp("shadowThickness", Math.max(0, v));
    }

    public boolean isInverted() {
        return bool("inverted");
    }

    public void setInverted(boolean v) {
        setProp("inverted", v);
    }

    /** Fills s with the paint (when fill), draws the 3-D edge inside it (when fill), then its outline. */
    protected void drawShape(Graphics2D g, Shape s, boolean fill) {
        fillAndStroke(g, s, fill);
        double t = getShadowThickness();
        if (!fill || t <= 0) {
            return;
        }
        Color base = getPaint() instanceof Color ? (Color) getPaint() : Color.lightGray;
        Color light = mix(base, Color.white, 0.6), dark = mix(base, Color.black, 0.5);
        Area topLeft = new Area(s), bottomRight = new Area(s);
        topLeft.subtract(new Area(AffineTransform.getTranslateInstance(t, t).createTransformedShape(s)));
        bottomRight.subtract(new Area(AffineTransform.getTranslateInstance(-t, -t).createTransformedShape(s)));
        g.setColor(isInverted() ? dark : light);
        g.fill(topLeft);
        g.setColor(isInverted() ? light : dark);
        g.fill(bottomRight);
        if (getLineColor() != null && getLineThickness() > 0) {
            g.setColor(getLineColor());
            g.setStroke(getStroke());
            g.draw(s);
        }
    }

    private static Color mix(Color a, Color b, double f) {
        return new Color((int) (a.getRed() + (b.getRed() - a.getRed()) * f),
            (int) (a.getGreen() + (b.getGreen() - a.getGreen()) * f),
            (int) (a.getBlue() + (b.getBlue() - a.getBlue()) * f), a.getAlpha());
    }
}
