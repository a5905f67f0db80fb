/*
 * Stand-in for the drawing library com.gardaria.jloox, which cannot be had: a plain replacement
 * with the members the editor calls, written from its callers. See README.md.
 */
package com.gardaria.jloox;

/**
 * A knob made of the parts the editor names (INDICATOR, optional BOX, VALUE, MINIMUM, MAXIMUM,
 * COLOR); range 0..1, value 0, angles 0 to 90.
 */
public class LxKnob extends LxAbstractKnob {
    public LxKnob() {
    }
}
