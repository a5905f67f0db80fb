/*
 * Stand-in for the drawing library com.gardaria.jloox, which cannot be had: a plain replacement
 * with the members the editor calls, written from its callers. See README.md.
 */
package com.gardaria.jloox;

/**
 * Receives the removals of a graph's components.
 */
public abstract class LxContainerAdapter {
    public LxContainerAdapter() {
    }

    public void componentRemoved(LxContainerEvent event) {
    }
}
