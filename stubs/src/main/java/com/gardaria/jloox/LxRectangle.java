/*
 * Stand-in for the drawing library com.gardaria.jloox, which cannot be had: a plain replacement
 * with the members the editor calls, written from its callers. See README.md.
 */
package com.gardaria.jloox;

import java.awt.Color;

/**
 * The plain rectangle; a new one is 80 x 50, light blue with a black line.
 */
public class LxRectangle extends LxAbstractRectangle {
    public LxRectangle() {
        init("width", 80.0);
        init("height", 50.0);
        getStyle()._props.put("paint", new Color(0xcc, 0xdd, 0xff));
    }
}
