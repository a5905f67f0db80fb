/*
 * Stand-in for the drawing library com.gardaria.jloox, which cannot be had: a plain replacement
 * with the members the editor calls, written from its callers. See README.md.
 */
package com.gardaria.jloox;

import java.awt.Color;
import java.awt.geom.Path2D;

/**
 * The plain general path; a new one is a closed light green leaf 80 x 50 made of two curves.
 */
public class LxGeneralPath extends LxAbstractGeneralPath {
    public LxGeneralPath() {
        Path2D.Double p = new Path2D.Double();
        p.moveTo(0, 50);
        p.quadTo(0, 0, 80, 0);
        p.quadTo(80, 50, 0, 50);
        init("path", pathData(p, null));
        init("closed", Boolean.TRUE);
        getStyle()._props.put("paint", new Color(0xcc, 0xf0, 0xcc));
    }
}
