/*
 * Stand-in for the drawing library com.gardaria.jloox, which cannot be had: a plain replacement
 * with the members the editor calls, written from its callers. See README.md.
 */
package com.gardaria.jloox;

/**
 * A slider made of the parts the editor names (BOX, INDICATOR, optional VALUE, MINIMUM, MAXIMUM,
 * COLOR); range 0..1, value 0.
 */
public class LxSlider extends LxAbstractSlider {
    /** For the file reader: horizontal, anchored on the left. */
    LxSlider() {
    }

    public LxSlider(boolean horizontal, boolean anchorTopLeft) {
        init("horizontalSlider", Boolean.valueOf(horizontal));
        init("anchorTopLeft", Boolean.valueOf(anchorTopLeft));
    }
}
