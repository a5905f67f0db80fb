/*
 * Stand-in for the drawing library com.gardaria.jloox, which cannot be had: a plain replacement
 * with the members the editor calls, written from its callers. See README.md.
 */
package com.gardaria.jloox;

import java.awt.RenderingHints;

/**
 * The plain view.
 */
public class LxView extends LxAbstractView {
    public LxView() {
    }

    public void setRenderingHint(RenderingHints.Key key, Object value) {
        _hints.put(key, value);
        repaint();
    }
}
