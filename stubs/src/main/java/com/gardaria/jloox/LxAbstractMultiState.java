/*
 * Stand-in for the drawing library com.gardaria.jloox, which cannot be had: a plain replacement
 * with the members the editor calls, written from its callers. See README.md.
 */
package com.gardaria.jloox;

import java.awt.Graphics2D;

/**
 * A dyno with whole states from the minimum to the maximum: of the parts named by a state number
 * only those of the current state show; the other parts always show. A click in a view steps to
 * the next state (on release), from the maximum back to the minimum.
 */
public abstract class LxAbstractMultiState extends LxAbstractDyno implements LxVariableListener {
    protected LxAbstractMultiState() {
        init("minimum", 0.0);
        init("maximum", 1.0);
        init("state", 0.0);
    }

    public int getMinimum() {
        return (int) num("minimum");
    }

    public int getMaximum() {
        return (int) num("maximum");
    }

    public int getState() {
        return (int) num("state");
    }

    /** Sets the range and the state, kept within it. */
    public void setAll(int min, int max, int state) {
        change("minimum", Double.valueOf(min), "maximum", Double.valueOf(max),
            "state", Double.valueOf(Math.max(min, Math.min(max, state))));
    }

    /** Follows the variable: the nearest state to its place in this range. */
    public void valueChanged(LxVariableEvent e) {
        follow(e);
    }

    double value() {
        return num("state");
    }

    /** Sets the nearest state, kept within the range. */
    void putValue(double v) {
        change("state", Double.valueOf(clamp(Math.round(v), getMinimum(), getMaximum())));
    }

    void operateRelease(double x, double y) {
        putValue(getState() >= getMaximum() ? getMinimum() : getState() + 1);
    }

    protected void paintChild(Graphics2D g, LxComponent child) {
        String name = child.getName();
        if (!name.matches("-?\\d{1,9}") || Integer.parseInt(name) == getState()) {
            super.paintChild(g, child);
        }
    }
}
