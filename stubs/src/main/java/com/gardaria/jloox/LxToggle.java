/*
 * Stand-in for the drawing library com.gardaria.jloox, which cannot be had: a plain replacement
 * with the members the editor calls, written from its callers. See README.md.
 */
package com.gardaria.jloox;

/**
 * A toggle made of parts named ON and OFF.
 */
public class LxToggle extends LxAbstractToggle {
    /** For the file reader: off. */
    LxToggle() {
    }

    public LxToggle(boolean on) {
        init("state", Boolean.valueOf(on));
    }
}
