/*
 * Stand-in for the drawing library com.gardaria.jloox, which cannot be had: a plain replacement
 * with the members the editor calls, written from its callers. See README.md.
 */
package com.gardaria.jloox;

/**
 * An element whose line may end in arrow heads.
 */
public abstract class LxArrowElement extends LxElement {
    /** No arrow, at the start, at the end, at both ends. */
    public static final int NO_ARROW = 0, START_ARROW = 1, END_ARROW = 2, BOTH_ARROWS = 3;

    protected LxArrowElement() {
    }

    public void setLineArrow(int arrow) {
        setStyleValue("lineArrow", Double.valueOf(arrow));
    }
}
