/*
 * Stand-in for the drawing library com.gardaria.jloox, which cannot be had: a plain replacement
 * with the members the editor calls, written from its callers. See README.md.
 */
package com.gardaria.jloox;

/**
 * A multistate made of parts named "0", "1", ... (the states).
 */
public class LxMultiState extends LxAbstractMultiState {
    /** For the file reader: states 0..1, state 0. */
    LxMultiState() {
    }

    public LxMultiState(int min, int max, int state) {
        init("minimum", Double.valueOf(min));
        init("maximum", Double.valueOf(max));
        init("state", Double.valueOf(Math.max(min, Math.min(max, state))));
    }

    /** Sets the state, kept within the range. */
    public void setValue(int state) {
        putValue(state);
    }
}
