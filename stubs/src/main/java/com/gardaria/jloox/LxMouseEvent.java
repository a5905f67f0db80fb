/*
 * Stand-in for the drawing library com.gardaria.jloox, which cannot be had: a plain replacement
 * with the members the editor calls, written from its callers. See README.md.
 */
package com.gardaria.jloox;

import java.awt.Component;
import java.awt.event.MouseEvent;

/**
 * A mouse event on a component of a view; x and y are graph coordinates.
 */
public class LxMouseEvent extends MouseEvent {
    private final LxComponent _component;

    public LxMouseEvent(Component view, MouseEvent event, LxComponent component, int x, int y) {
        super(view, event.getID(), event.getWhen(), event.getModifiersEx(), x, y,
            event.getClickCount(), event.isPopupTrigger(), event.getButton());
        _component = component;
    }

    public LxComponent getLxComponent() {
        return _component;
    }
}
