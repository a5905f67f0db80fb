/*
 * Stand-in for the drawing library com.gardaria.jloox, which cannot be had: a plain replacement
 * with the members the editor calls, written from its callers. See README.md.
 */
package com.gardaria.jloox;

/**
 * A shape drawn from its outline (getShape()), which a custom shape can copy: rectangles and
 * circles, which cannot turn, become an LxCustomShape to be rotated.
 */
public abstract class LxVectorial extends LxShadowElement {
    protected LxVectorial() {
    }
}
