/*
 * Stand-in for the drawing library com.gardaria.jloox, which cannot be had: a plain replacement
 * with the members the editor calls, written from its callers. See README.md.
 */
package com.gardaria.jloox;

public abstract class LxAbstractRectangle extends LxVectorial {
    protected LxAbstractRectangle() {
    }

    public double getArcWidth() {
        return num("arcWidth");
    }

    public void setArcWidth(double v) {
        setProp("arcWidth", v);
    }

    public double getArcHeight() {
        return num("arcHeight");
    }

    public void setArcHeight(double v) {
        setProp("arcHeight", v);
    }

    public boolean isRounded() {
        return bool("rounded");
    }

    public void setRounded(boolean v) {
        setProp("rounded", v);
    }
}
