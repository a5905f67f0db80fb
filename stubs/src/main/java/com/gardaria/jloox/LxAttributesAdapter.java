/*
 * Stand-in for the drawing library com.gardaria.jloox, which cannot be had: a plain replacement
 * with the members the editor calls, written from its callers. See README.md.
 */
package com.gardaria.jloox;

/**
 * An LxAttributesListener that does nothing.
 */
public abstract class LxAttributesAdapter implements LxAttributesListener {
    public LxAttributesAdapter() {
    }

    public void applyAttributes(LxAttributesEvent event) {
    }

    public void lineArrowsChanged(LxAttributesEvent event) {
    }

    public void lineColorChanged(LxAttributesEvent event) {
    }

    public void lineDashesChanged(LxAttributesEvent event) {
    }

    public void lineThicknessChanged(LxAttributesEvent event) {
    }

    public void paintChanged(LxAttributesEvent event) {
    }

    public void transparencyChanged(LxAttributesEvent event) {
    }
}
