/*
 * Stand-in for the drawing library com.gardaria.jloox, which cannot be had: a plain replacement
 * with the members the editor calls, written from its callers. See README.md.
 */
package com.gardaria.jloox;

import java.awt.geom.Point2D;

/**
 * A point of a component that links attach to, known by its index on that component.
 */
public class LxHandle {
    private final LxComponent _component;
    private final int _index;

    public LxHandle(LxComponent component, int index) {
        _component = component;
        _index = index;
    }

    public LxComponent getComponent() {
        return _component;
    }

    public int getIndex() {
        return _index;
    }

    /** Where the handle is now, in graph coordinates. */
    public Point2D getPosition() {
        return _component.toGraph(_component.getHandlePosition(_index));
    }

    public boolean equals(Object o) {
        return o instanceof LxHandle && ((LxHandle) o)._component == _component
            && ((LxHandle) o)._index == _index;
    }

    public int hashCode() {
        return System.identityHashCode(_component) * 31 + _index;
    }
}
