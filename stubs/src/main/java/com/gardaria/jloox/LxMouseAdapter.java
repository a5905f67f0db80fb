/*
 * Stand-in for the drawing library com.gardaria.jloox, which cannot be had: a plain replacement
 * with the members the editor calls, written from its callers. See README.md.
 */
package com.gardaria.jloox;

/**
 * Receives the mouse releases on a component, in views where components are operated (edit mode 1).
 */
public abstract class LxMouseAdapter {
    public LxMouseAdapter() {
    }

    public void mouseReleased(LxMouseEvent event) {
    }
}
