/*
 * Stand-in for the drawing library com.gardaria.jloox, which cannot be had: a plain replacement
 * with the members the editor calls, written from its callers. See README.md.
 */
package com.gardaria.jloox;

public abstract class LxAbstractCircle extends LxVectorial {
    protected LxAbstractCircle() {
    }

    public double getAngleStart() {
        return num("angleStart");
    }

    public void setAngleStart(double v) {
        setProp("angleStart", v);
    }

    public double getAngleExtent() {
        return num("angleExtent");
    }

    public void setAngleExtent(double v) {
        setProp("angleExtent", v);
    }

    public boolean isChordClosed() {
        return bool("chordClosed");
    }

    public void setChordClosed(boolean v) {
        setProp("chordClosed", v);
    }
}
