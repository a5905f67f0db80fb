/*
 * Stand-in for the drawing library com.gardaria.jloox, which cannot be had: a plain replacement
 * with the members the editor calls, written from its callers. See README.md.
 */
package com.gardaria.jloox;

import java.awt.Graphics2D;
import java.awt.geom.Point2D;

/**
 * A numeric display. Its children that are groups named by one letter are digits: "A" the units,
 * "B" the tens, ..., "a" the tenths, "b" the hundredths, ...; in each, the segments "1" (top),
 * "2" (upper left), "3" (upper right), "4" (middle), "5" (lower left), "6" (lower right) and "7"
 * (bottom) show when lit for that digit of the value, a part "S" shows the minus sign, and other
 * parts always show. A press on a part named UP or DOWN in a view steps the value by 1 within the
 * range; the bounds may be infinite.
 */
public abstract class LxAbstractDigit extends LxAbstractDyno implements LxVariableListener {
    /** The lit segments of each figure. */
    private static final String[] SEGMENTS = { "123567", "36", "13457", "13467", "2346", "12467",
        "124567", "136", "1234567", "123467" };

    protected LxAbstractDigit() {
        init("minimum", 0.0);
        init("maximum", 1.0);
        init("value", 0.0);
    }

    public double getMinimum() {
        return num("minimum");
    }

    public double getMaximum() {
        return num("maximum");
    }

    public double getValue() {
        return num("value");
    }

    /** Sets the range (infinite bounds allowed) and the value, kept within it. */
    public void setAll(double min, double max, double value) {
        putAll(min, max, value);
    }

    /**
     * Follows the variable: the value takes the same place in this range, or, when a bound is
     * infinite, becomes the variable's percentage (0 to 100).
     */
    public void valueChanged(LxVariableEvent e) {
        if (Double.isInfinite(min()) || Double.isInfinite(max())) {
            if (e.getVariable() != this) {
                putValue(e.getVariable().toPercent() * 100);
            }
        } else {
            follow(e);
        }
    }

    void operatePress(double x, double y) {
        Point2D p = local(x, y);
        for (LxComponent c : getComponents()) {
            boolean up = c.getName().equals(UP);
            if ((up || c.getName().equals(DOWN)) && c.isVisible() && c.contains(p.getX(), p.getY())) {
                putValue(value() + (up ? 1 : -1));
                return;
            }
        }
    }

    /** The index of a digit group: 0 for "A" or "a", 1 for "B" or "b", ...; -1 when child is not one. */
    private static int digitIndex(LxComponent child) {
        String n = child.getName();
        char c = n.length() == 1 ? n.charAt(0) : 0;
        if (!(child instanceof LxAbstractGroup)) {
            return -1;
        }
        return c >= 'A' && c <= 'Z' ? c - 'A' : c >= 'a' && c <= 'z' ? c - 'a' : -1;
    }

    protected void paintChild(Graphics2D g, LxComponent child) {
        int index = digitIndex(child);
        if (index < 0) {
            super.paintChild(g, child);
            return;
        }
        int decimals = 0;
        for (LxComponent c : _children) {
            if (digitIndex(c) >= 0 && Character.isLowerCase(c.getName().charAt(0))) {
                decimals = Math.max(decimals, digitIndex(c) + 1);
            }
        }
        double v = value();
        double scaled = Double.isInfinite(v) || Double.isNaN(v) ? 0 : Math.rint(Math.abs(v) * Math.pow(10, decimals));
        int place = Character.isUpperCase(child.getName().charAt(0)) ? decimals + index : decimals - index - 1;
        String lit = SEGMENTS[(int) (Math.floor(scaled / Math.pow(10, place)) % 10)];
        LxAbstractGroup group = (LxAbstractGroup) child;
        Graphics2D g2 = (Graphics2D) g.create();
        g2.translate(group.originX(), group.originY());
        for (LxComponent s : group._children) {
            String n = s.getName();
            boolean shown = n.equals("S") ? v < 0 && scaled > 0
                : n.length() == 1 && n.charAt(0) >= '1' && n.charAt(0) <= '7' ? lit.indexOf(n.charAt(0)) >= 0 : true;
            if (s.isVisible() && shown) {
                s.paint(g2);
            }
        }
        g2.dispose();
    }
}
