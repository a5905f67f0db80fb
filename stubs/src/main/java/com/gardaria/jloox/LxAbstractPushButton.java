/*
 * Stand-in for the drawing library com.gardaria.jloox, which cannot be had: a plain replacement
 * with the members the editor calls, written from its callers. See README.md.
 */
package com.gardaria.jloox;

import java.awt.Color;
import java.awt.Graphics2D;

/**
 * A momentary button: pressed (value 1) while the mouse is down on it in a view, released (value 0)
 * when the mouse goes up. Pressed, its parts are drawn one unit lower right and darker.
 */
public abstract class LxAbstractPushButton extends LxAbstractDyno {
    private static final Color SHADE = new Color(0, 0, 0, 64);

    protected LxAbstractPushButton() {
        init("minimum", 0.0);
        init("maximum", 1.0);
        init("value", 0.0);
    }

    void operatePress(double x, double y) {
        putValue(1);
    }

    void operateRelease(double x, double y) {
        putValue(0);
    }

    protected void paintChild(Graphics2D g, LxComponent child) {
        if (value() < 0.5) {
            super.paintChild(g, child);
            return;
        }
        Graphics2D g2 = (Graphics2D) g.create();
        g2.translate(1, 1);
        super.paintChild(g2, child);
        g2.setColor(SHADE);
        g2.fill(child.getShape());
        g2.dispose();
    }
}
