/*
 * Stand-in for the drawing library com.gardaria.jloox, which cannot be had: a plain replacement
 * with the members the editor calls, written from its callers. See README.md.
 */
package com.gardaria.jloox;

import java.util.EventListener;

public interface LxAttributesListener extends EventListener {
    void applyAttributes(LxAttributesEvent event);

    void lineArrowsChanged(LxAttributesEvent event);

    void lineColorChanged(LxAttributesEvent event);

    void lineDashesChanged(LxAttributesEvent event);

    void lineThicknessChanged(LxAttributesEvent event);

    void paintChanged(LxAttributesEvent event);

    void transparencyChanged(LxAttributesEvent event);
}
