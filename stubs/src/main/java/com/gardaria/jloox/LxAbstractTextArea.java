/*
 * Stand-in for the drawing library com.gardaria.jloox, which cannot be had: a plain replacement
 * with the members the editor calls, written from its callers. See README.md.
 */
package com.gardaria.jloox;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.font.LineMetrics;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

/**
 * Text of several lines in a box filling its bounds: the box is filled with the paint and
 * outlined with the line colour; the lines (split on \n, wrapped at spaces to the box's width) are
 * drawn in the line colour, or black when there is none, clipped to the box.
 */
public abstract class LxAbstractTextArea extends LxElement {
    /** Space between the box and the text. */
    private static final double PAD = 3;

    protected LxAbstractTextArea() {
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

    /** The lines to draw: each paragraph wrapped at spaces to width. */
    private List<String> lines(double width) {
        List<String> lines = new ArrayList<String>();
        Font f = getFont();
        for (String paragraph : getText().split("\n", -1)) {
            String line = "";
            for (String word : paragraph.split(" ")) {
                String longer = line.length() == 0 ? word : line + " " + word;
                if (line.length() == 0 || f.getStringBounds(longer, LxAbstractText.FRC).getWidth() <= width) {
                    line = longer;
                } else {
                    lines.add(line);
                    line = word;
                }
            }
            lines.add(line);
        }
        return lines;
    }

    protected void draw(Graphics2D g) {
        Rectangle2D b = getBounds2D();
        fillAndStroke(g, b, true);
        g.clip(b);
        g.setColor(getLineColor() != null ? getLineColor() : Color.black);
        Font f = getFont();
        g.setFont(f);
        LineMetrics m = f.getLineMetrics("Ag", LxAbstractText.FRC);
        double y = b.getY() + PAD + m.getAscent();
        for (String line : lines(b.getWidth() - 2 * PAD)) {
            g.drawString(line, (float) (b.getX() + PAD), (float) y);
            y += m.getHeight();
        }
    }
}
