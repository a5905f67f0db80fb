/*
 * Stand-in for the drawing library com.gardaria.jloox, which cannot be had: a plain replacement
 * with the members the editor calls, written from its callers. See README.md.
 */
package com.gardaria.jloox;

/**
 * The plain link; a new one runs, free, from (0, 0) to (80, 40) with an arrow at its end.
 */
public class LxLink extends LxAbstractLink {
    public LxLink() {
        init("points", new double[] { 0, 0, 80, 40 });
        getStyle()._props.put("lineArrow", Double.valueOf(END_ARROW));
    }
}
