/*
 * Stand-in for the drawing library com.gardaria.jloox, which cannot be had: a plain replacement
 * with the members the editor calls, written from its callers. See README.md.
 */
package com.gardaria.jloox;

/**
 * A push button made of any parts.
 */
public class LxPushButton extends LxAbstractPushButton {
    public LxPushButton() {
    }
}
