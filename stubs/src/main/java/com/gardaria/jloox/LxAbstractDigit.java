/*
 * Stand-in for the drawing library com.gardaria.jloox, which cannot be had: a plain replacement
 * with the members the editor calls, written from its callers. See README.md.
 */
package com.gardaria.jloox;

public abstract class LxAbstractDigit extends LxAbstractDyno {
    protected LxAbstractDigit() {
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

    public void setAll(double min, double max, double value) {
        setProp("minimum", min);
        setProp("maximum", max);
        setProp("value", value);
    }
}
