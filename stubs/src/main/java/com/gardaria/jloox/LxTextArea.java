/*
 * Stand-in for the drawing library com.gardaria.jloox, which cannot be had: a plain replacement
 * with the members the editor calls, written from its callers. See README.md.
 */
package com.gardaria.jloox;

import java.awt.Color;

/**
 * The plain text area; a new one is a light yellow box 120 x 60 holding two lines.
 */
public class LxTextArea extends LxAbstractTextArea {
    public LxTextArea() {
        init("width", 120.0);
        init("height", 60.0);
        init("text", "Text area\nof several lines");
        getStyle()._props.put("paint", new Color(0xff, 0xff, 0xcc));
    }
}
