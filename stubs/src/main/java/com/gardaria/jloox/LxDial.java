/*
 * Stand-in for the drawing library com.gardaria.jloox, which cannot be had: a plain replacement
 * with the members the editor calls, written from its callers. See README.md.
 */
package com.gardaria.jloox;

/**
 * A dial made of the parts the editor names (BOX, INDICATOR, optional CENTER, VALUE, MINIMUM,
 * MAXIMUM, COLOR); range 0..1, value 0, angles 0 to 90, ratio 1.
 */
public class LxDial extends LxAbstractDial {
    public LxDial() {
    }
}
