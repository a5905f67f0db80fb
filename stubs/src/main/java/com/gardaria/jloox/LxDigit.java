/*
 * Stand-in for the drawing library com.gardaria.jloox, which cannot be had: a plain replacement
 * with the members the editor calls, written from its callers. See README.md.
 */
package com.gardaria.jloox;

/**
 * A digit display made of groups "A", "B", ... and "a", "b", ... of segments "1".."7"; range
 * 0..1, value 0.
 */
public class LxDigit extends LxAbstractDigit {
    public LxDigit() {
    }
}
