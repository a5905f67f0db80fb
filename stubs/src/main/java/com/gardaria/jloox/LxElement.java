/*
 * Stand-in for the drawing library com.gardaria.jloox, which cannot be had: a plain replacement
 * with the members the editor calls, written from its callers. See README.md.
 */
package com.gardaria.jloox;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Shape;

/**
 * A leaf component drawn with a style: paint, transparency, line colour, dashes, thickness and
 * arrow live in its LxAbstractStyle, which other elements may share.
 */
public abstract class LxElement extends LxComponent {
    protected LxElement() {
        init("style", new LxStyle());
    }

    public LxAbstractStyle getStyle() {
        return (LxAbstractStyle) prop("style");
    }

    /** Shares style: from now on this element changes with every other one that holds it. */
    public void setStyle(LxAbstractStyle style) {
        setProp("style", style);
    }

    protected Object styleValue(String key) {
        return getStyle()._props.get(key);
    }

    /** Sets a value of the style, as an undoable edit. */
    protected void setStyleValue(String key, Object value) {
        LxEdits.set(this, getStyle()._props, key, value);
    }

    public Paint getPaint() {
        return (Paint) styleValue("paint");
    }

    public void setPaint(Paint paint) {
        setStyleValue("paint", paint);
    }

    public float getTransparency() {
        return ((Number) styleValue("transparency")).floatValue();
    }

    public void setTransparency(float transparency) {
        setStyleValue("transparency", Double.valueOf(transparency));
    }

    public Color getLineColor() {
        return (Color) styleValue("lineColor");
    }

    public void setLineColor(Color color) {
        setStyleValue("lineColor", color);
    }

    public float[] getLineDashes() {
        float[] d = (float[]) styleValue("lineDashes");
        return d == null ? null : d.clone();
    }

    public void setLineDashes(float[] dashes) {
        setStyleValue("lineDashes", dashes == null ? null : dashes.clone());
    }

    public float getLineThickness() {
        return ((Number) styleValue("lineThickness")).floatValue();
    }

    public void setLineThickness(float thickness) {
        setStyleValue("lineThickness", Double.valueOf(thickness));
    }

    public int getLineArrow() {
        return ((Number) styleValue("lineArrow")).intValue();
    }

    /** The stroke of the line, from thickness and dashes. */
    protected BasicStroke getStroke() {
        float[] d = getLineDashes();
        return new BasicStroke(getLineThickness(), BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10f,
            d != null && d.length > 0 ? d : null, 0f);
    }

    /** Sets the transparency of this element on g. */
    protected void applyTransparency(Graphics2D g) {
        float t = getTransparency();
        if (t > 0) {
            g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, Math.max(0f, 1f - t)));
        }
    }

    /** Fills s with the paint (when filled) and draws its outline with the line (when it has one). */
    protected void fillAndStroke(Graphics2D g, Shape s, boolean fill) {
        applyTransparency(g);
        if (fill && getPaint() != null) {
            g.setPaint(getPaint());
            g.fill(s);
        }
        if (getLineColor() != null && getLineThickness() > 0) {
            g.setColor(getLineColor());
            g.setStroke(getStroke());
            g.draw(s);
        }
    }

    public Object clone() {
        LxElement c = (LxElement) super.clone();
        c._props.put("style", getStyle().clone());
        return c;
    }
}
