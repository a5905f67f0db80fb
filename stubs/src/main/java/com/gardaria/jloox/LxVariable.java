/*
 * Stand-in for the drawing library com.gardaria.jloox, which cannot be had: a plain replacement
 * with the members the editor calls, written from its callers. See README.md.
 */
package com.gardaria.jloox;

/**
 * A value that others can follow: the dynos.
 */
public interface LxVariable {
    void addVariableListener(LxVariableListener listener);

    /** The value as a fraction of its range, 0 to 1. */
    double toPercent();
}
