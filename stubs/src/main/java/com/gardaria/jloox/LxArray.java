/*
 * Stand-in for the drawing library com.gardaria.jloox, which cannot be had: a plain replacement
 * with the members the editor calls, written from its callers. See README.md.
 */
package com.gardaria.jloox;

import java.awt.Color;

/**
 * The plain array; a new one is a light grey grid of 2 rows and 3 columns, 90 x 40.
 */
public class LxArray extends LxAbstractArray {
    public LxArray() {
        init("width", 90.0);
        init("height", 40.0);
        init("rows", 2.0);
        init("columns", 3.0);
        getStyle()._props.put("paint", new Color(0xee, 0xee, 0xee));
    }
}
