/*
 * Stand-in for the drawing library com.gardaria.jloox, which cannot be had: a plain replacement
 * with the members the editor calls, written from its callers. See README.md.
 */
package com.gardaria.jloox;

import java.awt.Graphics2D;

/**
 * A two-state dyno: the parts named ON show while it is on, those named OFF while it is off, the
 * others always. A click in a view flips it (on release). Its value is 1 when on, 0 when off.
 */
public abstract class LxAbstractToggle extends LxAbstractDyno implements LxVariableListener {
    protected LxAbstractToggle() {
        init("state", Boolean.FALSE);
    }

    public void setState(boolean on) {
        change("state", Boolean.valueOf(on));
    }

    /** Follows the variable: on when it is above the middle of its range. */
    public void valueChanged(LxVariableEvent e) {
        follow(e);
    }

    double min() {
        return 0;
    }

    double max() {
        return 1;
    }

    double value() {
        return bool("state") ? 1 : 0;
    }

    void putValue(double v) {
        setState(v > 0.5);
    }

    void operateRelease(double x, double y) {
        setState(!bool("state"));
    }

    protected void paintChild(Graphics2D g, LxComponent child) {
        String name = child.getName();
        if (!name.equals(bool("state") ? OFF : ON)) {
            super.paintChild(g, child);
        }
    }
}
