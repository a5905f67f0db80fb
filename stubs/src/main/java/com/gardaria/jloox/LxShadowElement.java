/*
 * Stand-in for the drawing library com.gardaria.jloox, which cannot be had: a plain replacement
 * with the members the editor calls, written from its callers. See README.md.
 */
package com.gardaria.jloox;

public abstract class LxShadowElement extends LxElement {
    protected LxShadowElement() {
        init("shadowThickness", 0.0);
        init("inverted", Boolean.FALSE);
    }

    public double getShadowThickness() {
        return num("shadowThickness");
    }

    public void setShadowThickness(double v) {
        setProp("shadowThickness", v);
    }

    public boolean isInverted() {
        return bool("inverted");
    }

    public void setInverted(boolean v) {
        setProp("inverted", v);
    }
}
