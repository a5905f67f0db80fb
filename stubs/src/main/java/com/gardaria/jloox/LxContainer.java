/*
 * Stand-in for the drawing library com.gardaria.jloox, which cannot be had: a plain replacement
 * with the members the editor calls, written from its callers. See README.md.
 */
package com.gardaria.jloox;

/**
 * Something that holds components in stacking order: a graph or a group.
 */
public interface LxContainer {
    LxComponent getComponent(int index);

    int getComponentCount();

    /** A copy of the children, bottom first. */
    LxComponent[] getComponents();
}
