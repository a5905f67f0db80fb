/*
 * Stand-in for the drawing library com.gardaria.jloox, which cannot be had: a plain replacement
 * with the members the editor calls, written from its callers. See README.md.
 */
package com.gardaria.jloox;

import java.awt.Color;

/**
 * The plain circle; a new one is a light orange 60 x 60 disc with a black line.
 */
public class LxCircle extends LxAbstractCircle {
    public LxCircle() {
        init("width", 60.0);
        init("height", 60.0);
        getStyle()._props.put("paint", new Color(0xff, 0xe0, 0xc0));
    }
}
