/*
 * Stand-in for the drawing library com.gardaria.jloox, which cannot be had: a plain replacement
 * with the members the editor calls, written from its callers. See README.md.
 */
package com.gardaria.jloox;

import java.util.EventObject;

/**
 * Tells that a component left or entered a container.
 */
public class LxContainerEvent extends EventObject {
    private final LxComponent _component;

    public LxContainerEvent(Object source, LxComponent component) {
        super(source);
        _component = component;
    }

    public LxComponent getComponent() {
        return _component;
    }
}
