/*
 * Stand-in for the drawing library com.gardaria.jloox, which cannot be had: a plain replacement
 * with the members the editor calls, written from its callers. See README.md.
 */
package com.gardaria.jloox;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.font.FontRenderContext;
import java.awt.font.LineMetrics;
import java.awt.geom.Rectangle2D;

/**
 * One line of text at (x, y), its top left corner; its size follows the text and font. It is
 * drawn in the line colour, or in the paint when there is no line colour.
 */
public abstract class LxAbstractText extends LxElement {
    /** How texts are measured. */
    static final FontRenderContext FRC = new FontRenderContext(null, true, true);

    protected LxAbstractText() {
        _props.remove("width");
        _props.remove("height");
        init("text", "");
        init("font", Lx.getDefaultFont());
    }

    public String getText() {
        Object o = prop("text");
        return o == null ? "" : (String) o;
    }

    public void setText(String v) {
        setProp("text", v);
    }

    /** The font; the default font when none was set. */
    public Font getFont() {
        Object o = prop("font");
        return o == null ? Lx.getDefaultFont() : (Font) o;
    }

    public void setFont(Font v) {
        setProp("font", v);
    }

    public Rectangle2D getBounds2D() {
        Font f = getFont();
        LineMetrics m = f.getLineMetrics(getText(), FRC);
        return new Rectangle2D.Double(num("x"), num("y"), f.getStringBounds(getText(), FRC).getWidth(),
            m.getAscent() + m.getDescent());
    }

    /** Moves the text to (x, y); its size stays that of the text. */
    public void setBounds(double x, double y, double width, double height) {
        setProp("x", x);
        setProp("y", y);
    }

    protected void draw(Graphics2D g) {
        Color c = getLineColor() != null ? getLineColor()
            : getPaint() instanceof Color ? (Color) getPaint() : null;
        if (c == null || getText().length() == 0) {
            return;
        }
        applyTransparency(g);
        g.setColor(c);
        g.setFont(getFont());
        g.drawString(getText(), (float) num("x"), (float) (num("y") + getFont().getLineMetrics(getText(), FRC).getAscent()));
    }
}
