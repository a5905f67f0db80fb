/*
 * Stand-in for the drawing library com.gardaria.jloox, which cannot be had: a plain replacement
 * with the members the editor calls, written from its callers. See README.md.
 */
package com.gardaria.jloox;

public abstract class LxAbstractMultiState extends LxAbstractDyno {
    protected LxAbstractMultiState() {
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

    public void setAll(int min, int max, int state) {
        setProp("minimum", Double.valueOf(min));
        setProp("maximum", Double.valueOf(max));
        setProp("state", Double.valueOf(state));
    }
}
